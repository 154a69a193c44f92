/*
 * Lets the user pick exactly the number of images named in the launching intent, then hands the
 * chosen uri strings to the editor screen for that grid size. onCreate reads the target count and
 * grid position, puts the gallery folder list fragment into fragHolder and wires the action bar
 * and done controls. The public addImage, isSelected and removeImage keep mSelectedImages and the
 * thumbnail row in mSelectedImagesContainer in step: one child view per entry, in the same order,
 * each tagged with its Uri. Confirming with a matching count starts the editor and finishes this
 * activity.
 */
package com.brasazo.pipcollage;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brasazo.pipcollage.fragments.GalaryFolderListFragment;
import com.brasazo.pipcollage.fragments.GalleryFragment;

import java.util.ArrayList;

public class SelectImagesActivity extends Activity implements OnClickListener {

	private LinearLayout mSelectedImagesContainer;
	private TextView mTvSelectedImageCount;
	/**
	 * Uri strings of the picks in display order; addImage only appends below the target and
	 * otherwise replaces, so its size never exceeds sNoOfSelectedImage.
	 */
	private ArrayList<String> mSelectedImages;
	private LinearLayout doneLayout; 

	/**
	 * Target number of picks from the NoOfSelectdImage extra; stays 0 when there are no extras,
	 * and getInt also yields 0 when the key is absent.
	 */
	private int sNoOfSelectedImage = 0;
	/**
	 * Grid slot index, passed unchanged to the editor activity.
	 */
	private int positionOfImageInGrid = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.select_images_activity);

		if (getIntent().getExtras() != null) {
			sNoOfSelectedImage = getIntent().getExtras().getInt(
					"NoOfSelectdImage");
			positionOfImageInGrid = getIntent().getExtras().getInt(
					"positionOfImageInGrid");
		}
		// Shows the folder list first; the fragment is handed this activity and the action bar.
		getFragmentManager().beginTransaction()
				.replace(R.id.fragHolder,
						new GalaryFolderListFragment(this, getActionBar()))
				.commit();

		mSelectedImagesContainer = (LinearLayout) findViewById(R.id.selected_photos_container);
		mSelectedImages = new ArrayList<String>();
		mTvSelectedImageCount = (TextView) findViewById(R.id.tvImageCount);
		// Shows 0/N before anything is picked.
		updateImageCount();

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// The default home, title and up display are turned off and replaced by a custom view
		// whose tick and back buttons route to onClick.
		actionBar.setCustomView(LayoutInflater.from(this).inflate(
				R.layout.actionbar_customview, null));
		actionBar.getCustomView().findViewById(R.id.buttonTick)
				.setOnClickListener(this);
		actionBar.getCustomView().findViewById(R.id.imgButtonBack)
				.setOnClickListener(this);

		doneLayout=(LinearLayout) findViewById(R.id.doneLayout);
		doneLayout.setOnClickListener(this);
		
		// Logs heap figures to standard output; selection does not depend on them.
		System.out.println("maxMemory-------->"+Runtime.getRuntime().maxMemory());
		System.out.println("totalMemory++++++++++++++>"+Runtime.getRuntime().totalMemory());
		System.out.println("freeMemory******************>"+Runtime.getRuntime().freeMemory());
	}

	/**
	 * Text is picks/target, e.g. 2 picked of 4 shows 2/4.
	 */
	private void updateImageCount() {
		mTvSelectedImageCount.setText(mSelectedImages.size() + "/"
				+ sNoOfSelectedImage);

	}

	/**
	 * Returns true when the uri was placed. When the selection is full it overwrites the last
	 * slot: with target 3, picks a,b,c and new d, the result is a,b,d and the third thumbnail view
	 * is reused. Below the target it appends a new thumbnail. There is no duplicate check, so a
	 * uri already picked is added again.
	 */
	public boolean addImage(final Uri uri) {
		boolean isAdded = false;
		if (mSelectedImages.size() == sNoOfSelectedImage) {
			// Selection is full: replace the last selected image
			final View rootView = mSelectedImagesContainer
					.getChildAt(sNoOfSelectedImage - 1);
			ImageView thumbnail = (ImageView) rootView
					.findViewById(R.id.selected_photo);
			int selected_bottom_size = (int) getResources().getDimension(
					R.dimen.ted_picker_selected_image_height);
			Glide.with(getApplicationContext())
					.load(uri.toString())
					.override(selected_bottom_size, selected_bottom_size)
					.dontAnimate().centerCrop().error(R.drawable.no_image)
					.into(thumbnail);
			// Dropping the last entry and appending the new one keeps the list order matching the
			// container's children.
			mSelectedImages.remove(mSelectedImages.size() - 1);
			mSelectedImages.add(uri.toString());
			// The tag must be the new Uri, because removeImage finds the view by comparing tags
			// with equals.
			rootView.setTag(uri);
			ImageView iv_close = (ImageView) rootView
					.findViewById(R.id.iv_close);
			iv_close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			// The old close listener still referred to the replaced uri; this one removes the new
			// one.
			iv_close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					removeImage(uri);

				}
			});
			isAdded = true;
		} else if (mSelectedImages.size() < sNoOfSelectedImage) {
			// ArrayList.add returns true, so this body runs for every uri that reaches it.
			if (mSelectedImages.add(uri.toString())) {
				View rootView = LayoutInflater.from(this).inflate(
						R.layout.list_item_selected_thumbnail, null);
				ImageView thumbnail = (ImageView) rootView
						.findViewById(R.id.selected_photo);
				ImageView iv_close = (ImageView) rootView
						.findViewById(R.id.iv_close);
				iv_close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
				rootView.setTag(uri);
				mSelectedImagesContainer.addView(rootView);
				int selected_bottom_size = (int) getResources().getDimension(
						R.dimen.ted_picker_selected_image_height);
				Glide.with(getApplicationContext())
						.load(uri.toString())
						.override(selected_bottom_size, selected_bottom_size)
						.dontAnimate().centerCrop().error(R.drawable.no_image)
						.into(thumbnail);
				iv_close.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						removeImage(uri);

					}
				});
				updateImageCount();

				// The row is hidden when empty, so it is shown again once a pick exists.
				if (mSelectedImages.size() >= 1) {
					mSelectedImagesContainer.setVisibility(View.VISIBLE);
				}
				isAdded = true;
			}

		}
		return isAdded;
	}

	/** True when the uri's string is among the picks. */
	public boolean isSelected(String uri) {
		return mSelectedImages.contains(uri);
	}

	/**
	 * Removes the first entry equal to the uri string and the first thumbnail whose tag equals the
	 * Uri, then refreshes the count and the static gallery adapter if one exists. Returns false
	 * and changes nothing when the uri was not picked.
	 */
	public boolean removeImage(Uri uri) {
		boolean isRemoved = mSelectedImages.remove(uri.toString());
		if (isRemoved) {
			updateImageCount();
			if (GalleryFragment.mGalleryAdapter != null) {
				GalleryFragment.mGalleryAdapter.notifyDataSetChanged();
			}
			for (int i = 0; i < mSelectedImagesContainer.getChildCount(); i++) {
				View childView = mSelectedImagesContainer.getChildAt(i);
				if (childView.getTag().equals(uri)) {
					mSelectedImagesContainer.removeViewAt(i);
					break;
				}
			}
			// Hide the row once the last pick is gone.
			if (mSelectedImages.size() == 0) {
				mSelectedImagesContainer.setVisibility(View.GONE);
			}
		}

		return isRemoved;
	}

	@Override
	public void onClick(View v) {
		// Tick and the done layout apply the same rule: only an exact count of picks moves on;
		// anything else shows a toast naming the target.
		switch (v.getId()) {
		case R.id.imgButtonBack:
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.buttonTick:

			if (sNoOfSelectedImage == mSelectedImages.size()) {
				changeActivity(sNoOfSelectedImage);
			} else {
				Toast.makeText(
						this,
						"Please select " + sNoOfSelectedImage + " images",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.doneLayout:

			if (sNoOfSelectedImage == mSelectedImages.size()) {
				changeActivity(sNoOfSelectedImage);
			} else {
				Toast.makeText(
						this,
						"Please select " + sNoOfSelectedImage + " images",
						Toast.LENGTH_LONG).show();
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * Chooses the editor by grid count 1 to 5 and passes the uri strings as imagePathList together
	 * with the grid position; e.g. 3 opens EditorActivity_3Grid.
	 */
	private void changeActivity(int numberOfGrid) {

		switch (numberOfGrid) {
		case 1:
			Intent intent1 = new Intent(this, EditorActivity_1Grid.class);
			intent1.putStringArrayListExtra("imagePathList", mSelectedImages);
			intent1.putExtra("positionOfImageInGrid", positionOfImageInGrid);
			startActivity(intent1);
			break;
		case 2:
			Intent intent2 = new Intent(this, EditorActivity_2Grid.class);
			intent2.putStringArrayListExtra("imagePathList", mSelectedImages);
			intent2.putExtra("positionOfImageInGrid", positionOfImageInGrid);
			startActivity(intent2);
			break;
		case 3:
			Intent intent3 = new Intent(this, EditorActivity_3Grid.class);
			intent3.putStringArrayListExtra("imagePathList", mSelectedImages);
			intent3.putExtra("positionOfImageInGrid", positionOfImageInGrid);
			startActivity(intent3);
			break;
		case 4:
			Intent intent4 = new Intent(this, EditorActivity_4Grid.class);
			intent4.putStringArrayListExtra("imagePathList", mSelectedImages);
			intent4.putExtra("positionOfImageInGrid", positionOfImageInGrid);
			startActivity(intent4);
			break;
		
		case 5:
			Intent intent5 = new Intent(this, EditorActivity_5Grid.class);
			intent5.putStringArrayListExtra("imagePathList", mSelectedImages);
			intent5.putExtra("positionOfImageInGrid", positionOfImageInGrid);
			startActivity(intent5);
			break;

		default:
			break;
		}
		// Runs for every count, so a count outside 1 to 5 finishes this screen without opening an
		// editor.
		finish();
	
		
	}
}
