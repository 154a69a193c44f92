// Stand-in for the Parse SDK's ParseObject: one row of a class, read from a .properties file in
// the local Parse folder (see ParseQuery).
package com.parse;

import java.io.File;
import java.util.Properties;

public class ParseObject {

	private final Properties values;
	private final File folder;

	/**
	 * Rows are made only by ParseQuery from files, and there is no put or save.
	 */
	ParseObject(Properties values, File folder) {
		this.values = values;
		this.folder = folder;
	}

	public String getString(String key) {
		return values.getProperty(key);
	}

	/** The file named by key's value, beside the row; null when the row has no such key. */
	public ParseFile getParseFile(String key) {
		String name = values.getProperty(key);
		return name == null ? null : new ParseFile(new File(folder, name));
	}
}
