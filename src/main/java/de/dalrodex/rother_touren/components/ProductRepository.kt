/*
 * Exposes the product list as one LiveData by filling in the hooks of a NetworkBoundResource. Rows
 * shown come from the Room table, the REST call supplies fresh products, and each response is
 * written back into that table.
 */
package de.dalrodex.rother_touren.components

import android.arch.lifecycle.LiveData
import de.dalrodex.rother_touren.Application
import de.dalrodex.rother_touren.database.ProductDao
import de.dalrodex.rother_touren.google.ApiResponse
import de.dalrodex.rother_touren.google.NetworkBoundResource
import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.model.Product
import de.dalrodex.rother_touren.network.RestClientObject

object ProductRepository {

    private val productDao = Application.DB.productDao()

    fun loadProducts(): LiveData<Resource<List<Product>>> = object : NetworkBoundResource<List<Product>, List<Product>>() {

        override fun saveCallResult(item: List<Product>) {
            // Spreads the list into the DAO's vararg insert, so an empty response inserts no rows.
            productDao.insert(*item.toTypedArray())
        }

        // Always refresh from the network
        override fun shouldFetch(data: List<Product>?): Boolean {
            return true
        }

        override fun loadFromDb(): LiveData<List<Product>> = productDao.load()

        override fun createCall(): LiveData<ApiResponse<List<Product>>> = RestClientObject.CLIENT_V5.products

    }.asLiveData()
}
