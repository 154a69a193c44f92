/*
 * Runs each test once for each of the five editors, passing the photo count and editor class to
 * the constructor. start writes that many solid PHOTO-coloured PNGs and opens the editor on them.
 * The static helpers below send real touch sequences to view centres, which centreIn works out
 * through translations and rotations. They also read ClipArts back from the main frame, and
 * StickerTextRulesTest shares them. The save tests wait for background writing with
 * TestSupport.settle and inspect the PNGs in the "PIP Collage" folder.
 */
package com.brasazo.pipcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.brasazo.pipcollage.fragments.StickerFragment;
import com.photo.sharekit.Photoshare;
import com.veldevia.multitouch.ClipArt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Stickers, text, and save and share in each of the five editors. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTextSaveTest {

	/**
	 * Colour of every input photo. Counting it in a saved PNG shows that the photos were drawn
	 * into the collage.
	 */
	static final int PHOTO = 0xFF7744AA;

	/**
	 * The name pattern "{0}G" labels the runs 1G to 5G.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}G")
	public static Collection<Object[]> editors() {
		// Each row is (photo count, editor class), in the constructor's parameter order.
		return Arrays.asList(new Object[][] { { 1, EditorActivity_1Grid.class },
				{ 2, EditorActivity_2Grid.class }, { 3, EditorActivity_3Grid.class },
				{ 4, EditorActivity_4Grid.class }, { 5, EditorActivity_5Grid.class } });
	}

	private final int photos;
	private final Class<? extends Activity> editorClass;

	public StickerTextSaveTest(int photos, Class<? extends Activity> editorClass) {
		this.photos = photos;
		this.editorClass = editorClass;
	}

	@Before
	public void clearTextStatics() {
		TestSupport.clearTextStatics();
	}

	@Test
	public void stickerIsAddedMovedTurnedResizedHiddenAndDeleted() throws Exception {
		Activity ed = start(editorClass, photos);
		FrameLayout main = ed.findViewById(R.id.mainframelayout);
		click(ed.findViewById(R.id.Sticker_btn));
		// Tapping the sticker button must put a StickerFragment in its holder. Picking a sticker
		// must remove it again, as checked below.
		assertTrue(ed.getFragmentManager().findFragmentById(R.id.stickerFragmentHolder) instanceof StickerFragment);
		click(ed.findViewById(R.id.stickerGroup2));
		click(((GridView) ed.findViewById(R.id.stickerGridView)).getChildAt(1));
		assertNull(ed.getFragmentManager().findFragmentById(R.id.stickerFragmentHolder));
		List<ClipArt> arts = clipArts(main);
		assertEquals(1, arts.size());
		ClipArt ca = arts.get(0);
		// Child 1 of the second group is doodle02, since drawable numbers are 1-based.
		assertTrue(bitmapOf(ca).sameAs(BitmapFactory.decodeResource(ed.getResources(), R.drawable.doodle02)));

		View image = part(ca, com.veldevia.multitouch.R.id.image);
		drag(image, 30, 20);
		// The test expects a ClipArt to be placed at (0, 0), so the drag alone sets its position.
		assertEquals(30f, ca.getX(), 0.01f);
		assertEquals(20f, ca.getY(), 0.01f);

		int width = image.getWidth();
		drag(part(ca, com.veldevia.multitouch.R.id.sacle), 40, 0);
		// Dragging the scale handle 40 px to the right must widen the image by exactly 40, and the
		// test expects the image to stay square.
		assertEquals(width + 40, image.getWidth());
		assertEquals(image.getWidth(), image.getHeight());

		// The rotate handle sits at -45 degrees from the centre: a drag to +45 degrees is a quarter turn.
		float[] c = centre(ca);
		float[] r = centre(part(ca, com.veldevia.multitouch.R.id.rotate));
		// Turns the vector from centre to handle by +90 degrees in screen coordinates, where (dx,
		// dy) becomes (-dy, dx). For c = (100, 100) and r = (80, 80), the target is (120, 80).
		dragTo(ca.getRootView(), r, new float[] { c[0] + (c[1] - r[1]), c[1] + (r[0] - c[0]) });
		assertEquals(90f, ca.getRotation(), 1f);

		// Tapping another toolbar button must hide the handles. A tap on the image must then bring
		// them back.
		click(ed.findViewById(R.id.Pipframe_btn));
		assertHandles(ca, false);
		dragTo(ca.getRootView(), centre(image), centre(image));
		assertHandles(ca, true);
		float[] d = centre(part(ca, com.veldevia.multitouch.R.id.del));
		// A tap, with no move, on the delete handle must remove the ClipArt from the frame.
		dragTo(ca.getRootView(), d, d);
		assertEquals(0, clipArts(main).size());
	}

	@Test
	public void styledTextIsAddedAsClipArt() throws Exception {
		Activity ed = start(editorClass, photos);
		FrameLayout main = ed.findViewById(R.id.mainframelayout);
		click(ed.findViewById(R.id.Text_btn));
		IntentForResult started = shadowOf(ed).getNextStartedActivityForResult();
		assertEquals(TextActivity.class.getName(), started.intent.getComponent().getClassName());
		// Request code 1 is the one the editor uses for the text screen.
		assertEquals(1, started.requestCode);
		Activity ta = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();

		Gallery fonts = ta.findViewById(R.id.font_style_ga);
		int fontPos = fonts.getSelectedItemPosition();
		// Tapping the already selected font and size applies them, so the expected values follow
		// the Gallery's starting positions.
		click(fonts.getSelectedView());
		click(ta.findViewById(R.id.font_size_but));
		Gallery sizes = ta.findViewById(R.id.font_size_ga);
		// Same rule as in StickerTextRulesTest: size = 22 + 4 * position.
		int sizePx = 22 + 4 * sizes.getSelectedItemPosition();
		click(sizes.getSelectedView());
		click(ta.findViewById(R.id.font_color_but));
		// The dialog's positive button must apply 0xFF00FF00, as asserted next.
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(0xFF00FF00, ((EditText) ta.findViewById(R.id.text_edt)).getCurrentTextColor());

		((EditText) ta.findViewById(R.id.text_edt)).setText("Hi");
		click(ta.findViewById(R.id.text_done_but));
		assertTrue(ta.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ta).getResultCode());
		shadowOf(ed).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(ta).getResultIntent());
		settle();

		List<ClipArt> arts = clipArts(main);
		assertEquals(1, arts.size());
		Bitmap text = bitmapOf(arts.get(0));
		Paint paint = new Paint();
		// The size is set in raw px, so the test expects the text bitmap to be drawn at sizePx
		// pixels with no density scaling.
		paint.setTextSize(sizePx);
		paint.setTypeface(Typeface.createFromAsset(ta.getAssets(), FONTS[fontPos]));
		// Expects the bitmap width to be the measured width rounded half up. For example, 41.3
		// gives 41 and 41.6 gives 42.
		assertEquals((int) (paint.measureText("Hi") + 0.5f), text.getWidth());
		// Only exact green pixels count, so this shows the text was drawn in the chosen colour.
		// Anti-aliased edges are not counted.
		assertTrue(count(text, 0xFF00FF00) > 20);
	}

	@Test
	public void saveWritesCollageWithoutHandlesAndOpensShareKit() throws Exception {
		Activity ed = start(editorClass, photos);
		FrameLayout main = ed.findViewById(R.id.mainframelayout);
		click(ed.findViewById(R.id.Sticker_btn));
		// Without a tab tap, child 0 of the group the panel opens on is picked.
		click(((GridView) ed.findViewById(R.id.stickerGridView)).getChildAt(0));
		ClipArt ca = clipArts(main).get(0);
		int[] handles = { com.veldevia.multitouch.R.id.del, com.veldevia.multitouch.R.id.rotate,
				com.veldevia.multitouch.R.id.sacle };
		assertHandles(ca, true);

		File dir = new File(Environment.getExternalStorageDirectory(), "PIP Collage");
		// SystemClock starts near 0 here, while on a device elapsedRealtime is long past 10 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		click(ed.findViewById(R.id.save));
		IntentForResult share = waitForShareKit(ed);
		// Exactly one PNG must be written for one save.
		File[] saved = pngs(dir);
		assertEquals(1, saved.length);
		Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(main.getWidth(), png.getWidth());
		assertEquals(main.getHeight(), png.getHeight());
		// The photo colour must cover more than a third of the image. For a 320 x 320 frame that
		// is more than 34133 pixels.
		assertTrue(count(png, PHOTO) > png.getWidth() * png.getHeight() / 3);
		// For each handle, the saved pixel under its centre must differ from the icon's own centre
		// pixel, which shows the handles were hidden while the collage was drawn.
		for (int id : handles) {
			ImageView h = part(ca, id);
			Bitmap icon = ((BitmapDrawable) h.getDrawable()).getBitmap();
			int colour = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
			float[] at = centreIn(h, main);
			assertNotEquals(colour, png.getPixel((int) at[0], (int) at[1]));
		}

		Uri uri = Uri.fromFile(saved[0]);
		assertEquals(Photoshare.class.getName(), share.intent.getComponent().getClassName());
		// Request code 3 is the one the editor uses for the share kit. The file's Uri is passed as
		// the intent data.
		assertEquals(3, share.requestCode);
		assertEquals(uri, share.intent.getData());
		assertTrue(share.intent.hasExtra("NativeAdId"));
		Activity kit = Robolectric.buildActivity(Photoshare.class, share.intent).setup().get();
		// The Share button is found by its text, because the test looks it up in the kit's view
		// tree rather than by id.
		click(button(kit.getWindow().getDecorView(), "Share"));
		Intent chooser = shadowOf(kit).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Empties the editor's list of started activities, so the null checks below see only
		// starts made after this point.
		while (shadowOf(ed).getNextStartedActivityForResult() != null) {
			// Robolectric records the kit's chooser for the editor too: drop it
		}

		// With fewer than five photos, the test expects a second save to write nothing and start
		// nothing while the kit's result is still pending. With five photos this check is skipped.
		if (photos < 5) {
			click(ed.findViewById(R.id.save));
			TestSupport.settle();
			assertEquals(1, pngs(dir).length);
			assertNull(shadowOf(ed).getNextStartedActivityForResult());
		}
		// Once a cancelled result comes back from the kit, a new save must write a second PNG and
		// open the kit again.
		shadowOf(ed).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
		click(ed.findViewById(R.id.save));
		assertNotNull(waitForShareKit(ed));
		assertEquals(2, pngs(dir).length);
	}

	/** Save rules: the collage is drawn on the UI thread; a failed write shares nothing and says so. */
	@Test
	public void saveDrawsOnUiThreadAndReportsFailedWrite() throws Exception {
		Activity ed = start(editorClass, photos);
		Set<Thread> drawnOn = ConcurrentHashMap.newKeySet();
		FrameLayout main = ed.findViewById(R.id.mainframelayout);
		// An extra 10 x 10 child records the thread each draw of the frame runs on.
		main.addView(new View(ed) {
			@Override
			protected void onDraw(Canvas canvas) {
				drawnOn.add(Thread.currentThread());
			}
		}, new FrameLayout.LayoutParams(10, 10));
		File dir = new File(Environment.getExternalStorageDirectory(), "PIP Collage");
		dir.getParentFile().mkdirs();
		assertTrue(dir.createNewFile()); // a file where the folder goes: nothing can be written
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		click(ed.findViewById(R.id.save));
		TestSupport.settle();
		// The only thread allowed is the main looper's, so a draw made on the save's background
		// thread would fail here.
		assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), drawnOn);
		assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
		// A failed write must show the toast and start no share kit.
		assertNull(shadowOf(ed).getNextStartedActivityForResult());
	}

	// ---- shared helpers (also used by StickerTextRulesTest) ----

	static final String[] FONTS = { "Creator_Campotype_smcp.otf", "Gangnam.ttf", "GREEB___.ttf",
			"Calcula.ttf", "Little Snorlax.ttf", "Miss Smarty Pants Skinny.ttf", "Miss Smarty Pants.ttf",
			"POSTOFFICE.ttf", "riesling.ttf", "beacon.ttf" };

	static Activity start(Class<? extends Activity> editor, int n) throws Exception {
		// Input photos go in the app's cache folder as p0.png, p1.png and so on, each 640 x 640 in
		// PHOTO.
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			paths.add(TestSupport.photo(dir, "p" + i + ".png", 640, 640, PHOTO));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor);
		intent.putStringArrayListExtra("imagePathList", paths);
		// The editor receives the paths under "imagePathList" and grid position 0.
		intent.putExtra("positionOfImageInGrid", 0);
		Activity ed = Robolectric.buildActivity(editor, intent).setup().get();
		// The first settle waits for background loading. The second advances the clock for delayed
		// posts.
		TestSupport.settle();
		settle();
		return ed;
	}

	/** Runs what is due on the main looper, including short delays such as list item clicks. */
	static void settle() {
		// Robolectric's main looper is paused, so delayed work runs only when the clock is
		// advanced. This moves it on by 300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** A tap on v's centre, sent through its window (like TestSupport.tap, but without sleeping). */
	static void click(View v) {
		// Fails here on a null view, before centre would dereference it.
		assertNotNull(v);
		float[] c = centre(v);
		dragTo(v.getRootView(), c, c);
	}

	/** A finger down on v's centre, moved by (dx, dy), and lifted. */
	static void drag(View v, float dx, float dy) {
		float[] from = centre(v);
		dragTo(v.getRootView(), from, new float[] { from[0] + dx, from[1] + dy });
	}

	static void dragTo(View root, float[] from, float[] to) {
		TestSupport.touch(root, MotionEvent.ACTION_DOWN, from[0], from[1]);
		// A MOVE is sent only when the points differ, so a tap is just DOWN then UP.
		if (from[0] != to[0] || from[1] != to[1]) {
			TestSupport.touch(root, MotionEvent.ACTION_MOVE, to[0], to[1]);
		}
		TestSupport.touch(root, MotionEvent.ACTION_UP, to[0], to[1]);
		// Runs what the UP posted, such as click handlers, before the caller checks anything.
		settle();
	}

	static float[] centre(View v) {
		return centreIn(v, v.getRootView());
	}

	/** v's centre in ancestor's coordinates, through translations and rotations. */
	static float[] centreIn(View v, View ancestor) {
		// The point starts at v's own centre, in v's local coordinates.
		float[] p = { v.getWidth() / 2f, v.getHeight() / 2f };
		View c = v;
		while (c != ancestor) {
			// The view's matrix applies its translation, scale and rotation about its pivot. For
			// example, a ClipArt with translationX 30 moves the point 30 px right.
			c.getMatrix().mapPoints(p);
			p[0] += c.getLeft();
			p[1] += c.getTop();
			ViewParent parent = c.getParent();
			c = (View) parent;
			// A parent's scroll shifts its children the other way, so the scroll is subtracted.
			p[0] -= c.getScrollX();
			p[1] -= c.getScrollY();
		}
		return p;
	}

	/**
	 * The type parameter lets the caller pick the cast. A view of another type fails with
	 * ClassCastException at the call site, and an id that is not found gives null.
	 */
	static <T extends View> T part(ClipArt ca, int id) {
		return ca.findViewById(id);
	}

	/**
	 * Looks only at direct children, in child order, so the first ClipArt added is normally at
	 * index 0.
	 */
	static List<ClipArt> clipArts(ViewGroup main) {
		List<ClipArt> arts = new ArrayList<>();
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof ClipArt) {
				arts.add((ClipArt) main.getChildAt(i));
			}
		}
		return arts;
	}

	static Bitmap bitmapOf(ClipArt ca) {
		// Assumes the image view holds a BitmapDrawable. Any other drawable fails the cast.
		return ((BitmapDrawable) ((ImageView) part(ca, com.veldevia.multitouch.R.id.image)).getDrawable())
				.getBitmap();
	}

	static void assertHandles(ClipArt ca, boolean shown) {
		// Handles count as shown when the image has a background and all three handle views are
		// visible.
		assertEquals(shown, part(ca, com.veldevia.multitouch.R.id.image).getBackground() != null);
		for (int id : new int[] { com.veldevia.multitouch.R.id.del, com.veldevia.multitouch.R.id.rotate,
				com.veldevia.multitouch.R.id.sacle }) {
			assertEquals(shown, part(ca, id).getVisibility() == View.VISIBLE);
		}
	}

	static int count(Bitmap b, int colour) {
		// Matches on the exact ARGB value, so any blending or anti-aliasing makes a pixel not
		// count.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		int n = 0;
		for (int p : px) {
			if (p == colour) {
				n++;
			}
		}
		return n;
	}

	static Button button(View v, String text) {
		// contentEquals lets a CharSequence label, such as a spanned one, match the plain string.
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
			return (Button) v;
		}
		// Searches depth first and returns the first match in child order, or null when no button
		// has that text.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	static File[] pngs(File dir) {
		File[] files = dir.listFiles((d, name) -> name.endsWith(".png"));
		// listFiles gives null when the folder is missing or is a file, so this returns an empty
		// array and the length checks still work.
		return files == null ? new File[0] : files;
	}

	/** Waits for the save's AsyncTask to write the file and start the share kit. */
	static IntentForResult waitForShareKit(Activity ed) throws InterruptedException {
		// Each TestSupport.settle runs at least 40 rounds of 10 ms, so 100 tries allow more than
		// 40 s. peek leaves the entry in place, and the get below removes it.
		for (int i = 0; i < 100 && shadowOf(ed).peekNextStartedActivityForResult() == null; i++) {
			TestSupport.settle();
		}
		return shadowOf(ed).getNextStartedActivityForResult();
	}
}
