/*
 * Drives the sticker panel and TextActivity under Robolectric with native graphics, so bitmaps and
 * text sizes are real. It checks the sticker tab contents, the size and shrink limit of a text
 * ClipArt, and the text screen's checks and choices. Every touch goes through the window using the
 * shared helpers of StickerTextSaveTest (start, click, drag, settle), and ClipArts are read back
 * as children of the main frame. TextActivity keeps its choices in statics, so each test first
 * resets them.
 */
package com.brasazo.pipcollage;

import static com.brasazo.pipcollage.StickerTextSaveTest.bitmapOf;
import static com.brasazo.pipcollage.StickerTextSaveTest.click;
import static com.brasazo.pipcollage.StickerTextSaveTest.clipArts;
import static com.brasazo.pipcollage.StickerTextSaveTest.drag;
import static com.brasazo.pipcollage.StickerTextSaveTest.part;
import static com.brasazo.pipcollage.StickerTextSaveTest.settle;
import static com.brasazo.pipcollage.StickerTextSaveTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.veldevia.multitouch.ClipArt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rules that stickers and text rest on: the sticker groups, ClipArt sizing and TextActivity's choices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTextRulesTest {

	/**
	 * Runs before each test so that a size, colour or font left by an earlier test cannot satisfy
	 * this test's assertions.
	 */
	@Before
	public void clearTextStatics() {
		TestSupport.clearTextStatics();
	}

	@Test
	public void eachStickerTabShowsAndPicksItsOwnGroup() throws Exception {
		String[] groups = { "birthday", "doodle", "emotion", "love", "text_sticker", "wedding" };
		// Expected sticker count of each group, in the same order as groups, tabs and markers.
		int[] sizes = { 16, 22, 22, 18, 22, 22 };
		int[] tabs = { R.id.stickerGroup1, R.id.stickerGroup2, R.id.stickerGroup3, R.id.stickerGroup4,
				R.id.stickerGroup5, R.id.stickerGroup6 };
		int[] markers = { R.id.markerGroup1, R.id.markerGroup2, R.id.markerGroup3, R.id.markerGroup4,
				R.id.markerGroup5, R.id.markerGroup6 };
		Activity ed = start(EditorActivity_1Grid.class, 1);
		// Each pass adds one sticker, so the pass for tab k adds the ClipArt at index 5 - k. For
		// example, k = 5 adds index 0 and k = 0 adds index 5.
		for (int k = 5; k >= 0; k--) {
			click(ed.findViewById(R.id.Sticker_btn));
			// Each time the panel is reopened, the test expects it to show the first group
			// (birthday) with only the first marker visible, whatever tab was used before.
			assertGroup(ed, groups[0], sizes[0], markers, 0);
			click(ed.findViewById(tabs[k]));
			assertGroup(ed, groups[k], sizes[k], markers, k);
			// Grid children are 0-based while drawable names are 1-based, so child k + 1 is
			// sticker number k + 2. For k = 5 that is wedding07.
			click(((GridView) ed.findViewById(R.id.stickerGridView)).getChildAt(k + 1));
			int picked = drawable(ed, groups[k], k + 2);
			ClipArt added = clipArts(ed.findViewById(R.id.mainframelayout)).get(5 - k);
			assertTrue(groups[k], bitmapOf(added).sameAs(BitmapFactory.decodeResource(ed.getResources(), picked)));
		}
	}

	@Test
	public void wideTextIsHalfScreenWideAndShrinksNoSmallerThanAHandle() throws Exception {
		Activity ed = start(EditorActivity_1Grid.class, 1);
		click(ed.findViewById(R.id.Text_btn));
		// Robolectric records the started intent but does not run it, so the test builds
		// TextActivity from that intent and hands its result back with receiveResult.
		Intent text = shadowOf(ed).getNextStartedActivityForResult().intent;
		Activity ta = Robolectric.buildActivity(TextActivity.class, text).setup().get();
		((EditText) ta.findViewById(R.id.text_edt)).setText("Collage");
		click(ta.findViewById(R.id.text_done_but));
		shadowOf(ed).receiveResult(text, Activity.RESULT_OK, shadowOf(ta).getResultIntent());
		settle();

		ClipArt ca = clipArts(ed.findViewById(R.id.mainframelayout)).get(0);
		View image = part(ca, com.veldevia.multitouch.R.id.image);
		View sacle = part(ca, com.veldevia.multitouch.R.id.sacle);
		int w = bitmapOf(ca).getWidth();
		int h = bitmapOf(ca).getHeight();
		// The text bitmap must be wider than 160 px; otherwise the 160 below would not be a width
		// limit.
		assertTrue(w > 160);
		assertEquals(160, image.getWidth());
		// The expected height uses integer division. For w = 320 and h = 80 it is 80 * 160 / 320 =
		// 40.
		assertEquals(h * 160 / w, image.getHeight());
		// The drag goes far past the handle, so the image stops at its minimum width, which the
		// test expects to equal the scale handle's width.
		drag(sacle, -300, 0);
		assertEquals(sacle.getWidth(), image.getWidth());
		// The ratio is taken from the rounded first height, not from h / w. With the numbers above
		// it is 40 / 160 = 0.25, so a 48 px handle gives a height of 12.
		assertEquals((int) (sacle.getWidth() * ((float) (h * 160 / w) / 160)), image.getHeight());
	}

	@Test
	public void textScreenRefusesEmptyTextAndAppliesEveryFontSizeAndCancelledColour() throws Exception {
		Activity ta = Robolectric.buildActivity(TextActivity.class).setup().get();
		EditText edit = ta.findViewById(R.id.text_edt);
		assertEquals(Color.WHITE, edit.getCurrentTextColor());
		// Both the empty and the blank string must be refused, so the check has to ignore spaces.
		for (String empty : new String[] { "", "   " }) {
			edit.setText(empty);
			click(ta.findViewById(R.id.text_done_but));
			assertEquals("Please Enter Some Message", ShadowToast.getTextOfLatestToast());
			assertFalse(ta.isFinishing());
		}

		Gallery fonts = ta.findViewById(R.id.font_style_ga);
		for (int p = 0; p < StickerTextSaveTest.FONTS.length; p++) {
			fonts.setSelection(p);
			// The Gallery lays out its selected child only after the looper runs, and a click
			// needs that child's position.
			settle();
			click(fonts.getSelectedView());
			// Typeface caches asset fonts by path, so the tapped font is the very object of its file.
			assertSame(StickerTextSaveTest.FONTS[p], Typeface.createFromAsset(ta.getAssets(), StickerTextSaveTest.FONTS[p]), edit.getTypeface());
		}

		click(ta.findViewById(R.id.font_size_but));
		Gallery sizes = ta.findViewById(R.id.font_size_ga);
		// The test expects the size panel to hide the font style row.
		assertEquals(View.GONE, ta.findViewById(R.id.fint_style_lay).getVisibility());
		for (int q = 0; q < 20; q++) {
			sizes.setSelection(q);
			settle();
			click(sizes.getSelectedView());
			// Size positions step by 4 from 22. For example, q = 3 gives 34.
			assertEquals(22 + 4 * q, TextActivity.textsize, 0f);
			// The text size is in sp, so getTextSize returns pixels scaled by scaledDensity. At a
			// scaledDensity of 1, q = 3 gives 34 px.
			assertEquals((22 + 4 * q) * ta.getResources().getDisplayMetrics().scaledDensity, edit.getTextSize(), 0.01f);
		}

		click(ta.findViewById(R.id.font_color_but));
		// Cancelling the colour dialog must leave white in both the EditText and the static.
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(Color.WHITE, edit.getCurrentTextColor());
		assertEquals(Color.WHITE, TextActivity.textcolor);
	}

	/**
	 * Checks that the grid adapter holds size items, that item i is the drawable group + two-digit
	 * (i + 1), and that only the marker at index shown is visible.
	 */
	private static void assertGroup(Activity ed, String group, int size, int[] markers, int shown) {
		ListAdapter adapter = ((GridView) ed.findViewById(R.id.stickerGridView)).getAdapter();
		assertEquals(group, size, adapter.getCount());
		for (int i = 0; i < size; i++) {
			assertEquals(group, drawable(ed, group, i + 1), adapter.getItem(i));
		}
		for (int m = 0; m < markers.length; m++) {
			// The message group + m names the marker that failed.
			assertEquals(group + m, m == shown, ed.findViewById(markers[m]).getVisibility() == View.VISIBLE);
		}
	}

	/**
	 * Builds a name such as love03 from "%s%02d" and looks up its id. getIdentifier returns 0 when
	 * there is no such drawable, so a missing sticker fails the comparison.
	 */
	private static int drawable(Activity ed, String group, int number) {
		return ed.getResources().getIdentifier(String.format("%s%02d", group, number), "drawable",
				ed.getPackageName());
	}
}
