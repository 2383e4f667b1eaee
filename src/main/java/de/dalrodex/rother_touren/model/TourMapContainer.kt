package de.dalrodex.rother_touren.model

import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.google.Status
import de.dalrodex.rother_touren.utils.Container3
import de.dalrodex.rother_touren.utils.Resourcable

class TourMapContainer (container: Container3<out Resource<Tour>, out Resource<List<Point>>, out Resource<List<PoiShorten>>>) : Resourcable {

    /**
     * Unchecked cast from the out-projected type; erased generics leave the payload types
     * unchecked until use.
     */
    private val container: Container3<Resource<Tour>, Resource<List<Point>>, Resource<List<PoiShorten>>> =
        container as Container3<Resource<Tour>, Resource<List<Point>>, Resource<List<PoiShorten>>>

    /**
     * All three resources must carry data; an empty geometry or poi list still counts as present.
     */
    override fun isDataNotNull(): Boolean =
        getTour() != null && getGeometry() != null && getPois() != null


    override fun getStatus(): Status = container.getStatus()

    override fun getErrors(): List<String> = container.getErrors()

    override fun getSingleStatuses(): List<String> = container.getSingleStatuses()

    fun getTour(): Tour? = container.a?.data

    fun getGeometry(): List<Point>? = container.b?.data

    /**
     * Null both when the third resource is absent and when it holds no data yet.
     */
    fun getPois(): List<PoiShorten>? = container.c?.data

}
