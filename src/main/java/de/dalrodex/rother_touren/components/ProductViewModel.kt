/*
 * Keeps the product resource and a location stream for one screen; products are requested once,
 * when the view model is built, and outside code cannot replace them.
 */
package de.dalrodex.rother_touren.components

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import cz.jalmevel.BaseApp
import de.dalrodex.rother_touren.google.LocationLiveData
import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.model.Product

class ProductViewModel : ViewModel() {

    var products: LiveData<Resource<List<Product>>> = ProductRepository.loadProducts()
        private set
    val location = LocationLiveData(BaseApp.getContext())
}
