// Stand-in for the Parse SDK's ParseFile: a file that lies beside its row in the local Parse
// folder (see ParseQuery).
package com.parse;

import java.io.File;

public class ParseFile {

	private final File file;

	ParseFile(File file) {
		this.file = file;
	}

	/**
	 * There is no download, only a check that the local file exists.
	 */
	public File getFile() throws ParseException {
		if (!file.isFile()) {
			throw new ParseException("No file: " + file);
		}
		return file;
	}
}
