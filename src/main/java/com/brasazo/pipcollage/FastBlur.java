/*
 * Blurs a copy of the bitmap in two passes over one int array. blurLine runs along every row into
 * a second array, then along every column of that result back into the first, and the pixels are
 * written back into the copy. Both passes use the same sliding-sum routine; only the line length,
 * line count and index strides differ.
 */
package com.brasazo.pipcollage;

import android.graphics.Bitmap;

/**
 * Box blur: each pixel becomes the mean of the (2 * radius + 1) pixels around it, first along rows,
 * then along columns, with the edge pixels repeated past the border.
 */
public class FastBlur {

	/** A blurred copy of the bitmap; the bitmap itself is left as it is. */
	public Bitmap fastblur(Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// A radius of 0 or less would give a one-pixel window, so the copy is returned unblurred.
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] blurred = new int[w * h];
		blurLine(pixels, blurred, w, h, 1, w, radius);
		blurLine(blurred, pixels, h, w, w, 1, radius);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs lines of length pixels each, count lines; step is the index distance between
	 * neighbours in a line, lineStep the distance between line starts.
	 */
	private static void blurLine(int[] in, int[] out, int length, int count, int step,
			int lineStep, int radius) {
		int window = 2 * radius + 1;
		for (int line = 0; line < count; line++) {
			int start = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			// Seeds the window for output 0 with indices -radius..radius, clamped. With radius 1
			// these are pixels 0, 0 and 1, so the edge pixel counts twice.
			for (int i = -radius; i <= radius; i++) {
				int p = in[start + clamp(i, length) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				out[start + i * step] = (a / window) << 24 | (r / window) << 16
						| (g / window) << 8 | (b / window);
				// After writing output i, the sums shift to the window for i + 1 by dropping index
				// i - radius and adding index i + radius + 1, both clamped, so each output costs
				// the same work whatever the radius.
				int leaving = in[start + clamp(i - radius, length) * step];
				int entering = in[start + clamp(i + radius + 1, length) * step];
				a += (entering >>> 24) - (leaving >>> 24);
				r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
				g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
				b += (entering & 0xff) - (leaving & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : i >= length ? length - 1 : i;
	}
}
