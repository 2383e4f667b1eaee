/*
 * Moves a folder from the unzip directory to the same relative path under the data directory,
 * merging into an existing folder through forceRename.
 */
package org.taltevik.command;

import java.io.File;
import java.nio.file.Paths;

import org.taltevik.ImportContext;
import org.taltevik.ImporterException;

public class MoveFolderCommand extends MoveCommand implements Command {
    private final String path;

    public MoveFolderCommand(String path) {
        this.path = path;
    }

    public void perform(ImportContext context) {
        String relativePath = checkedRelativePath(path);
        forceRename(new File(context.getFullUnzipDir(), relativePath), new File(context.getFullDataDir(), relativePath));
    }

    private static String checkedRelativePath(String path) {
        // Only a normalized path starting with ".." is rejected, e.g. "x/../../y"; "x/../y" is
        // accepted and used as given.
        if (Paths.get(path).normalize().startsWith(".."))
            throw new ImporterException(ImporterException.Reason.DATA_FORMAT_ERROR, "Path leads outside of the base folder: " + path);
        return path;
    }

    public String toString() {
        return "Moves folder "+path;
    }
}
