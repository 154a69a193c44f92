/*
 * Pixel-level Robolectric tests for the pieces the collage editors are built on. A MaskFrameLayout
 * must rebuild its mask at its laid-out size and show its children only where that mask is opaque.
 * FastBlur must turn a hard edge into a linear ramp and return a new bitmap. ResizeImage must
 * scale a file to a width without enlarging it, and must give null for unreadable files.
 * TouchManager and Vector2D must report moves, scale and signed turns without jumps when fingers
 * come and go. The private helpers lay a view out at a chosen size, draw its whole tree into a
 * bitmap and compare the two halves of its middle row; native graphics mode is what makes drawn
 * pixels readable.
 */
package com.brasazo.pipcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;

/** The rules the editors rest on: mask hit test, blur, resize and touch maths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest {

	/**
	 * Gives each test a fresh directory for the image and text files the resize test writes.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void maskIsDrawnAtLayoutSizeAndShowsChildrenOnlyWhereOpaque() {
		Context context = RuntimeEnvironment.getApplication();
		// Inflated without a parent, so nothing sizes it until the layout helper measures it with
		// exact specs.
		ViewGroup frame = (ViewGroup) LayoutInflater.from(context)
				.inflate(R.layout.frameinflate_for2grid, null);
		MaskFrameLayout cell = frame.findViewById(R.id.two_maskedframelayout1);
		View child = new View(context);
		child.setBackgroundColor(Color.RED);
		cell.addView(child);
		Bitmap left = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask2grid_1_1);
		cell.setmDrawableMask(new BitmapDrawable(context.getResources(), left));
		// The mask is expected at the cell's laid-out size, 200 by 100, not at the resource's own
		// size, so the frame has to be laid out before the mask is read.
		layout(frame, 200, 100);
		Bitmap mask = cell.getMaskBitmap();
		assertEquals(200, mask.getWidth());
		assertEquals(100, mask.getHeight());
		// The mask 0xFF000000 compares alpha only: the left half is opaque and the right half
		// fully transparent.
		assertHalves(mask, Color.BLACK, 0, 0xFF000000);
		// The rendered frame is compared on all bits: the red child shows on the opaque left half,
		// and on the right nothing is drawn at all, not even black.
		assertHalves(render(frame), Color.RED, 0, ~0);

		// A new mask replaces the old one, whose bitmap the caller may then recycle.
		cell.setmDrawableMask(new BitmapDrawable(context.getResources(), BitmapFactory
				.decodeResource(context.getResources(), R.drawable.mask2grid_1_2)));
		// The first bitmap is recycled before the next layout and draw, so what follows must come
		// from the second, mirrored mask rebuilt at the new size.
		left.recycle();
		layout(frame, 320, 320);
		mask = cell.getMaskBitmap();
		assertEquals(320, mask.getWidth());
		assertEquals(320, mask.getHeight());
		assertHalves(mask, 0, Color.BLACK, 0xFF000000);
		assertHalves(render(frame), 0, Color.RED, ~0);
	}

	@Test
	public void fastBlurAveragesOverTheRadiusAndLeavesTheInputAlone() {
		// With r = 3 each output pixel averages a window of 7.
		int r = 3;
		for (boolean vertical : new boolean[] { false, true }) {
			// Black before 20, white from 20 on: the edge becomes a ramp 2r + 1 pixels long.
			Bitmap edge = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			for (int a = 0; a < 40; a++) {
				for (int b = 0; b < 40; b++) {
					// a runs across the edge: it is x for the horizontal pass and y for the
					// vertical one, so both directions of the blur are checked.
					edge.setPixel(vertical ? b : a, vertical ? a : b, a < 20 ? Color.BLACK : Color.WHITE);
				}
			}
			// An unchanged copy proves fastblur writes into a new bitmap and leaves edge as it
			// was.
			Bitmap copy = edge.copy(Bitmap.Config.ARGB_8888, false);
			Bitmap blurred = new FastBlur().fastblur(edge, r);
			assertTrue(edge.sameAs(copy));
			for (int a = 0; a < 40; a++) {
				// Number of white pixels in the window a - r to a + r, clamped to 0..7; for a = 18
				// the window 15..21 holds 20 and 21, giving 2 and an expected red of 255 * 2 / 7 =
				// 72, while a <= 16 gives 0 and a >= 23 gives full white.
				int white = Math.max(0, Math.min(2 * r + 1, a + r - 19));
				int p = blurred.getPixel(vertical ? 7 : a, vertical ? a : 7);
				// A tolerance of 1 allows for integer rounding of the average.
				assertEquals("at " + a, 255 * white / (2 * r + 1), Color.red(p), 1);
				assertEquals(255, Color.alpha(p));
			}
		}
		Bitmap uniform = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		uniform.eraseColor(0xFF336699);
		// A radius of 35 is larger than both sides of the 30 by 20 bitmap, yet a single colour
		// must come back unchanged, so pixels past the border may not pull the average away from
		// it.
		assertTrue(uniform.sameAs(new FastBlur().fastblur(uniform, 35)));
	}

	@Test
	public void resizeImageFitsTheWidthKeepsAspectAndRefusesUnreadableFiles() throws Exception {
		File dir = tmp.getRoot();
		ResizeImage resize = new ResizeImage(RuntimeEnvironment.getApplication());
		// file width, file height, asked width, expected width, expected height
		int[][] cases = { { 1000, 300, 320, 320, 96 }, { 900, 1200, 300, 300, 400 },
				{ 200, 100, 320, 200, 100 } };
		for (int[] c : cases) {
			Bitmap b = resize.getBitmap(TestSupport.photo(dir, c[0] + "x" + c[1] + ".png", c[0],
					c[1], Color.GREEN), c[2]);
			assertEquals(c[3], b.getWidth());
			// The height may be off by one from rounding the scale.
			assertEquals(c[4], b.getHeight(), 1);
			assertEquals(Color.GREEN, b.getPixel(c[3] / 2, c[4] / 2));
		}
		// A .png name over text content must not decode.
		File text = tmp.newFile("note.png");
		try (FileWriter out = new FileWriter(text)) {
			out.write("not an image");
		}
		assertNull(resize.getBitmap(text.getPath(), 320));
		assertNull(resize.getBitmap(new File(dir, "missing.png").getPath(), 320));
	}

	@Test
	public void touchManagerDragsPinchesAndTurnsWithoutJumps() {
		TouchManager touch = new TouchManager(2);
		touch.update(TestSupport.fingers(0, 0, MotionEvent.ACTION_DOWN, 10, 10));
		assertEquals(1, touch.getPressCount());
		// The first down has no earlier point, so its delta is zero.
		assertVector(0, 0, touch.moveDelta(0));
		touch.update(TestSupport.fingers(0, 0, MotionEvent.ACTION_MOVE, 15, 30));
		// The delta is the current point minus the previous one: (15, 30) - (10, 10) = (5, 20).
		assertVector(5, 20, touch.moveDelta(0));

		// A second finger going down starts from zero: no move, no scale, no turn.
		touch.update(TestSupport.fingers(0, 0, MotionEvent.ACTION_POINTER_DOWN
				| 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 15, 30, 115, 30));
		assertEquals(2, touch.getPressCount());
		assertVector(0, 0, touch.moveDelta(0));
		// The vector runs from finger 0 at (15, 30) to finger 1 at (115, 30); the previous vector
		// equals it because the new finger has no history.
		assertVector(100, 0, touch.getVector(0, 1));
		assertVector(100, 0, touch.getPreviousVector(0, 1));

		// The second finger swings from (100, 0) to (0, 150): scale 1.5, a quarter turn clockwise.
		touch.update(TestSupport.fingers(0, 0, MotionEvent.ACTION_MOVE, 15, 30, 15, 180));
		Vector2D now = touch.getVector(0, 1);
		Vector2D before = touch.getPreviousVector(0, 1);
		assertEquals(1.5f, now.getLength() / before.getLength(), 1e-5f);
		assertEquals(Math.PI / 2, Vector2D.getSignedAngleBetween(before, now), 1e-5);
		// The sign follows argument order: swapping the vectors flips it.
		assertEquals(-Math.PI / 2, Vector2D.getSignedAngleBetween(now, before), 1e-5);
		// Across the negative x axis the angle stays small instead of wrapping round.
		assertEquals(0.02, Vector2D.getSignedAngleBetween(new Vector2D(-1, 0.01f),
				new Vector2D(-1, -0.01f)), 1e-3);

		// Lifting the first finger leaves the second as finger 0, again without a jump.
		touch.update(TestSupport.fingers(0, 0, MotionEvent.ACTION_POINTER_UP, 15, 30, 15, 180));
		assertEquals(1, touch.getPressCount());
		assertVector(15, 180, touch.getPoint(0));
		// The delta stays zero although reindexing moved finger 0 from (15, 30) to (15, 180).
		assertVector(0, 0, touch.moveDelta(0));
		touch.update(TestSupport.fingers(0, 0, MotionEvent.ACTION_UP, 15, 180));
		assertEquals(0, touch.getPressCount());

		// add changes sum in place: (1, 2) + (3, -5) = (4, -3), whose length is 5.
		Vector2D sum = new Vector2D(1, 2);
		sum.add(new Vector2D(3, -5));
		assertVector(4, -3, sum);
		assertEquals(5f, sum.getLength(), 1e-6f);
	}

	private static void assertVector(float x, float y, Vector2D v) {
		assertEquals(x, v.getX(), 1e-4f);
		assertEquals(y, v.getY(), 1e-4f);
	}

	/** Along the middle row, b is left before the centre and right after it (bits in mask). */
	private static void assertHalves(Bitmap b, int left, int right, int mask) {
		// Pixels within 2 of the centre are skipped, since the mask's edge may fall on them or
		// blend across them; at width 200 that leaves out x = 98 to 102.
		int half = b.getWidth() / 2;
		for (int x = 0; x < b.getWidth(); x++) {
			if (Math.abs(x - half) > 2) {
				assertEquals("x " + x, (x < half ? left : right) & mask,
						b.getPixel(x, b.getHeight() / 2) & mask);
			}
		}
	}

	/**
	 * EXACTLY specs force this size, whatever the view's layout params ask for.
	 */
	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	private static Bitmap render(View v) {
		// The view must already be laid out: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}
}
