/*
 * Base for file and folder moves, supplying a rename that falls back to overwriting or merging
 * when a plain rename fails.
 */
package org.taltevik.command;

import java.io.File;

import org.taltevik.ImporterException;
import org.taltevik.utils.IOUtils;

public abstract class MoveCommand {

    protected void forceRename(File source, File target) {
        IOUtils.ensureParentDirExists(target);

        if (!source.renameTo(target)) {

            // A missing source is treated as already moved and returns quietly.
            if (!source.exists()) // source removed
                return;

            if (!target.exists()) // source can't be rename
                throw new ImporterException(ImporterException.Reason.CANNOT_COPY_FILE, "Can't rename folder!");

            if (target.isFile()) { // target can't be rewrite

                // An existing target file is deleted and the rename retried once.
                if (!target.delete() || !source.renameTo(target))
                    throw new ImporterException(ImporterException.Reason.CANNOT_COPY_FILE, "Can't rewrite file!");

            } else if (target.isDirectory() && source.isDirectory()) { // move the contents one by one

                // When both are directories, each child is moved recursively into the target,
                // merging the trees.
                for (File child : source.listFiles()) {
                    forceRename(child, new File(target, child.getName()));
                }
            } else
                throw new ImporterException(ImporterException.Reason.CANNOT_COPY_FILE, "Unknow file type!");
        }
    }
}
