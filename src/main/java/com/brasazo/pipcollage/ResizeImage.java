/*
 * Decodes an image file in three steps. A bounds-only pass reads its size, a power-of-two sample
 * size cuts most of the excess while decoding, and an exact scale brings the result down to the
 * requested width.
 */
package com.brasazo.pipcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a photo file no wider than a given width. Safe to call off the main thread.
 */
public class ResizeImage {

	public ResizeImage(Context context) {
	}

	/**
	 * The file at path, subsampled while it stays at least width wide and then scaled down to
	 * width; null when the file can't be decoded.
	 */
	public Bitmap getBitmap(String path, int width) {
		if (path == null || width <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles for as long as halving again still reaches width. A 960 px file asked for 320
		// gets a sample size of 2, decodes at 480 px and is then scaled to 320.
		while (options.outWidth / (sampleSize * 2) >= width) {
			sampleSize *= 2;
		}
		// Fresh options, so the bounds-only flag no longer applies.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || bitmap.getWidth() <= width) {
			return bitmap;
		}
		int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap may return its input, and that bitmap must not be recycled then.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
