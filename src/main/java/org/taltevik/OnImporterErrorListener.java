/*
 * Callback receiving a command together with the importer exception tied to it.
 */
package org.taltevik;

import org.taltevik.command.Command;

public interface OnImporterErrorListener
{

	void onCommandErrorOccured(Command cmd, ImporterException importerException);
}
