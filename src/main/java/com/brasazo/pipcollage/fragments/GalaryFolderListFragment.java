/*
 * Lists the device's image folders as albums and opens one when tapped. When the view is created,
 * an AsyncTask queries the media store for image file paths, newest first, and skips GIFs. Back on
 * the UI thread, getListViewItems groups those paths by parent folder name, keeps the first path
 * seen for each folder and counts the rest. The adapter shows each folder with its count and a
 * thumbnail of that first path. A tap passes the same path and folder name to a GalleryFragment,
 * which replaces this fragment in fragHolder and is added to the back stack.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brasazo.pipcollage.R;
import com.brasazo.pipcollage.SelectImagesActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Lint's ValidFragment check is suppressed because this fragment receives its activity and action
 * bar through a constructor with arguments instead of the no-argument form.
 */
@SuppressLint("ValidFragment")
public class GalaryFolderListFragment extends Fragment {
	private ActionBar actionBar;
	private ListView listView;
	private Context context;
	private SelectImagesActivity mActivity;
	/**
	 * Holds one representative path per folder, index-aligned with the adapter's folder names, so
	 * the click handler can read it by row position; it is assigned only once loading has
	 * finished.
	 */
	private List<Uri> listUri;

	public GalaryFolderListFragment(SelectImagesActivity imagePickerActivity,
			ActionBar actionBar) {
		this.mActivity = imagePickerActivity;
		this.actionBar = actionBar;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.galary_folder_fragment,
				container, false);
		listView = (ListView) rootView.findViewById(R.id.listViewImageFolders);
		// Kept for the background query and the adapter, both of which run after this method
		// returns.
		context = getActivity();
		((TextView) actionBar.getCustomView().findViewById(R.id.titleActionBar))
				.setText("Album");
		// The query runs off the UI thread, and its result is handled in onPostExecute.
		new LoadImagesFromGalary().execute();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's representative path also yields its folder name; for example,
				// .../DCIM/Camera/c.jpg gives Camera.
				Fragment galaryFragment = new GalleryFragment(mActivity,
						listUri.get(position), actionBar,
						getFolderName(listUri.get(position)));
				mActivity.getFragmentManager().beginTransaction()
						.replace(R.id.fragHolder, galaryFragment)
						.addToBackStack("").commit();
			}
		});
		return rootView;
	}

	/**
	 * Matches only the exact suffixes .gif and .GIF, so a mixed-case name such as x.Gif is still
	 * accepted.
	 */
	public boolean dontaccept(String filename) {
		return filename.endsWith(".GIF") || filename.endsWith(".gif");
	}

	class LoadImagesFromGalary extends AsyncTask<Void, Void, List<Uri>> {
		@Override
		protected List<Uri> doInBackground(Void... params) {
			List<Uri> imageUris = new ArrayList<>();
			Cursor imageCursor = null;
			try {
				String[] columns = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.ORIENTATION };
				// Sorting by DATE_ADDED descending makes the first path kept for each folder the
				// newest image in it, and that path becomes the album thumbnail.
				imageCursor = context.getApplicationContext()
						.getContentResolver()
						.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								columns, null, null,
								MediaStore.Images.Media.DATE_ADDED + " DESC");
				while (imageCursor.moveToNext()) {
					Uri uri = Uri
							.parse(imageCursor.getString(imageCursor
									.getColumnIndex(MediaStore.Images.Media.DATA)));
					if (dontaccept(uri.toString())) {
						continue;
					}
					imageUris.add(uri);
				}
			} catch (Exception e) {
				// On any failure the stack trace is printed and the paths gathered so far are
				// still returned.
				e.printStackTrace();
			} finally {
				// Closing in finally releases the cursor whether or not the loop completed.
				if (imageCursor != null && !imageCursor.isClosed()) {
					imageCursor.close();
				}
			}
			return imageUris;
		}

		@Override
		protected void onPostExecute(List<Uri> result) {
			super.onPostExecute(result);
			// When there are no images, no adapter is set and the list stays blank.
			if (result == null || result.size() <= 0)
				return;
			getListViewItems(result);
		}
	}

	/**
	 * Groups paths by folder in first-seen order; for example, [Camera/c.jpg, Shots/s.png,
	 * Camera/b.jpg] gives names [Camera, Shots], listUri [Camera/c.jpg, Shots/s.png] and counts
	 * Camera=2, Shots=1.
	 */
	private void getListViewItems(List<Uri> imageUris) {
		List<String> listFolderName = new ArrayList<>();
		listUri = new ArrayList<>();
		Hashtable<String, Integer> imageCount = new Hashtable<>();
		for (Uri uri : imageUris) {
			String strFolderName = getFolderName(uri);
			if (listFolderName.contains(strFolderName)) {
				// A folder already in the list keeps its first path and only has its count
				// incremented.
				int newCount = imageCount.get(strFolderName) + 1;
				imageCount.remove(strFolderName);
				imageCount.put(strFolderName, newCount);
				continue;
			} else {
				listFolderName.add(strFolderName);
				listUri.add(uri);
				imageCount.put(strFolderName, 1);
			}
		}
		Log.i("", "");
		listView.setAdapter(new MyGalaryAdapter(listFolderName, listUri,
				imageCount));
	}

	/**
	 * Returns the second-to-last '/' segment, which is the parent directory name;
	 * /DCIM/Camera/a.jpg gives Camera.
	 */
	private String getFolderName(Uri uri) {
		String[] array = uri.toString().split("/");
		return array[array.length - 2];
	}

	/**
	 * Reads three structures keyed alike: row N shows listFolderName[N], its count from
	 * imageCount, and a thumbnail of listUri[N].
	 */
	class MyGalaryAdapter extends BaseAdapter {
		List<String> listFolderName;
		List<Uri> listUri;
		Hashtable<String, Integer> imageCount;

		public MyGalaryAdapter(List<String> listFolderName, List<Uri> listUri,
				Hashtable<String, Integer> imageCount) {
			this.listFolderName = listFolderName;
			this.listUri = listUri;
			this.imageCount = imageCount;
		}

		@Override
		public int getCount() {
			return listFolderName.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself instead of a data object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyViewHolder mViewHolder;
			// A recycled row reuses the holder stored in its tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.galary_list_items, null);
				mViewHolder = new MyViewHolder();
				mViewHolder.imgViewThumbnail = (ImageView) convertView
						.findViewById(R.id.imageViewThumbnail);
				mViewHolder.tvFolderName = (TextView) convertView
						.findViewById(R.id.textViewFolderName);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (MyViewHolder) convertView.getTag();
			}
			// The label reads, for example, Camera(2).
			mViewHolder.tvFolderName.setText(listFolderName.get(position) + "("
					+ String.valueOf(imageCount.get(listFolderName.get(position))) + ")");
			// getDimension returns pixels, which become the square size Glide decodes the
			// thumbnail to.
			int selected_bottom_size = (int) getResources().getDimension(
					R.dimen.ted_picker_selected_image_height);
			Glide.with(context.getApplicationContext())
					.load(listUri.get(position).toString())
					.override(selected_bottom_size, selected_bottom_size)
					.dontAnimate().centerCrop().error(R.drawable.no_image)
					.into(mViewHolder.imgViewThumbnail);
			return convertView;
		}

		class MyViewHolder {
			ImageView imgViewThumbnail;
			TextView tvFolderName;
		}
	}
}
