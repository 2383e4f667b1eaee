/*
 * Declares the Retrofit endpoints for routes, points of interest, collections and their rich
 * content. Moshi turns each JSON response into the model classes. Each method returns an unstarted
 * Call, which the caller must execute or enqueue to send the request. Several paths carry fixed
 * query strings, such as srid=4326 for coordinates, so callers cannot change them.
 */
package de.dalrodex.rother_touren.network

import de.dalrodex.library.model.Poi
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface DalrodexClient {

    /**
     * Retrofit adds routeCollectionId after the fixed srid=4326 query, so the request ends
     * "?srid=4326&routeCollectionId=7" for 7.
     */
    @GET("routes/?srid=4326")
    fun getRoutes(@Query("routeCollectionId") routeCollectionId: Int): Call<List<Route>>


    @GET("collections/{guideId}")
    fun getGuide(@Path("guideId") guideId: Int): Call<Guide>



    /**
     * The parameter named guideId fills the {routeId} path segment, so getRoute(12) requests
     * routes/12.
     */
    @GET("routes/{routeId}")
    fun getRoute(@Path("routeId") guideId: Int): Call<Route>


    // GET /routes/{routeId}/richcontent
    @GET("routes/{routeId}/richcontent")
    fun getRouteRichContents(@Path("routeId") guideId: Int): Call<List<RichContent>>

    // GET /routes/{routeId}/richcontent/blocks/aggregated?contentTypes=image/jpeg&includeChildren=true
    @GET("routes/{routeId}/richcontent/blocks/aggregated?contentTypes=image/jpeg&includeChildren=true")
    fun getRouteRichContentsImage(@Path("routeId") guideId: Int): Call<List<RichContent>>


    // GET /routes/{routeId}/pois/?srid=4326
    @GET("routes/{routeId}/pois/?srid=4326")
    fun getPois(@Path("routeId") routeId: Int): Call<List<Poi>>

    // GET /routes/{routeId}/pois/{poiIDIntent}?srid=4326
    @GET("routes/{routeId}/pois/{poiIDIntent}?srid=4326")
    fun getPoi(@Path("routeId") routeId: Int, @Path("poiIDIntent") poiIDIntent: Int): Call<Poi>


    // GET /routes/{routeId}/pois/{poiIDIntent}/richcontent
    @GET("routes/{routeId}/pois/{poiIDIntent}/richcontent")
    fun getPoiRichContents(@Path("routeId") routeId: Int, @Path("poiIDIntent") poiIDIntent: Int): Call<List<RichContent>>




    /**
     * The body is decoded as a plain list of strings, with map=kmt fixed in the path.
     */
    @GET("routes/{routeId}/offlinemaps/?map=kmt")
    fun getOfflineMaps(@Path("routeId") routeId: Int): Call<List<String>>


    // GET /routes/{routeId}/geometry/?srid=4326
    @GET("routes/{routeId}/geometry/?srid=4326")
    fun getGeometry(@Path("routeId") routeId: Int): Call<List<Point>>


    /**
     * Takes no arguments, because the username and PUBLIC status filters are built into the path.
     */
    @GET("collections/?username=rother&status=PUBLIC")
    fun getGuides(): Call<List<Guide>>


    /**
     * The username filter is fixed here, as it is in getGuides.
     */
    @GET("collections/{guideId}/richcontent?username=rother")
    fun getGuideRichContents(@Path("guideId") guideId: Int): Call<List<RichContent>>

}
