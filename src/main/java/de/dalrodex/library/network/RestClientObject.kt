/*
 * Builds the shared HTTP stack: two OkHttp clients, a Retrofit instance over each, and a
 * RotherApiClient proxy for each. The content client's interceptor redirects every call to an
 * MD5-named JSON file under the content base URL, nested under the current guide id when the path
 * holds a '$', and caches responses on disk. The server client targets the second base URL, has no
 * cache and delivers callbacks on the main thread. refreshCache clears the shared cache, and
 * cancelAll stops calls on both clients.
 */
package de.dalrodex.library.network

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.BaseApp
import cz.jalmevel.util.NetworkUtils
import de.dalrodex.library.Application
import de.dalrodex.library.google.LiveDataCallAdapterFactory
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object RestClientObject {

    val API_BASE_DATA_URL = ServerSettings.url(ServerSettings.KEY_CONTENT_URL, "http://api.guides.example/v1/")
    val API_BASE_SERVER_URL = ServerSettings.url(ServerSettings.KEY_VOUCHER_URL, "http://server.guides.example/")

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, computed as an Int (which it fits) and then widened to
     * Long.
     */
    private val cacheSize = (20 * 1024 * 1024).toLong()
    /**
     * The disk cache lives in the app cache directory, so the BaseApp context must exist when this
     * object first loads.
     */
    private var cache = Cache(BaseApp.getContext().cacheDir, cacheSize)

    val httpClientWithMd5Interceptor = OkHttpClient.Builder()
        .cache(cache)
        .connectTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        // Rewrites each request to <base>/[guideId/]<md5 of path>.json; the guide id is used when the path contains '$'
        .addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                val url = request.url().url()
                // The query stays in the hashed text, so /tours?lang=de and /tours map to
                // different files.
                val path = "${url.path}${if (url.query == null) "" else "?${url.query}"}"
                val md5Url: HttpUrl?

                val md5Parts = path.split("$")
                if(md5Parts.size > 1) {
                   // A null guide id becomes the segment "null" through the string template.
                   val guided = "${Application.globalViewModel.actualGuideId.getValue()}"
                    md5Url = HttpUrl.parse(RestClientObject.API_BASE_DATA_URL)
                        ?.newBuilder()
                        ?.addPathSegment(guided)?.addPathSegment(md5Parts[1].md5()+".json")?.build()
                } else {

                    // Without a '$', the whole path, including the leading slash and query, is
                    // hashed into one segment at the base URL.
                    md5Url = HttpUrl.parse(RestClientObject.API_BASE_DATA_URL)
                        ?.newBuilder()
                        ?.addPathSegment(path.md5()+".json")?.build()

                }
                Log.i("ApiRequest", "$path -> $md5Url")

                // The original host is dropped, and !! throws if the base URL could not be parsed.
                return chain.proceed(request.newBuilder().url(md5Url!!).build())
            }
        })
        .cache(cache)
        .addNetworkInterceptor(StethoInterceptor())
        .build()


    /**
     * Has no cache or rewrite, so requests go to their given URL, with doubled timeouts.
     */
    val httpClientSimple = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .addNetworkInterceptor(StethoInterceptor())
        .build()

    private val httpLoggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS)

    /**
     * The LiveData adapter lets interface methods called through the content client return
     * LiveData.
     */
    private val retrofit2 = Retrofit.Builder()
        .baseUrl(API_BASE_DATA_URL)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
        .addCallAdapterFactory(LiveDataCallAdapterFactory())
        .client(httpClientWithMd5Interceptor)
        .build()

    private val retrofit3 = Retrofit.Builder()
        .baseUrl(API_BASE_SERVER_URL)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
        .client(httpClientSimple)
        // Callbacks on the main thread, as Retrofit does on Android (it tells Android by the VM name "Dalvik")
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()


    /**
     * Reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var CLIENT_V5_GENERATOR: RotherApiClient

    /**
     * Both proxies use the same interface, and the one chosen decides the base URL, the rewrite
     * and the cache.
     */
    val CLIENT_AMAZON_S3: RotherApiClient = retrofit2.create(RotherApiClient::class.java)
    val CLIENT_ETERNAL: RotherApiClient = retrofit3.create(RotherApiClient::class.java)

    /**
     * BigInteger(1, …) reads the digest as positive, and toString(16) drops leading zeros, so a
     * digest starting 0x0a gives 31 chars until padStart restores 32.
     */
    fun String.md5(): String {
        var md = MessageDigest.getInstance("MD5")
        return BigInteger(1, md.digest(toByteArray())).toString(16)
            .padStart(32, '0')
    }

    @Throws(IOException::class)
    fun refreshCache() {
        cache.evictAll()
    }
    fun cancelAll() {
        // Cancels queued and running calls on both dispatchers.
        httpClientWithMd5Interceptor.dispatcher().cancelAll()
        httpClientSimple.dispatcher().cancelAll()
    }

    fun getOfflineCacheInterceptor(): Interceptor {
        return object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                var request: Request = chain.request()
                // When offline only, allows cached responses up to 7 days stale; online requests
                // pass through unchanged.
                if (!NetworkUtils.checkConnection(BaseApp.getContext())) {
                    val cacheControl: CacheControl = CacheControl.Builder()
                        .maxStale(7, TimeUnit.DAYS)
                        .build()
                    request = request.newBuilder()
                        .cacheControl(cacheControl)
                        .build()
                }
                return chain.proceed(request)
            }
        }
    }
}
