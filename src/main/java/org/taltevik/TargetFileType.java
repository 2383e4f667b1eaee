/*
 * Case-sensitive suffix test: "a.zip" is ZIP, while "a.ZIP" or any other path is XML.
 */
package org.taltevik;

import java.io.File;

public enum TargetFileType
{
	XML, ZIP;

	private TargetFileType()
	{
	}

	public static TargetFileType fromFileName(File file)
	{
		if (file.getPath().endsWith(".zip"))
		{
			return ZIP;
		}
		else
		{
			return XML;
		}
	}
}
