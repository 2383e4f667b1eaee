/*
 * Asks the HTTP client for the size of the file at the URL and records it as that URL's total in
 * the import progress.
 */
package org.taltevik.command;

import java.net.MalformedURLException;
import java.net.URL;

import org.taltevik.ImportContext;
import org.taltevik.ImporterException;

public class DownloadedFileSizeCommand implements Command {
    private final URL url; 
    
    /**
     * Parsing in the constructor makes a malformed address fail at queue time with MALFORMED_URL.
     */
    public DownloadedFileSizeCommand(String urlString) {
        try {
            this.url = new URL(urlString);
        } catch (MalformedURLException e) {
            throw new ImporterException(ImporterException.Reason.MALFORMED_URL, urlString+" is not valid URL address", e);
        }
    }

    public void perform(ImportContext context) {
        long size = context.getConfig().getImporterHttpClient().size(url);
        context.getProgress().setTotal(url, size);
    }

    public String toString() {
        return "Find out size of fownloaded file [url="+url+"]";
    }

}
