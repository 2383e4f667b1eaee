package cz.jalmevel.util;

import android.content.Intent;
import android.net.Uri;

import cz.jalmevel.BaseApp;

/**
 * Intents for other apps: mail, browser, app store.
 */
public class Intents {

    /**
     * An email to compose in a mail app. An empty address leaves the recipient for the user to
     * fill in. Carries FLAG_ACTIVITY_NEW_TASK, so it may be started from the application context.
     */
    public static Intent sendEmail(String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (StringUtils.isNotEmpty(to)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Opens the URL in a browser.
     */
    public static Intent browseURL(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Opens this app's page in the app store; the caller checks that something handles it.
     */
    public static Intent openAppStore() {
        String packageName = BaseApp.getContext().getPackageName();
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
