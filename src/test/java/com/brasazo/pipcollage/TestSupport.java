/*
 * Test helpers for the editor tests. photo writes solid-colour PNG inputs. settle pumps the paused
 * main looper while polling AsyncTask's pool until background work has posted back. touch and tap
 * send MotionEvents through a root view as the window would, and fingers builds multi-pointer
 * events for the caller to send. MediaStoreRows is a fake provider for the MediaStore authority
 * that answers queries newest first from rows the tests add.
 */
package com.brasazo.pipcollage;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Input files, real touches and a MediaStore for the tests. */
final class TestSupport {

	/**
	 * Only static helpers, so no instances are made.
	 */
	private TestSupport() {
	}

	/** Writes a w x h PNG of one colour and returns its path. */
	static String photo(File dir, String name, int w, int h, int color) throws Exception {
		// The folder may already exist, so the result of mkdirs is not checked.
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so every pixel keeps the exact colour and counting it later works.
			// The quality value has no effect for PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/**
	 * Runs the main looper for a while, and on while AsyncTasks still run (up to 20 s), so that
	 * background work (AsyncTasks, Glide, Parse) has reported.
	 */
	static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Runs at least 40 rounds, about 0.4 s, then keeps going while pool threads are active, up
		// to 2000 rounds, about 20 s. The sleep gives background threads time to post, and idle
		// runs what they posted.
		for (int i = 0; i < 2000 && (i < 40 || pool.getActiveCount() > 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle runs anything posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger down and up at the centre of v, sent through its window as the screen would. */
	static void tap(View v) throws InterruptedException {
		int[] at = new int[2];
		// Window coordinates match the root view's coordinates, which touch expects.
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		touch(v.getRootView(), MotionEvent.ACTION_DOWN, x, y);
		touch(v.getRootView(), MotionEvent.ACTION_UP, x, y);
		settle();
	}

	/** One touch event at (x, y) in root's coordinates. */
	static boolean touch(View root, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and the event time are equal, and meta state is 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		boolean handled = root.dispatchTouchEvent(event);
		// The event goes back to MotionEvent's pool, so it must not be kept after dispatch.
		event.recycle();
		return handled;
	}

	/** An event with a finger at each (x, y) pair of xy, each moved by (dx, dy). */
	static MotionEvent fingers(float dx, float dy, int action, float... xy) {
		// xy holds x, y pairs, and a trailing odd value is dropped. For example, xy = {10, 20, 30,
		// 40} with dx = 5 and dy = 0 gives fingers at (15, 20) and (35, 40).
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the pair order, 0 to count - 1. For a POINTER_DOWN or POINTER_UP,
			// the caller must encode the pointer index in the action.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = dx + xy[2 * i];
			coords[i].y = dy + xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		// The caller owns the returned event and should recycle it.
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** TextActivity keeps its text and style in statics: this resets them to unset. */
	static void clearTextStatics() {
		TextActivity.textcolor = 0;
		TextActivity.textsize = 0;
		TextActivity.externalFont = null;
		TextActivity.edit_text_str = null;
	}

	/** The device's images: rows of (DATA, DATE_ADDED) that tests add before a query. */
	static class MediaStoreRows extends ContentProvider {
		/**
		 * Static and shared by all tests, so install clears it before use.
		 */
		static final List<Object[]> rows = new ArrayList<>();

		static void install() {
			rows.clear();
			// Registers the provider under MediaStore's authority, so queries to that authority
			// reach it whatever the Uri path.
			Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
		}

		static void add(String path, long dateAdded) {
			rows.add(new Object[] { path, dateAdded });
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			// Sorts a copy with the newest DATE_ADDED first, and rows with equal dates keep the
			// order they were added. For example, (a, 5) and (b, 9) give b then a.
			List<Object[]> sorted = new ArrayList<>(rows);
			sorted.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
			// projection must not be null. The Uri, selection, arguments and sort order are
			// ignored.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : sorted) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// DATA and DATE_ADDED take the row's values, and any other requested column
					// gets 0.
					values[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? row[0]
							: projection[i].equals(MediaStore.Images.Media.DATE_ADDED) ? row[1]
									: 0;
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
