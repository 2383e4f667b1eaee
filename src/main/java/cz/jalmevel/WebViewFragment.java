/*
 * Fragment that shows a URL, an HTML string or text wrapped in HTML in a WebView, with an optional
 * script run after each page load. newInstance stores the content, its type and the script in the
 * arguments Bundle. onActivityCreated reads them back, picks the loader by type, and then installs
 * the script-running WebViewClient. That client also sends mailto and http(s) links to outside
 * apps instead of loading them in place.
 */
package cz.jalmevel;

import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import cz.jalmevel.util.B;
import cz.jalmevel.util.Intents;
import cz.jalmevel.utils.R;

public class WebViewFragment extends Fragment
{
    /**
     * These values select the loader in onActivityCreated; any other value loads nothing.
     */
    public static final int CONTENT_TYPE_URL  = 1;
    public static final int CONTENT_TYPE_HTML = 2;
    public static final int CONTENT_TYPE_TEXT = 3;

    protected WebView webInfo;

    private static final String PARAM_CONTENT                  = "PARAM_CONTENT";
    private static final String PARAM_CONTENT_TYPE             = "PARAM_CONTENT_TYPE";
    private static final String PARAM_JAVASCRIPT_TO_EXECUTE    = "PARAM_JAVASCRIPT_TO_EXECUTE";

    private String content;

    public static WebViewFragment newInstance(String content, int contentType)
    {
        return newInstance(content, contentType, null);
    }

    /**
     * Passing the values through arguments rather than fields lets them survive when the framework
     * recreates the fragment.
     */
    public static WebViewFragment newInstance(String content, int contentType, String scriptToExecute)
    {
        Bundle b = new Bundle();
        b.putString(PARAM_CONTENT, content);
        b.putInt(PARAM_CONTENT_TYPE, contentType);
        b.putString(PARAM_JAVASCRIPT_TO_EXECUTE, scriptToExecute);
        WebViewFragment f = new WebViewFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * The framework needs a public no-argument constructor to re-instantiate the fragment.
     */
    public WebViewFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView() already holds the inflated layout and webInfo is
        // set before any loader runs.
        webInfo = (WebView)getView().findViewById(R.id.webview);
        Integer contentType = B.getINT(getArguments(), PARAM_CONTENT_TYPE);
        String content = B.getString(getArguments(), PARAM_CONTENT);
        if (contentType != null) {
            if (contentType == CONTENT_TYPE_HTML) {
                this.setWebViewHtml(content);
            }
            else if (contentType == CONTENT_TYPE_TEXT) {
                this.setWebViewText(content);
            }
            else if (contentType == CONTENT_TYPE_URL) {
                this.setWebViewURL(content);
            }
        }
        String js = B.getString(getArguments(), PARAM_JAVASCRIPT_TO_EXECUTE);
        // The script and link interception apply only when a script was supplied; without one, no
        // WebViewClient is set here.
        if (js != null) {
            executeJavascript(js);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.simple_webview, container, false);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    public void setWebViewText(String content) {
        StringBuilder html = new StringBuilder();
        // The content goes in unescaped, so any markup in it is rendered as HTML. The body has
        // zero padding and margin and a 16pt font.
        html.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><body style='padding: 0px; margin: 0px; font-size: 16pt'><head></head>").append(content).append("</body>");
        setWebViewHtml(html.toString());
    }

    public void setWebViewHtml(String content) {
        if (webInfo != null) {
            // Switches the view to software rendering on API 11 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // For API 11 and greater
                webInfo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // The content is passed to loadDataWithBaseURL, so characters that are special
            // in data URLs do not affect how it is read.
            webInfo.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    public void setWebViewURL(String uri) {
        if (webInfo != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // For API 11 and greater
                webInfo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webInfo.loadUrl(uri);
            // The background turns transparent only for URL content, not for HTML or text.
            webInfo.setBackgroundColor(Color.TRANSPARENT);
            webInfo.requestFocus(View.FOCUS_DOWN);
        }
    }

    public void executeJavascript(final String jsToExecute) {
        // JavaScript is enabled only on this path, where a script has been supplied.
        webInfo.getSettings().setJavaScriptEnabled(true);

        webInfo.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished fires for every finished page, so the script runs again after any
                // later navigation inside the view.
                String javaScript = "javascript: " + jsToExecute;
                view.loadUrl(javaScript);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Returning true means the WebView does not load the link itself. Links that are
                // not mailto or http(s) return false and load in place.
                if (url.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent i = Intents.sendEmail(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody());
                    startActivity(i);
                    return true;
                }
                else if (url.startsWith("http:") || url.startsWith("https:")) {
                    Intent i = Intents.browseURL(url);
                    startActivity(i);
                    return true;
                }
                else {
                    return false;
                }
            }
        });
    }
    
    /**
     * Builds an ACTION_SEND intent typed message/rfc822 with a single recipient, a subject and a
     * body. A cc is added only when one is given.
     */
    public static Intent newEmailIntent(String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The cc, like the address, is wrapped in an array.
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        intent.setType("message/rfc822");
        return intent;
    }
}
