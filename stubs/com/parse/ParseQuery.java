// Stand-in for the Parse SDK's ParseQuery: there is no Parse server here, so the rows of a class
// are read from a folder on this machine named by the system property parse.dir, one .properties
// file a row under <parse.dir>/<className>/, in file-name order.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class ParseQuery<T extends ParseObject> {

	private final String className;

	public ParseQuery(String className) {
		this.className = className;
	}

	/** Reads the rows on a background thread and answers on the main thread. */
	public void findInBackground(final FindCallback<T> callback) {
		final Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<T> rows = null;
				ParseException error = null;
				try {
					rows = find();
				} catch (ParseException e) {
					error = e;
				}
				final List<T> answer = rows;
				final ParseException failure = error;
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						callback.done(answer, failure);
					}
				});
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	private List<T> find() throws ParseException {
		// A missing parse.dir, or a folder with no listing, fails the query, while the SDK would
		// ask its server instead.
		String root = System.getProperty("parse.dir");
		File folder = new File(root == null ? "" : root, className);
		File[] files = root == null ? null : folder.listFiles();
		if (files == null) {
			throw new ParseException("No Parse folder: " + folder);
		}
		// Rows come in file-name order, and any non-.properties file is skipped.
		Arrays.sort(files);
		List<T> rows = new ArrayList<T>();
		for (File file : files) {
			if (!file.getName().endsWith(".properties")) {
				continue;
			}
			Properties values = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				// Any unreadable row fails the whole query, and no rows are returned.
				throw new ParseException("Unreadable row: " + file);
			}
			rows.add((T) new ParseObject(values, folder));
		}
		return rows;
	}
}
