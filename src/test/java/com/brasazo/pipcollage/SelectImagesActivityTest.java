/*
 * Robolectric tests of the photo picker, reached as a user would: launcher, layout chooser, two
 * photos, frame 3. Before each test, solid-colour images are written into two folders and
 * registered as media store rows through TestSupport.MediaStoreRows, each with a value that orders
 * them by age; the paths of b and e are kept to check what the editor receives. The tests read the
 * album list, the strip of picked photos with its k/N label and the grid's pick marks, then the
 * hand-off to the two-photo editor. Native graphics lets the drawn thumbnails be checked by
 * colour.
 */
package com.brasazo.pipcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectImagesActivityTest {

	/**
	 * Opaque colours, equal to what the centre pixel of a solid-colour image reads back.
	 */
	private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Paths of the two photos the editor intent must carry, in pick order.
	 */
	private String b, e;

	/** Camera, newest first: b (red), e (blue), a (green); Shots: c; a still newer GIF in Camera. */
	@Before
	public void deviceImages() throws Exception {
		File root = tmp.getRoot();
		File camera = new File(root, "Camera");
		b = TestSupport.photo(camera, "b.png", 40, 30, RED);
		e = TestSupport.photo(camera, "e.png", 40, 30, BLUE);
		TestSupport.MediaStoreRows.install();
		// The second value orders rows: with b at 30, e at 25 and a at 10, Camera lists b, e, a.
		TestSupport.MediaStoreRows.add(b, 30);
		TestSupport.MediaStoreRows.add(e, 25);
		TestSupport.MediaStoreRows.add(TestSupport.photo(camera, "a.png", 40, 30, GREEN), 10);
		TestSupport.MediaStoreRows.add(TestSupport.photo(new File(root, "Shots"), "c.png", 40, 30, BLUE), 20);
		// d.gif is the newest row of all, so the expected red thumbnail and the count of 3 hold
		// only if GIFs are left out entirely.
		TestSupport.MediaStoreRows.add(TestSupport.photo(camera, "d.gif", 40, 30, GREEN), 40);
	}

	/** The picker for 2 photos and frame 3, reached from the launcher. */
	private static Activity openPicker() throws Exception {
		Activity grid = FirstActivityTest.openGridList();
		TestSupport.tap(grid.findViewById(R.id.gridCount2));
		// Preview child 3 of the two-photo list; the editor intent later carries this as
		// positionOfImageInGrid.
		MainActivityGridListTest.tapItem(((GridView) grid.findViewById(R.id.gridViewFrames)).getChildAt(3));
		Activity picker = Robolectric.buildActivity(SelectImagesActivity.class,
				shadowOf(grid).getNextStartedActivity()).setup().get();
		TestSupport.settle();
		return picker;
	}

	/** The centre colour of what an ImageView shows, once Glide has loaded it. */
	private static int shown(View image) throws Exception {
		// Up to 20 rounds of settling give Glide time to set a drawable.
		for (int i = 0; i < 20 && ((ImageView) image).getDrawable() == null; i++) {
			TestSupport.settle();
		}
		// The drawable is drawn at 10 by 10 and read at its centre, so with solid-colour images
		// the result is the image's colour at any scale.
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		Drawable d = ((ImageView) image).getDrawable();
		d.setBounds(0, 0, 10, 10);
		d.draw(new Canvas(bitmap));
		return bitmap.getPixel(5, 5);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Which of the grid's images are marked as picked. */
	private static List<Boolean> marks(GridView grid) {
		List<Boolean> marks = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// A picked image is recognised by its colour filter; an unpicked one has none.
			marks.add(((ImageView) grid.getChildAt(i)).getColorFilter() != null);
		}
		return marks;
	}

	/** Taps album row i and returns its image grid. */
	private static GridView openAlbum(Activity picker, int i) throws Exception {
		MainActivityGridListTest.tapItem(((ListView) picker.findViewById(R.id.listViewImageFolders)).getChildAt(i));
		TestSupport.settle();
		// Once the tap has been handled, the album's grid is the first child of the fragment
		// holder.
		return (GridView) ((ViewGroup) picker.findViewById(R.id.fragHolder)).getChildAt(0);
	}

	/** One row per folder, "Name(count)", GIFs left out, newest image as thumbnail. */
	@Test
	public void albumsListFoldersWithCounts() throws Exception {
		Activity picker = openPicker();
		ListView albums = picker.findViewById(R.id.listViewImageFolders);
		assertEquals(2, albums.getCount());
		assertEquals("Camera(3)", text(albums.getChildAt(0), R.id.textViewFolderName));
		assertEquals("Shots(1)", text(albums.getChildAt(1), R.id.textViewFolderName));
		// Red is b, the newest non-GIF image in Camera.
		assertEquals(RED, shown(albums.getChildAt(0).findViewById(R.id.imageViewThumbnail)));
	}

	/**
	 * Picks fill the strip and "k/N"; a pick past N replaces the last; close removes. The
	 * album grid marks just the picks.
	 */
	@Test
	public void picksFillStripReplaceLastAndClose() throws Exception {
		Activity picker = openPicker();
		ViewGroup strip = picker.findViewById(R.id.selected_photos_container);
		GridView camera = openAlbum(picker, 0);
		assertEquals(3, camera.getCount());
		// Camera's grid runs newest first: b red, e blue, a green.
		MainActivityGridListTest.tapItem(camera.getChildAt(0));
		assertEquals("1/2", text(picker.getWindow().getDecorView(), R.id.tvImageCount));
		assertTrue(strip.isShown());
		MainActivityGridListTest.tapItem(camera.getChildAt(1));
		assertEquals("2/2", text(picker.getWindow().getDecorView(), R.id.tvImageCount));
		assertEquals(RED, shown(strip.getChildAt(0).findViewById(R.id.selected_photo)));
		assertEquals(BLUE, shown(strip.getChildAt(1).findViewById(R.id.selected_photo)));
		assertEquals(Arrays.asList(true, true, false), marks(camera));

		// A third pick with the strip full replaces the last pick, e, with a: the count stays 2/2,
		// the strip keeps two entries and the mark moves from e to a.
		MainActivityGridListTest.tapItem(camera.getChildAt(2));
		assertEquals("2/2", text(picker.getWindow().getDecorView(), R.id.tvImageCount));
		assertEquals(2, strip.getChildCount());
		assertEquals(GREEN, shown(strip.getChildAt(1).findViewById(R.id.selected_photo)));
		assertEquals(Arrays.asList(true, false, true), marks(camera));

		// Closing the second strip entry drops a, its mark, and one from the count.
		TestSupport.tap(strip.getChildAt(1).findViewById(R.id.iv_close));
		assertEquals("1/2", text(picker.getWindow().getDecorView(), R.id.tvImageCount));
		assertEquals(1, strip.getChildCount());
		assertEquals(RED, shown(strip.getChildAt(0).findViewById(R.id.selected_photo)));
		assertEquals(Arrays.asList(true, false, false), marks(camera));
	}

	/** Tick and Done need exactly N picks, then open the N-photo editor; back goes up. */
	@Test
	public void tickOrDoneWithNPicksOpenEditorAndBackGoesUp() throws Exception {
		Activity picker = openPicker();
		View bar = picker.getActionBar().getCustomView();
		GridView camera = openAlbum(picker, 0);
		MainActivityGridListTest.tapItem(camera.getChildAt(0));
		for (View go : new View[] { bar.findViewById(R.id.buttonTick), picker.findViewById(R.id.doneLayout) }) {
			// Toasts are cleared so each button's own toast is checked.
			ShadowToast.reset();
			TestSupport.tap(go);
			// With one pick of two, both buttons toast and start nothing.
			assertEquals("Please select 2 images", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(picker).getNextStartedActivity());
		}
		MainActivityGridListTest.tapItem(camera.getChildAt(1));
		for (View go : new View[] { bar.findViewById(R.id.buttonTick), picker.findViewById(R.id.doneLayout) }) {
			TestSupport.tap(go);
			Intent editor = shadowOf(picker).getNextStartedActivity();
			assertEquals(EditorActivity_2Grid.class.getName(), editor.getComponent().getClassName());
			// Paths arrive in pick order; positionOfImageInGrid is the frame tapped in the
			// chooser.
			assertEquals(Arrays.asList(b, e), editor.getStringArrayListExtra("imagePathList"));
			assertEquals(3, editor.getIntExtra("positionOfImageInGrid", -1));
		}
		// The back button in the custom action bar starts the chooser again.
		TestSupport.tap(bar.findViewById(R.id.imgButtonBack));
		Intent up = shadowOf(picker).getNextStartedActivity();
		assertEquals(MainActivityGridList.class.getName(), up.getComponent().getClassName());
	}
}
