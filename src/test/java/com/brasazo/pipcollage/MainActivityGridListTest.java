/*
 * Robolectric test that each photo-count button in the layout chooser fills the preview grid with
 * its number of frames, and that tapping a preview starts the picker carrying the count and the
 * preview's index; tapItem is also used by the picker tests.
 */
package com.brasazo.pipcollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityGridListTest {

	/** A real tap on a list or grid item: its click is posted after the pressed-state delay. */
	static void tapItem(View item) throws InterruptedException {
		TestSupport.tap(item);
		// List and grid items post their click after the pressed-state duration, so the main
		// looper is run that far ahead before settling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
		TestSupport.settle();
	}

	/** Each count's last preview opens the picker with that count and frame index. */
	@Test
	public void eachCountsPreviewOpensPickerWithCountAndFrame() throws Exception {
		Activity grid = FirstActivityTest.openGridList();
		int[] buttons = { R.id.gridCount1, R.id.gridCount2, R.id.gridCount3, R.id.gridCount4,
				R.id.gridCount5 };
		// Expected frame counts for one to five photos; the last index is one less.
		int[] frames = { 15, 15, 13, 9, 8 };
		GridView previews = grid.findViewById(R.id.gridViewFrames);
		for (int count = 1; count <= 5; count++) {
			TestSupport.tap(grid.findViewById(buttons[count - 1]));
			int last = frames[count - 1] - 1;
			assertEquals(frames[count - 1], previews.getCount());
			previews.setSelection(last);
			TestSupport.settle();
			// The grid only has child views for visible items, so the position becomes a child
			// index by subtracting the first visible one.
			tapItem(previews.getChildAt(last - previews.getFirstVisiblePosition()));
			Intent pick = shadowOf(grid).getNextStartedActivity();
			assertEquals(SelectImagesActivity.class.getName(), pick.getComponent().getClassName());
			assertEquals(count, pick.getIntExtra("NoOfSelectdImage", 0));
			assertEquals(last, pick.getIntExtra("positionOfImageInGrid", -1));
		}
	}
}
