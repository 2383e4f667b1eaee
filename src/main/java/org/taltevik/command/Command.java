package org.taltevik.command;

import org.taltevik.ImportContext;

/**
 * One step of an import, performed after the XML was read.
 */
public interface Command {

	void perform(ImportContext context);

}
