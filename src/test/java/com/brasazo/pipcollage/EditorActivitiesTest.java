/*
 * Runs the five collage editors, one per photo count, under Robolectric with native graphics. Each
 * editor gets generated single-colour PNGs, and results are checked by rendering views into
 * bitmaps. Touches and clicks go through the window as real MotionEvents, so hit testing, masks
 * and scroll positions all take part. Photo j is expected in vertical strip j of the 320 px wide
 * frame, and photos are told apart by colour. assertPose checks a photo's offset, scale and
 * rotation pixel by pixel.
 */
package com.brasazo.pipcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.brasazo.pipcollage.util.MyImagePickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

/** Photos, touch, frames, backgrounds, mirror and back in EditorActivity_1Grid..5Grid, by real touches. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivitiesTest {

	/**
	 * Indexed by n - 1, like WORD, which prefixes view ids, and FRAMES, the number of frames for
	 * that photo count.
	 */
	private static final Class<?>[] EDITORS = { EditorActivity_1Grid.class,
			EditorActivity_2Grid.class, EditorActivity_3Grid.class, EditorActivity_4Grid.class,
			EditorActivity_5Grid.class };
	private static final String[] WORD = { "one", "two", "three", "four", "five" };
	private static final int[] FRAMES = { 15, 15, 13, 9, 8 };
	/** Photo files of different sizes, all wider than the 320 px screen, in distinct colours. */
	private static final int[][] SIZE = { { 640, 400 }, { 400, 150 }, { 480, 240 }, { 960, 540 },
			{ 350, 210 } };
	/**
	 * COLOR[j] is photo j's fill, so a rendered pixel shows which photo is drawn there.
	 */
	private static final int[] COLOR = { 0xFFD02020, 0xFF20B040, 0xFF2040D0, 0xFFE0C020,
			0xFF9030C0 };

	/**
	 * Every test runs once per photo count, with n from 1 to 5.
	 */
	@Parameters(name = "{0}grid")
	public static Collection<Object[]> counts() {
		return Arrays.asList(new Object[][] { { 1 }, { 2 }, { 3 }, { 4 }, { 5 } });
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final int n;
	private Activity editor;

	public EditorActivitiesTest(int n) {
		this.n = n;
	}

	@Test
	public void photosMaskedInTheirCellsOverBlurredBackground() throws Exception {
		start(photos(n), 0);
		Bitmap shown = render(view("mainframelayout"));
		for (int j = 0; j < n; j++) {
			assertEquals("SandboxView", cell(j).getChildAt(0).getClass().getSimpleName());
			// Each cell's first child is the photo view, and the centre of strip j shows photo j.
			assertColor(COLOR[j], shown.getPixel(stripX(j), 160));
		}
		// Photo 1 is 640x400, 320x200 on screen: cropped to 200x200 and blurred.
		Bitmap background = background();
		assertEquals(200, background.getWidth());
		assertEquals(200, background.getHeight());
		assertColor(COLOR[0], background.getPixel(100, 100));
		assertEquals(1, ShadowToast.shownToastCount());
		assertNotEquals(notSupported(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreadablePhotoOrWrongCountToastsAndFinishes() throws Exception {
		// Both lists must fail: n paths whose last one is a text file, and n + 1 readable paths,
		// one more than the editor takes.
		ArrayList<String> unreadable = photos(n - 1);
		unreadable.add(textFile());
		ArrayList<String> tooMany = photos(n);
		tooMany.add(tooMany.get(0));
		for (ArrayList<String> paths : Arrays.asList(unreadable, tooMany)) {
			// Reset per case so that the latest toast comes from this start.
			ShadowToast.reset();
			start(paths, 0);
			assertTrue(editor.isFinishing());
			assertEquals(notSupported(), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void dragPinchRotateAndTransparentMaskRefusesTouch() throws Exception {
		start(photos(n), 0);
		for (int j = 0; j < n; j++) {
			assertPose(j, 0, 1, 0);
		}
		if (n == 1) {
			// The single mask is transparent in a 30/300 border: a drag starting there is refused.
			drag(16, 160, 40);
			assertPose(0, 0, 1, 0);
		}
		// Strip 0 is transparent in every mask above cell 0, so only photo 1 follows the finger.
		drag(stripX(0), 160, 40);
		for (int j = 0; j < n; j++) {
			assertPose(j, j == 0 ? 40 : 0, 1, 0);
		}
		// Two fingers on the top cell: 60 px apart, then 90 px apart and turned 30 degrees.
		int x = stripX(n - 1);
		touch(MotionEvent.ACTION_DOWN, x, 130);
		// Pointer 1 goes down; its index sits in the action's pointer-index bits.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				x, 130, x, 190);
		// The finger-to-finger vector goes from (0, 60) to (-45, 77.942), whose length is
		// sqrt(2025 + 6075) = 90, so the scale is 90 / 60 = 1.5. Its angle goes from 90 to 120
		// degrees, a turn of 30 degrees clockwise on screen.
		touch(MotionEvent.ACTION_MOVE, x, 130, x - 45, 130 + 77.942f);
		// The first finger lifts first: the one left must not make the photo jump.
		touch(MotionEvent.ACTION_POINTER_UP, x, 130, x - 45, 130 + 77.942f);
		touch(MotionEvent.ACTION_UP, x - 45, 130 + 77.942f);
		for (int j = 0; j < n; j++) {
			// Photo 0 keeps its drag. Only the top photo is scaled and turned, and its centre
			// stays at the cell's centre.
			assertPose(j, j == 0 ? 40 : 0, j == n - 1 ? 1.5f : 1, j == n - 1 ? 30 : 0);
		}
	}

	@Test
	public void frameThumbnailInstallsItsMasksAndOverlay() throws Exception {
		// Starts on the last frame so that the first thumbnail click changes the frame.
		start(photos(n), FRAMES[n - 1] - 1);
		assertOverlay(FRAMES[n - 1] - 1);
		ViewGroup gallery = view("Pipframe_gallery");
		// Opening the background gallery hides the frame gallery, and the frame button shows it
		// again.
		click(view("ChangeBackground_btn"));
		assertEquals(View.GONE, gallery.getVisibility());
		click(view("Pipframe_btn"));
		assertTrue(gallery.isShown());
		assertEquals(FRAMES[n - 1], gallery.getChildCount());
		for (int k = 0; k < FRAMES[n - 1]; k++) {
			Bitmap[] before = new Bitmap[n];
			for (int j = 0; j < n; j++) {
				before[j] = cell(j).getMaskBitmap();
			}
			// Clicks the thumbnail view inside entry k of the frame gallery.
			click(((ViewGroup) gallery.getChildAt(k)).getChildAt(0));
			assertOverlay(k);
			for (int j = 0; j < n; j++) {
				Bitmap mask = cell(j).getMaskBitmap();
				// Every click must install a new mask bitmap in every cell.
				assertNotSame("frame " + k + " cell " + j, before[j], mask);
				if (n == 1) {
					assertEquals(0, Color.alpha(mask.getPixel(8, 8)));
				}
				for (int i = 0; i < n; i++) {
					// Each mask is opaque on its own strip and transparent on all the others.
					assertEquals("frame " + k + " mask " + j + " strip " + i, i == j ? 255 : 0,
							Color.alpha(mask.getPixel(stripX(i), 160)));
				}
			}
		}
		Bitmap shown = render(view("mainframelayout"));
		for (int j = 0; j < n; j++) {
			assertColor(COLOR[j], shown.getPixel(stripX(j), 160));
		}
	}

	@Test
	public void gradientsAndAPickedPhotoReplaceTheBackground() throws Exception {
		start(photos(n), 0);
		click(view("ChangeBackground_btn"));
		ViewGroup gallery = view("BackgroundGallery");
		assertTrue(gallery.isShown());
		// Entry 0 picks a photo; entries 1 to 15 are gradients.
		assertEquals(16, gallery.getChildCount());
		for (int k = 1; k <= 15; k++) {
			click(((ViewGroup) gallery.getChildAt(k)).getChildAt(0));
			// sameAs compares pixels, so the background must be the gradient bitmap unchanged,
			// neither blurred nor cropped.
			assertTrue("gradient " + k, background().sameAs(BitmapFactory.decodeResource(
					editor.getResources(), id("gradiantbig" + k, "drawable"))));
		}
		click(((ViewGroup) gallery.getChildAt(0)).getChildAt(0));
		// Entry 0 starts MyImagePickerActivity for a result.
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(MyImagePickerActivity.class.getName(),
				request.intent.getComponent().getClassName());

		// The picker lists the device's images, newest first; the user taps the first one.
		TestSupport.MediaStoreRows.install();
		// The last argument is each row's date-added value, so new.png, added later, comes first.
		TestSupport.MediaStoreRows.add(TestSupport.photo(tmp.getRoot(), "old.png", 330, 330,
				Color.BLACK), 1000);
		TestSupport.MediaStoreRows.add(TestSupport.photo(tmp.getRoot(), "new.png", 500, 700,
				0xFF805020), 2000);
		Activity picker = Robolectric.buildActivity(MyImagePickerActivity.class, request.intent)
				.setup().get();
		TestSupport.settle();
		// The picker's content view is its grid, and child 0 is the newest image.
		TestSupport.tap(((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's press delay
		assertTrue(picker.isFinishing());
		ShadowToast.reset();
		// Hands the picker's result code and intent back to the editor as the reply to its
		// request.
		shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		TestSupport.settle();
		// 500x700 is 320x448 on screen, cropped to 320x320 and blurred.
		Bitmap picked = background();
		assertEquals(320, picked.getWidth());
		assertEquals(320, picked.getHeight());
		assertColor(0xFF805020, picked.getPixel(160, 160));
		assertEquals(1, ShadowToast.shownToastCount());

		// A text file passed back as the picked path must leave the background untouched and show
		// the not-supported toast.
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra("NewImagePath", textFile()));
		TestSupport.settle();
		assertEquals(notSupported(), ShadowToast.getTextOfLatestToast());
		assertSame(picked, background());
	}

	@Test
	public void mirrorFlipsTheFrameAndBack() throws Exception {
		start(photos(n), 0);
		View flipped = view("Inflatelayout");
		for (int press = 1; press <= 2; press++) {
			click(view("Mirror_btn"));
			// Mirroring flips the frame horizontally through scaleX, and a second press restores
			// it.
			assertEquals(press == 1 ? -1f : 1f, flipped.getScaleX(), 0f);
			Bitmap shown = render(view("mainframelayout"));
			for (int j = 0; j < n; j++) {
				// When flipped, strip j shows photo n - 1 - j.
				assertColor(COLOR[press == 1 ? n - 1 - j : j], shown.getPixel(stripX(j), 160));
			}
		}
	}

	@Test
	public void backRecyclesAndFinishes() throws Exception {
		start(photos(n), 0);
		Bitmap background = background();
		View decor = editor.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(editor.isFinishing());
		// Finishing must recycle the background bitmap the editor showed.
		assertTrue(background.isRecycled());
	}

	// ---- starting an editor and finding its views

	private ArrayList<String> photos(int count) throws Exception {
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Photo i takes SIZE[i] and COLOR[i], so count can be at most 5.
			paths.add(TestSupport.photo(tmp.getRoot(), "photo" + i + ".png", SIZE[i][0],
					SIZE[i][1], COLOR[i]));
		}
		return paths;
	}

	private String textFile() throws Exception {
		File file = tmp.newFile();
		try (FileWriter out = new FileWriter(file)) {
			// Text content, so decoding the file as an image fails.
			out.write("not an image");
		}
		return file.getPath();
	}

	@SuppressWarnings("unchecked")
	private void start(ArrayList<String> paths, int frame) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) EDITORS[n - 1];
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
				.putStringArrayListExtra("imagePathList", paths)
				.putExtra("positionOfImageInGrid", frame);
		// setup runs the activity through create, start and resume, so its views exist when the
		// test reads them.
		editor = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.settle();
	}

	private int id(String name, String type) {
		// getIdentifier returns 0 when no resource has that name; assertOverlay relies on this.
		return editor.getResources().getIdentifier(name, type, editor.getPackageName());
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(String name) {
		return (T) editor.findViewById(id(name, "id"));
	}

	private MaskFrameLayout cell(int j) {
		// For n = 3 and j = 0 this is three_maskedframelayout1.
		return view(WORD[n - 1] + "_maskedframelayout" + (j + 1));
	}

	private String notSupported() {
		return editor.getString(R.string.image_not_supported);
	}

	private Bitmap background() {
		return ((BitmapDrawable) ((ImageView) view("squareImageview")).getDrawable()).getBitmap();
	}

	/** x of the centre of strip j of n equal vertical strips across the 320 px frame. */
	private int stripX(int j) {
		// For n = 2 this gives 80 and 240; for n = 3 it gives 53, 160 and 266 after integer
		// division.
		return 320 * (2 * j + 1) / (2 * n);
	}

	// ---- real touches

	/** A tap at v's centre through its window, after scrolling its gallery to it. */
	private void click(View v) {
		int left = 0;
		// Adds up each ancestor's left offset until the nearest HorizontalScrollView, then scrolls
		// that view so v's branch starts at its left edge. A view outside any scroll view is
		// tapped where it is.
		for (View q = v; q.getParent() instanceof View; q = (View) q.getParent()) {
			if (q.getParent() instanceof HorizontalScrollView) {
				((View) q.getParent()).scrollTo(left, 0);
				break;
			}
			left += q.getLeft();
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		TestSupport.touch(v.getRootView(), MotionEvent.ACTION_DOWN, x, y);
		TestSupport.touch(v.getRootView(), MotionEvent.ACTION_UP, x, y);
		// Runs the posted click on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One event with a finger at each (x, y) pair, given in the collage's coordinates. */
	private void touch(int action, float... xy) {
		int[] at = new int[2];
		// Offsets the given points by the collage's position in the window.
		view("mainframelayout").getLocationInWindow(at);
		MotionEvent event = TestSupport.fingers(at[0], at[1], action, xy);
		editor.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	private void drag(float x, float y, float dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x, y + dy / 2);
		touch(MotionEvent.ACTION_MOVE, x, y + dy);
		touch(MotionEvent.ACTION_UP, x, y + dy);
	}

	// ---- pixels

	private static Bitmap render(View v) {
		// Draws v with its children into a new bitmap of v's size.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void assertColor(int expected, int actual) {
		// Requires an opaque pixel with each channel within 6 of the expected one, which leaves
		// room for scaling and filtering.
		assertTrue(String.format("expected %08x, got %08x", expected, actual),
				Color.alpha(actual) == 255
						&& Math.abs(Color.red(expected) - Color.red(actual)) <= 6
						&& Math.abs(Color.green(expected) - Color.green(actual)) <= 6
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= 6);
	}

	private void assertOverlay(int frame) {
		// For n = 1, frame 0 names pip1grid_1; for n = 3, frame 0 names pip3grid_1_1. A missing
		// drawable means the overlay is expected to be transparent.
		int pip = id(n == 1 ? "pip1grid_" + (frame + 1) : "pip" + n + "grid_" + (frame + 1) + "_1",
				"drawable");
		Bitmap expected = BitmapFactory.decodeResource(editor.getResources(),
				pip != 0 ? pip : id("transparent", "drawable"));
		// The overlay is the cell after the last photo cell, such as two_framelayout3 for n = 2.
		View overlay = view(WORD[n - 1] + "_framelayout" + (n + 1));
		assertTrue("overlay of frame " + frame,
				((BitmapDrawable) overlay.getBackground()).getBitmap().sameAs(expected));
	}

	/**
	 * Photo j, drawn in its cell where the mask is opaque, covers exactly its 320 px wide picture
	 * centred dy below the cell's centre, scaled by s and turned by deg (clockwise on screen).
	 */
	private void assertPose(int j, float dy, float s, float deg) {
		MaskFrameLayout cell = cell(j);
		// Uses the cell's width as both side length and row stride.
		int size = cell.getWidth();
		int[] shown = pixels(render(cell));
		int[] mask = pixels(cell.getMaskBitmap());
		float w = 320, h = SIZE[j][1] * 320f / SIZE[j][0];
		double cos = Math.cos(Math.toRadians(deg)), sin = Math.sin(Math.toRadians(deg));
		int inside = 0;
		for (int y = 2; y < size - 2; y += 3) {
			for (int x = 2; x < size - 2; x += 3) {
				// Samples only points whose four diagonal neighbours 2 px away are all opaque in
				// the mask. The AND of their ARGB values has alpha 255 only then, so mask edges
				// are skipped.
				if (Color.alpha(mask[(y - 2) * size + x - 2] & mask[(y + 2) * size + x + 2]
						& mask[(y - 2) * size + x + 2] & mask[(y + 2) * size + x - 2]) != 255) {
					continue;
				}
				// Maps the sample back into the picture. Its offset from the cell centre, minus
				// dy, is turned back by deg and divided by s, giving u and v from the picture's
				// top-left. For photo 0, h is 400 * 320 / 640 = 200.
				double px = x + 0.5 - size / 2, py = y + 0.5 - size / 2 - dy;
				double u = (px * cos + py * sin) / s + w / 2, v = (py * cos - px * sin) / s + h / 2;
				// Distance to the nearest picture side. Samples within 2 px of a side, on either
				// side of it, are skipped to allow for antialiasing.
				double edge = Math.min(Math.min(u, w - u), Math.min(v, h - v));
				int pixel = shown[y * size + x];
				if (edge > 2) {
					assertColor(COLOR[j], pixel);
					inside++;
				} else if (edge < -2) {
					assertEquals("photo " + j + " at " + x + "," + y, 0, Color.alpha(pixel));
				}
			}
		}
		// Requires at least 100 inside samples, so the check can't pass with the photo masked out.
		assertTrue(inside > 100);
	}

	private static int[] pixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}
}
