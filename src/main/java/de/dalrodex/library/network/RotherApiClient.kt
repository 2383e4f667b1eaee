/*
 * Declares the Retrofit GET endpoints for guides, tours, geometry, points of interest, rich
 * content and vouchers. Most methods return LiveData of ApiResponse, which needs a call adapter
 * able to build that type; the voucher and "G" methods return a Retrofit Call that the caller must
 * execute or enqueue. Paths starting with "/" resolve against the host root of the base URL, while
 * relative paths such as "collections/" are appended to the base URL's path.
 */
package de.dalrodex.library.network

import androidx.lifecycle.LiveData
import de.dalrodex.library.google.ApiResponse
import de.dalrodex.library.model.Guide
import de.dalrodex.library.model.Poi
import de.dalrodex.library.model.Point
import de.dalrodex.library.model.RichContent
import de.dalrodex.library.model.Tour
import de.dalrodex.library.model.ValidateResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface RotherApiClient {
    //Guide
    @GET("/guides")
    fun getGuides(): LiveData<ApiResponse<List<Guide>>>

    /**
     * The guides of one client group (R.string.api_group, or the anniversary group).
     */
    @GET("/guides")
    fun getGuidesForGroup(@Query("group") group: String): LiveData<ApiResponse<List<Guide>>>

    /**
     * Retrofit replaces {guideId} with the Int's decimal text, so guideId 12 fills the guideId
     * segment with "12".
     */
    @GET("\$/guides/{guideId}")
    fun getGuide(@Path("guideId") guideId: Int): LiveData<ApiResponse<Guide>>

    /**
     * Requests the "richcontent/public" path of a guide, while the next method requests the plain
     * "richcontent" path of the same guide.
     */
    @GET("\$/guides/{guideId}/richcontent/public")
    fun getGuideRichContents(@Path("guideId") guideId: Int): LiveData<ApiResponse<List<RichContent>>>

    @GET("\$/guides/{guideId}/richcontent")
    fun getGuideRichContentsWithPrivateData(@Path("guideId") guideId: Int): LiveData<ApiResponse<List<RichContent>>>

    //Routes
    @GET("\$/guides/{guideId}/tours")
    fun getRoutes(@Path("guideId") guideId: Int): LiveData<ApiResponse<List<Tour>>>

    @GET("\$/tours/{tourId}")
    fun getRoute(@Path("tourId") tourId: Int): LiveData<ApiResponse<Tour>>

    @GET("\$/tours/{tourId}/richcontent/public")
    fun getRouteRichContents(@Path("tourId") tourId: Int): LiveData<ApiResponse<List<RichContent>>>

    @GET("\$/tours/{tourId}/richcontent")
    fun getRouteRichContentsWithPrivateData(@Path("tourId") tourId: Int): LiveData<ApiResponse<List<RichContent>>>

    @GET("\$/tours/{tourId}/geometry")
    fun getGeometry(@Path("tourId") tourId: Int): LiveData<ApiResponse<List<Point>>>

    //POI
    @GET("\$/tours/{tourId}/pois")
    fun getPois(@Path("tourId") tourId: Int): LiveData<ApiResponse<List<Poi>>>

    /**
     * Both path segments are required; poiId is a Long while tourId stays an Int.
     */
    @GET("\$/tours/{tourId}/pois/{poiId}")
    fun getPoi(@Path("tourId") tourId: Int, @Path("poiId") poiId: Long): LiveData<ApiResponse<Poi>>

    @GET("\$/tours/{tourId}/pois/{poiId}/richcontent")
    fun getPoiRichContents(@Path("tourId") tourId: Int, @Path("poiId") poiId: Long): LiveData<ApiResponse<List<RichContent>>>

    /**
     * Each String is sent as a URL-encoded query parameter, and nothing is sent until the returned
     * Call runs.
     */
    @GET("/services/rother/vouchers/validate")
    fun validateVoucher(@Query("voucherCode")voucherCode:String, @Query("oneSignalId")oneSignalId:String): Call<ValidateResponse>

    @GET("/services/rother/vouchers/remove")
    fun removeVoucher(@Query("voucherCode")voucherCode:String, @Query("oneSignalId")oneSignalId:String): Call<Any>


    /**
     * The fixed query parameters sit inside the relative path itself, so every call sends the same
     * filter.
     */
    @GET("collections/?username=rother&status=PUBLIC")
    fun getGuidesG(): Call<List<Guide>>

    /**
     * routeCollectionId is added to the fixed srid parameter, producing
     * routes/?srid=4326&routeCollectionId=5 for 5.
     */
    @GET("routes/?srid=4326")
    fun getRoutesG(@Query("routeCollectionId") routeCollectionId:Int): Call<List<Tour>>

    /**
     * Uses the same path as getGeometry but returns a Call for direct use.
     */
    @GET("\$/tours/{tourId}/geometry")
    fun getGeometryG(@Path("tourId") tourId: Int): Call<List<Point>>
}
