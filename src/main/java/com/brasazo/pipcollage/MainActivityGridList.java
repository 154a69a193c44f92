/*
 * Handles the first step of making a collage. Each of five count buttons swaps the grid's adapter
 * to that count's row of previews and marks itself selected, and noOfImages remembers the count.
 * Tapping a preview starts SelectImagesActivity with the count and the tapped position, and that
 * position indexes the same row.
 */
package com.brasazo.pipcollage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brasazo.pipcollage.adapter.GridAdapter;

/**
 * The layout chooser: a photo count button shows that count's frame previews, and a tapped
 * preview opens the photo picker for that count and frame.
 */
public class MainActivityGridList extends Activity implements View.OnClickListener {

	// Previews in the order of the editors' frame arrays, one array per photo count.
	private int[][] previews = {
			{ R.drawable.prev1, R.drawable.prev2, R.drawable.prev3, R.drawable.prev4,
					R.drawable.prev5, R.drawable.prev6, R.drawable.prev7, R.drawable.prev8,
					R.drawable.prev9, R.drawable.prev10, R.drawable.prev11, R.drawable.prev12,
					R.drawable.prev13, R.drawable.prev14, R.drawable.prev15 },
			{ R.drawable.prev2_1, R.drawable.prev2_2, R.drawable.prev2_3, R.drawable.prev2_4,
					R.drawable.prev2_5, R.drawable.prev2_6, R.drawable.prev2_7, R.drawable.prev2_8,
					R.drawable.prev2_9, R.drawable.prev2_10, R.drawable.prev2_11,
					R.drawable.prev2_12, R.drawable.prev2_13, R.drawable.prev2_14,
					R.drawable.prev2_15 },
			{ R.drawable.prev3_1, R.drawable.prev3_2, R.drawable.prev3_3, R.drawable.prev3_4,
					R.drawable.prev3_5, R.drawable.prev3_6, R.drawable.prev3_7, R.drawable.prev3_8,
					R.drawable.prev3_9, R.drawable.prev3_10, R.drawable.prev3_11,
					R.drawable.prev3_12, R.drawable.prev3_13 },
			{ R.drawable.prev4_1, R.drawable.prev4_2, R.drawable.prev4_3, R.drawable.prev4_4,
					R.drawable.prev4_5, R.drawable.prev4_6, R.drawable.prev4_7, R.drawable.prev4_8,
					R.drawable.prev4_9 },
			{ R.drawable.prev5_1, R.drawable.prev5_2, R.drawable.prev5_3, R.drawable.prev5_4,
					R.drawable.prev5_5, R.drawable.prev5_6, R.drawable.prev5_7, R.drawable.prev5_8 } };

	/**
	 * Button i stands for i + 1 photos and selects previews[i].
	 */
	private int[] countButtons = { R.id.gridCount1, R.id.gridCount2, R.id.gridCount3,
			R.id.gridCount4, R.id.gridCount5 };

	private GridView gridViewFrames;
	/**
	 * Tracks the selected button; it starts at 1 to match the first showPreviews call in onCreate.
	 */
	private int noOfImages = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_grid_list);
		gridViewFrames = (GridView) findViewById(R.id.gridViewFrames);
		for (int id : countButtons) {
			findViewById(id).setOnClickListener(this);
		}
		// Fills the grid and marks the one-photo button before any tap, so a preview can be chosen
		// at once.
		showPreviews(1);
		gridViewFrames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivityGridList.this, SelectImagesActivity.class);
				// The count is read when the preview is tapped, so it is the count of the button
				// pressed last.
				intent.putExtra("NoOfSelectdImage", noOfImages);
				intent.putExtra("positionOfImageInGrid", position);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < countButtons.length; i++) {
			if (v.getId() == countButtons[i]) {
				showPreviews(i + 1);
			}
		}
	}

	/**
	 * count runs from 1 to 5; any other value falls outside previews and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void showPreviews(int count) {
		noOfImages = count;
		gridViewFrames.setAdapter(new GridAdapter(previews[count - 1], this));
		for (int i = 0; i < countButtons.length; i++) {
			// Only the chosen button is left in the selected state; all the others are cleared.
			findViewById(countButtons[i]).setSelected(i == count - 1);
		}
	}
}
