/*
 * Shows one album in a grid. onCreateView builds the grid, sets the action bar title and starts
 * LoadFolderImages, which queries MediaStore off the main thread and installs an ImageAdapter when
 * it finishes. The adapter is kept in the static mGalleryAdapter, so the click listener can read
 * its paths and redraw the selection marks after SelectImagesActivity.addImage.
 * MyImagePickerActivity also uses loadImagePaths, passing no folder.
 */
package com.brasazo.pipcollage.fragments;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brasazo.pipcollage.R;
import com.brasazo.pipcollage.SelectImagesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one album, newest first. A tap hands the image's Uri to the activity's
 * addImage; the images it has picked are marked.
 */
@SuppressLint("ValidFragment")
public class GalleryFragment extends Fragment {

	/**
	 * Set in onPostExecute and cleared in onDestroyView. The click listener reads it without a
	 * null check; that works because the grid has items only after the adapter is installed.
	 */
	public static ImageAdapter mGalleryAdapter;

	private final SelectImagesActivity mActivity;
	private final ActionBar actionBar;
	private final String folderName;
	private GridView gridView;

	public GalleryFragment(SelectImagesActivity imagePickerActivity, Uri sample,
			ActionBar actionBar, String folderName) {
		this.mActivity = imagePickerActivity;
		this.actionBar = actionBar;
		this.folderName = folderName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		gridView = new GridView(mActivity);
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setColumnWidth((int) getResources().getDimension(
				R.dimen.ted_picker_selected_image_height));
		((TextView) actionBar.getCustomView().findViewById(R.id.titleActionBar))
				.setText(folderName);
		// The grid has no adapter, and so no items to tap, until this task finishes.
		new LoadFolderImages().execute();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mActivity.addImage(Uri.parse(mGalleryAdapter.paths.get(position)));
				// Redraws the cells so that the new selection state shows its cover.
				mGalleryAdapter.notifyDataSetChanged();
			}
		});
		return gridView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mGalleryAdapter = null;
	}

	class LoadFolderImages extends AsyncTask<Void, Void, List<String>> {
		@Override
		protected List<String> doInBackground(Void... params) {
			return loadImagePaths(mActivity, folderName);
		}

		@Override
		protected void onPostExecute(List<String> result) {
			mGalleryAdapter = new ImageAdapter(mActivity, result);
			gridView.setAdapter(mGalleryAdapter);
		}
	}

	/**
	 * Paths of the device's images, newest first, GIFs left out; with a folder name, only those
	 * whose parent directory has that name.
	 */
	public static List<String> loadImagePaths(Context context, String folderName) {
		List<String> paths = new ArrayList<>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return paths;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Only the all-lower and all-upper case extensions are matched; a path ending in
				// .Gif is kept.
				if (path == null || path.endsWith(".gif") || path.endsWith(".GIF")) {
					continue;
				}
				// The parent directory is the last-but-one segment, so /storage/DCIM/Camera/a.jpg
				// gives Camera. A path with no slash has one segment and matches only when
				// folderName is null.
				String[] segments = path.split("/");
				if (folderName == null || (segments.length > 1
						&& folderName.equals(segments[segments.length - 2]))) {
					paths.add(path);
				}
			}
		} finally {
			// Closed even if reading a row throws.
			cursor.close();
		}
		return paths;
	}

	/**
	 * Square thumbnails of image files, loaded through Glide. In SelectImagesActivity, a picked
	 * image is marked with a translucent green cover.
	 */
	public static class ImageAdapter extends BaseAdapter {
		private final Context context;
		/**
		 * Visible to the package so the fragment's click listener can map a position to its path.
		 */
		final List<String> paths;

		public ImageAdapter(Context context, List<String> paths) {
			this.context = context;
			this.paths = paths;
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			int size = (int) context.getResources().getDimension(
					R.dimen.ted_picker_selected_image_height);
			if (imageView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			}
			// Set or cleared on every call, since a recycled view would otherwise keep the cover
			// of the image it showed before.
			if (context instanceof SelectImagesActivity
					&& ((SelectImagesActivity) context).isSelected(paths.get(position))) {
				imageView.setColorFilter(0x8000C000);
			} else {
				imageView.clearColorFilter();
			}
			// Glide loads at the cell size and crops to fill the square, showing no_image when the
			// file fails. The application context ties the request to the app's lifecycle rather
			// than to an activity's.
			Glide.with(context.getApplicationContext()).load(paths.get(position))
					.override(size, size).dontAnimate().centerCrop()
					.error(R.drawable.no_image).into(imageView);
			return imageView;
		}
	}
}
