/*
 * Builds a grid of all the device's images in code and returns the tapped file's path to the
 * caller with RESULT_OK. The images are queried synchronously in onCreate. GalleryFragment
 * supplies both the query and the thumbnail adapter.
 */
package com.brasazo.pipcollage.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brasazo.pipcollage.R;
import com.brasazo.pipcollage.fragments.GalleryFragment;

import java.util.List;

/**
 * Lets the user pick one of the device's images. The result carries the file path as
 * "NewImagePath".
 */
public class MyImagePickerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null folder name keeps images from every directory.
		final List<String> paths = GalleryFragment.loadImagePaths(this, null);
		GridView gridView = new GridView(this);
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setColumnWidth((int) getResources().getDimension(
				R.dimen.ted_picker_selected_image_height));
		// This activity is not a SelectImagesActivity, so no thumbnail gets the selection cover.
		gridView.setAdapter(new GalleryFragment.ImageAdapter(this, paths));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("NewImagePath", paths.get(position)));
				finish();
			}
		});
		setContentView(gridView);
	}
}
