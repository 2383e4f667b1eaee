/*
 * Implements ImporterHttpClient without any network access: get and post return null instead of a
 * File, size reports 0 and close does nothing, so a caller always receives null rather than
 * downloaded content.
 */
package org.taltevik.test;

import java.io.File;
import java.net.URL;

import org.taltevik.ImportProgress;
import org.taltevik.ImporterHttpClient;
import org.taltevik.Parameters;

public class LocalHttpClient implements ImporterHttpClient {

    @Override
    public void close() {
        // pouze pro testovaci ucely
    }

    @Override
    public File get(URL connectiondet, String relativeUrl, Parameters parameters, ImportProgress importProgress) {
        return null;  // pouze pro testovaci ucely
    }

    @Override
    public File post(URL connectionDetails, String relativeUrl, Parameters parameters, ImportProgress importProgress) {
        return null;  // pouze pro testovaci ucely
    }

    @Override
    public long size(URL connectionDetails) {
        return 0;
    }
}
