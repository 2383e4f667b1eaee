/*
 * Acts as a trampoline for link or URL-scheme intents: onCreate calls launchActivity, logs any
 * exception and always finishes, so the activity never stays on screen. The base launchActivity
 * only splits the intent URI and logs it; subclasses override it to start the real screen.
 */
package cz.jalmevel;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import cz.jalmevel.util.StringUtils;

/**
 * LinkActivity is responsible to start certain event by some custom link or url scheme.
 *
 */
public class LinkActivity extends Activity
{
    protected static final String TAG = LinkActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            launchActivity();
        }
        catch (Exception e) {
            Log.e(TAG, "Cannot open activity:" + getIntent());
        }
        finally {
            finish();
        }
    }

    /**
     * Launches the activity
     */
    protected void launchActivity() throws Exception
    {
        String scheme = getIntent().getData().getScheme();
        String app = getIntent().getData().getHost();
        // substring(1) drops the leading slash, so "/open/42" becomes "open/42". A null URI or
        // path, or an empty path, throws here, and onCreate catches and logs it.
        String path = getIntent().getData().getPath().substring(1);

        Log.e(TAG, "Launching: " + getIntent());
    }

    public static void clickableHtmlIntoTextView(TextView textView, String text)
    {
        // Empty text clears the view. Otherwise the HTML is parsed, and LinkMovementMethod makes
        // the links in it respond to taps.
        if (StringUtils.isEmpty(text)) {
            textView.setText(null);
        }
        else {
            textView.setText(Html.fromHtml(text));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
