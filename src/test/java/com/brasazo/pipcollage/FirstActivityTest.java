/*
 * Robolectric tests for the launcher screen, FA, and two shared entry points. launch starts
 * whatever activity the manifest names as launcher, and openGridList taps its start button and
 * builds the layout chooser from the intent FA recorded; the other test classes reach the chooser
 * and the picker this way. Started activities are not run: each test reads the recorded intents
 * through shadowOf and checks finishing state. Promotion rows are files in a temporary folder
 * whose path is handed over in the parse.dir system property, and the After method clears that
 * property so no later test reads a folder that no longer exists.
 */
package com.brasazo.pipcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Starts the manifest's launcher activity, as the launcher does. */
	@SuppressWarnings("unchecked")
	static Activity launch() throws Exception {
		// The class is looked up from the package's launch intent rather than named, so the test
		// follows whichever activity the manifest marks as launcher.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brasazo.pipcollage");
		Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class
				.forName(launcher.getComponent().getClassName());
		// setup drives the activity through create, start and resume and makes it visible, so taps
		// work straight away.
		return Robolectric.buildActivity(launcherClass, launcher).setup().get();
	}

	/** FA, its start button tapped, and the layout chooser built from the intent it started. */
	static Activity openGridList() throws Exception {
		Activity first = launch();
		TestSupport.tap(first.findViewById(R.id.btnStart));
		// getNextStartedActivity removes the intent it returns; building from it hands the chooser
		// the same extras FA put in.
		Activity grid = Robolectric.buildActivity(MainActivityGridList.class,
				shadowOf(first).getNextStartedActivity()).setup().get();
		TestSupport.settle();
		return grid;
	}

	@After
	public void clearParse() {
		System.clearProperty("parse.dir");
	}

	@Test
	public void startScreenComesUp() throws Exception {
		Activity activity = launch();
		View start = activity.findViewById(R.id.btnStart);
		// isShown is true only when the view and every ancestor are visible and attached to a
		// window.
		assertTrue(start.isShown());
		System.out.println("Start screen up: " + activity.getClass().getSimpleName());
	}

	/** The start button and the rest of the gallery block each open the layout chooser. */
	@Test
	public void startAndGalleryOpenLayoutChooser() throws Exception {
		Activity activity = launch();
		ViewGroup gallery = activity.findViewById(R.id.layoutGallery);
		// Child 1 of the gallery block is tapped as well as the start button; both must lead to
		// the same chooser.
		for (View target : new View[] { activity.findViewById(R.id.btnStart), gallery.getChildAt(1) }) {
			TestSupport.tap(target);
			// Each call takes the oldest recorded intent off the queue, so every iteration sees
			// only its own tap's result.
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(MainActivityGridList.class.getName(), next.getComponent().getClassName());
		}
	}

	/** Back asks first; "No" finishes; "Yes" opens the store search, or toasts offline. */
	@Test
	public void backAsksToLeaveNoFinishesYesOpensStoreOrToastsOffline() throws Exception {
		Activity activity = launch();
		Dialog dialog = pressBack(activity);
		assertTrue(dialog.isShowing());
		// Back alone does not leave: the activity keeps running until the dialog is answered.
		assertFalse(activity.isFinishing());
		TestSupport.tap(dialogButton(dialog, "No"));
		assertTrue(activity.isFinishing());
		// "No" finishes without starting anything.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Each branch gets a fresh launch, since the previous activity is finishing.
		activity = launch();
		TestSupport.tap(dialogButton(pressBack(activity), "Yes"));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pub:Sample Publisher", store.getDataString());
		// Opening the store also finishes the screen.
		assertTrue(activity.isFinishing());

		activity = launch();
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network the manager reports is replaced by a disconnected one, so the activity
		// finds no connection.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true,
					NetworkInfo.State.DISCONNECTED));
		}
		TestSupport.tap(dialogButton(pressBack(activity), "Yes"));
		assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
		// Offline, "Yes" starts nothing but still finishes.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	/** Promoted rows show name and icon in order, and a tapped row opens its url. */
	@Test
	public void promotedAppsShowAndOpenTheirUrl() throws Exception {
		File promote = promoteFolder();
		// The icons have different widths, 8 and 10, so each slot's icon shows which row it came
		// from.
		row(promote, "1", "Alpha", "http://a.example/1", 8, 6);
		row(promote, "2", "Beta", "http://b.example/2", 10, 4);
		Activity activity = launch();
		TestSupport.settle();
		// The promotion block is visible once rows are present.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pro_main).getVisibility());
		assertSlot(activity, R.id.first_itemName, R.id.first_itemImage, "Alpha", 8);
		assertSlot(activity, R.id.second_itemName, R.id.second_itemImage, "Beta", 10);
		TestSupport.tap(activity.findViewById(R.id.second_item));
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://b.example/2", open.getDataString());
	}

	/**
	 * Promotion limits: a row whose icon can't be read, or that names none, takes no slot; rows
	 * past six are left.
	 */
	@Test
	public void promotionSkipsRowsWithoutIconAndStopsAtSix() throws Exception {
		File promote = promoteFolder();
		// Eight rows with 5 by 5 icons, except row 2, which names an icon that is never written.
		for (int i = 1; i <= 8; i++) {
			row(promote, "" + i, "App" + i, "http://x.example/" + i, i == 2 ? 0 : 5, 5);
		}
		// A row with a name and url but no image entry.
		try (FileWriter out = new FileWriter(new File(promote, "10.properties"))) {
			out.write("name=NoImage\nurl=http://x.example/0\n");
		}
		Activity activity = launch();
		TestSupport.settle();
		// Row 2 takes no slot, so slot two shows App3; rows 1 and 3 to 7 fill the six slots, and
		// row 8 and the imageless row are left out.
		assertSlot(activity, R.id.second_itemName, R.id.second_itemImage, "App3", 5);
		assertSlot(activity, R.id.sixth_itemName, R.id.sixth_itemImage, "App7", 5);
		TestSupport.tap(activity.findViewById(R.id.sixth_item));
		assertEquals("http://x.example/7", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/** Promotion taps: an unfilled slot, or a url that no app opens, opens nothing and keeps FA up. */
	@Test
	public void promotionSlotsThatCannotOpenDoNothing() throws Exception {
		// One filled slot whose url scheme no installed app handles.
		row(promoteFolder(), "1", "Alpha", "nothing://a", 8, 6);
		Activity activity = launch();
		TestSupport.settle();
		TestSupport.tap(activity.findViewById(R.id.second_item));
		// The second slot has no row, so tapping it starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// With activity checking on, Robolectric's startActivity throws when no activity resolves
		// the intent, so the next tap goes through that failure path.
		shadowOf(activity.getApplication()).checkActivities(true);
		TestSupport.tap(activity.findViewById(R.id.first_item));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The failure is absorbed: nothing is recorded and FA stays up.
		assertFalse(activity.isFinishing());
	}

	private File promoteFolder() throws Exception {
		// Set before launch so that the launched activity finds the rows.
		System.setProperty("parse.dir", tmp.getRoot().getPath());
		return tmp.newFolder("promote");
	}

	/** One Parse row; an icon width of 0 names an icon file that isn't there. */
	private static void row(File dir, String key, String name, String url, int iconWidth,
			int iconHeight) throws Exception {
		// With width 0 no icon file is written, yet the properties still name key.png.
		if (iconWidth > 0) {
			TestSupport.photo(dir, key + ".png", iconWidth, iconHeight, 0xFF00FF00);
		}
		try (FileWriter out = new FileWriter(new File(dir, key + ".properties"))) {
			out.write("name=" + name + "\nurl=" + url + "\nimage=" + key + ".png\n");
		}
	}

	private static void assertSlot(Activity activity, int nameId, int imageId, String name,
			int iconWidth) {
		assertEquals(name, ((TextView) activity.findViewById(nameId)).getText().toString());
		// The icon is identified by its bitmap width, the one size each row chose.
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) activity.findViewById(imageId))
				.getDrawable();
		assertEquals(iconWidth, icon.getBitmap().getWidth());
	}

	private static Dialog pressBack(Activity activity) {
		// Both down and up are sent because the back key acts on key up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The dialog is the most recent one Robolectric has seen shown.
		return ShadowDialog.getLatestDialog();
	}

	private static View dialogButton(Dialog dialog, String label) throws Exception {
		TestSupport.settle();
		// Both button ids are searched by their text, so the helper does not depend on which id
		// carries which label; if neither matches, the test fails.
		for (int id : new int[] { R.id.pic_dialog_yes, R.id.pic_dialog_no }) {
			TextView button = dialog.findViewById(id);
			if (label.contentEquals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no dialog button " + label);
	}
}
