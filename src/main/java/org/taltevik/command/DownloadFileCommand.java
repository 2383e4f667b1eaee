/*
 * Downloads one URL into fileName under the configured data directory with the HTTP client, using
 * the configured method and reporting to the context's progress.
 */
package org.taltevik.command;

import java.net.MalformedURLException;
import java.net.URL;

import org.taltevik.ImportContext;
import org.taltevik.ImporterConfig;
import org.taltevik.ImporterException;
import org.taltevik.Parameters;
import org.taltevik.utils.StringUtils;

/**
 * It is not a DBModificatorCommand, so CommandList's non-modifying iterator yields it.
 */
public class DownloadFileCommand implements Command { 
    private final URL url;
    private final String fileName;

    public DownloadFileCommand(String urlString, String fileName) {
        try {
            // The URL string is parsed again here, so a malformed address fails when the command
            // is queued rather than when it runs.
            this.url = new URL(urlString);
            this.fileName = fileName;
        } catch (MalformedURLException e) {
            throw new ImporterException(ImporterException.Reason.MALFORMED_URL, urlString+" is not valid URL address", e);
        }
    }

    public void perform(ImportContext context) {
        // Only POST and GET are handled; each sends an empty Parameters set, and any other
        // configured method throws IllegalArgumentException.
        if (context.getConfig().getDownloadFileMethod() == ImporterConfig.DownloadFileMethod.POST) {
            context.getConfig().getImporterHttpClient().post(url, StringUtils.combinePath(context.getConfig().getDataDirName(), fileName).getPath(), new Parameters(), context.getProgress());
        } else if (context.getConfig().getDownloadFileMethod() == ImporterConfig.DownloadFileMethod.GET) {
            context.getConfig().getImporterHttpClient().get(url, StringUtils.combinePath(context.getConfig().getDataDirName(), fileName).getPath(), new Parameters(), context.getProgress());
        } else
            throw new IllegalArgumentException("Unsupported download file method");
        
    }

    public String toString() {
        return "Downloads file [url="+url+", fileName="+fileName+"]";
    }

}
