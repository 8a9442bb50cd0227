/*
 * Filters directory listings for a download by its name prefix, for use with File.list or
 * listFiles.
 */
package com.dralatix.utility;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose name starts with a base name, so a download found by its base name
 * matches whatever extension was appended to it; a download still being written (".temp") is not
 * the file yet.
 */
public class SearchFile implements FilenameFilter {

	private String mBaseName;

	public SearchFile(String baseName) {
		mBaseName = baseName;
	}

	@Override
	public boolean accept(File dir, String name) {
		// Example: base "a1" accepts "a1.pdf" and rejects that same name with TEMP_EXTENSION
		// appended.
		return name.startsWith(mBaseName) && !name.endsWith(FileDownloadAsyncTask.TEMP_EXTENSION);
	}
}
