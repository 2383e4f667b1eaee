/*
 * Holds OkHttp interceptors that adjust Cache-Control headers, so responses can be cached and
 * served from the cache when the device has no network. Response rewriters change what the cache
 * stores, while request rewriters change what the cache may return. Connectivity is looked up on
 * every call through the app-wide context from BaseApp, so the same interceptor acts differently
 * online and offline.
 */
package de.dalrodex.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cz.jalmevel.BaseApp;
import cz.jalmevel.util.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class InterceptorUtils {

    /**
     * Rewrites a missing or non-caching Cache-Control response header
     * to contain max age = 10s
     */
    public final static Interceptor REWRITE_RESPONSE_INTERCEPTOR = new Interceptor() {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response originalResponse = chain.proceed(request);
            final String cacheControl = originalResponse.header("Cache-Control");
            // contains matches substrings, so a header like "private, no-cache" is replaced too,
            // while "private, max-age=3600" passes through untouched.
            if (cacheControl == null || cacheControl.contains("no-store") || cacheControl.contains("no-cache") ||
                    cacheControl.contains("must-revalidate") || cacheControl.contains("max-age=0")) {
                // header() replaces any existing Cache-Control value rather than adding a second
                // one.
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=10")
                        .build();
            } else {
                return originalResponse;
            }

        }
    };

    public final static Interceptor OFFLINE_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Only offline requests are changed; online ones reach the network with their own
            // headers.
            if (!isOnline()) {
                Log.d("ContentValues", "rewriting request");
                // 60 * 60 * 24 * 28 = 2419200 seconds. With only-if-cached set, OkHttp answers a
                // cache miss with a 504 response instead of using the network.
                final int maxAge = 60 * 60 * 24 * 28; // tolerate 4-weeks stale
                request = request.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxAge)
                        .build();
            }
            return chain.proceed(request);
        }
    };

    public final static Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());

            // Cache for one minute when online, otherwise allow stale cached responses
            if (NetworkUtils.isOnline(BaseApp.getContext())) {
                // Connectivity is checked after the response has arrived, so this only controls
                // how long the stored copy counts as fresh: 60 seconds when online.
                int maxAge = 60;
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .build();
            } else {
                int maxStale = 60 * 60 * 24 * 28; // tolerate 4-weeks stale
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();
            }
        }
    };


    final public static Interceptor NEWER = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Offline requests ask the cache with max-age 0 and a max-stale of 365 days; online
            // requests go out unchanged.
            CacheControl.Builder cacheBuilder = new CacheControl.Builder();
            cacheBuilder.maxAge(0, TimeUnit.SECONDS);
            cacheBuilder.maxStale(365, TimeUnit.DAYS);
            CacheControl cacheControl = cacheBuilder.build();

            Request request = chain.request();
            request = NetworkUtils.isOnline(BaseApp.getContext()) ?
                    request :
                    request.newBuilder().cacheControl(cacheControl).build();

            Response originalResponse = chain.proceed(request);
            // Connectivity is read again here, separately from the check made before the request.
            // The response headers are then set the same way as in
            // REWRITE_CACHE_CONTROL_INTERCEPTOR.
            if (NetworkUtils.isOnline(BaseApp.getContext())) {
                int maxAge = 60;
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .build();
            } else {
                // tolerate 4-weeks stale
                int maxStale = 60 * 60 * 24 * 28;
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();
            }
        }
    };


    public static boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) BaseApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netinf = cm.getActiveNetworkInfo();

        // No active network gives null and therefore false; a network that is still connecting
        // already counts as online.
        return netinf != null && netinf.isConnectedOrConnecting();
    }
}
