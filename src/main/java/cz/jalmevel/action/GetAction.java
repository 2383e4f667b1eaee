package cz.jalmevel.action;

import android.util.Log;

import cz.jalmevel.http.HttpInterceptor;

/**
 * Issues a GET for each URL in order; the first failure stops the rest.
 */
public class GetAction extends Action {

    private static final String TAG = "GetAction";
    private final String[] urls;

    public GetAction(String... urls) {
        this(null, urls);
    }

    /**
     * @param httpInterceptor Bude přidán interceptor pro celé HTTP
     * @param urls            URL, které se mají zkonzumovat pomocí GET.
     */
    public GetAction(HttpInterceptor httpInterceptor, String... urls) {
        super(httpInterceptor);
        this.urls = urls;
    }

    @Override
    protected void onExecution() throws Exception {
        Log.i(TAG, "GET execution start");
        // Throws a NullPointerException if urls was passed as null.
        for (String url : urls) {
            http.get(url);
        }
        Log.i(TAG, "GET executed");
    }

}
