/*
 * Turns a file reference into download commands: it resolves the value to a URL, picks a local
 * file name, queues an optional size probe and the download, and records the file name on the
 * object. An empty value queues nothing.
 */
package org.taltevik.action;

import java.net.MalformedURLException;
import java.net.URL;

import org.taltevik.ImportContext;
import org.taltevik.ImporterException;
import org.taltevik.SyncObject;
import org.taltevik.command.DownloadFileCommand;
import org.taltevik.command.DownloadedFileSizeCommand;
import org.taltevik.command.SetPropertyCommand;
import org.taltevik.utils.ImportUtils;
import org.taltevik.utils.StringUtils;

public class DownloadFileConvertor implements DataTypeAction {

    public void perform(ImportContext context, String entityName, SyncObject object, String propertyName, String value) {
        if (StringUtils.isEmpty(value))
            return;
        URL url = null;
        String fileName = null;

        try {
            url = new URL(value);
        } catch (MalformedURLException e) {
            // url stays null; the interceptor may still resolve the value
        }

        // The interceptor sees the raw value and the parsed URL, which may be null, and its result
        // replaces the URL, so it can supply or rewrite one.
        if (context.getConfig().getDownloadFileInterceptor() != null)
            url = context.getConfig().getDownloadFileInterceptor().intercept(object, propertyName, value, url);
        if (url == null)
            throw new ImporterException(ImporterException.Reason.MALFORMED_URL, "Malformed URL " + value);

        if (context.getConfig().getImporterDelegate() != null)
            fileName = context.getConfig().getImporterDelegate().resolveImportFileName(url);
        // Without a delegate, or when the delegate returns null, the name is taken from the URL
        // itself.
        if (fileName == null)
            fileName = ImportUtils.extractFileName(url);

        // The size probe is queued before the download; DownloadSizeCommandsIterator can pick
        // these probes out on their own.
        if (context.getConfig().isPrefetchFileSize()) {
            context.getCommandList().add(new DownloadedFileSizeCommand(url.toString()));
        }
        context.getCommandList().add(new DownloadFileCommand(url.toString(), fileName));
        if (object != null) {
            context.getCommandList().add(new SetPropertyCommand(object, propertyName, fileName));
        }
    }
}
