package org.taltevik;

import org.taltevik.command.CommandList;

/**
 * State of one import run, handed to the data type actions and the commands.
 */
public interface ImportContext {

	ImporterConfig getConfig();

	/**
	 * Commands collected while merging; they are performed after the whole document was read.
	 */
	CommandList getCommandList();

	ImportProgress getProgress();

	/**
	 * Absolute path of the unpacked import (a directory for a zip, the file itself for plain XML).
	 */
	String getFullUnzipDir();

	/**
	 * Absolute path of the directory where the imported files are kept.
	 */
	String getFullDataDir();

}
