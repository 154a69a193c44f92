/*
 * Shows a sticker picker: a grid of drawable stickers from one of six fixed groups, with six group
 * icons that switch the group and move a marker view under the active icon. Picking a sticker
 * sends its drawable resource id to the registered StickerGridClickListner, and the fragment then
 * removes itself. The header's back button and the hardware back key also remove it, without a
 * pick. stickerGroupNumber is the state shared between the group icons and the grid. onClick sets
 * it together with the grid's adapter, and the item click handler uses it to choose which array
 * the tapped position indexes into.
 */
package com.brasazo.pipcollage.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasazo.pipcollage.R;
import com.brasazo.pipcollage.adapter.GridAdapter;

public class StickerFragment extends Fragment implements View.OnClickListener {
	/****** Views ****/
	private GridView stickerGridView;
	private ImageView imgViewStickerGroup1;
	private ImageView imgViewStickerGroup2;
	private ImageView imgViewStickerGroup3;
	private ImageView imgViewStickerGroup4;
	private ImageView imgViewStickerGroup5;
	private ImageView imgViewStickerGroup6;
	/**
	 * Marker N belongs to group N, and once onCreateView has run exactly one marker is VISIBLE.
	 */
	private View marker1, marker2, marker3, marker4, marker5, marker6;
	// Sticker groups
	private int[] stickerGroup1 = { R.drawable.birthday01, R.drawable.birthday02, R.drawable.birthday03,
			R.drawable.birthday04, R.drawable.birthday05, R.drawable.birthday06, R.drawable.birthday07,
			R.drawable.birthday08, R.drawable.birthday09, R.drawable.birthday10, R.drawable.birthday11,
			R.drawable.birthday12, R.drawable.birthday13, R.drawable.birthday14, R.drawable.birthday15,
			R.drawable.birthday16 };
	/**
	 * Groups 2, 3, 5 and 6 hold 22 stickers each and group 4 holds 18, so the grid's row count
	 * changes with the group.
	 */
	private int[] stickerGroup2 = { R.drawable.doodle01, R.drawable.doodle02, R.drawable.doodle03, R.drawable.doodle04,
			R.drawable.doodle05, R.drawable.doodle06, R.drawable.doodle07, R.drawable.doodle08, R.drawable.doodle09,
			R.drawable.doodle10, R.drawable.doodle11, R.drawable.doodle12, R.drawable.doodle13, R.drawable.doodle14,
			R.drawable.doodle15, R.drawable.doodle16, R.drawable.doodle17, R.drawable.doodle18, R.drawable.doodle19,
			R.drawable.doodle20, R.drawable.doodle21, R.drawable.doodle22 };
	private int[] stickerGroup3 = { R.drawable.emotion01, R.drawable.emotion02, R.drawable.emotion03, R.drawable.emotion04,
			R.drawable.emotion05, R.drawable.emotion06, R.drawable.emotion07, R.drawable.emotion08, R.drawable.emotion09,
			R.drawable.emotion10, R.drawable.emotion11, R.drawable.emotion12, R.drawable.emotion13, R.drawable.emotion14,
			R.drawable.emotion15, R.drawable.emotion16, R.drawable.emotion17, R.drawable.emotion18, R.drawable.emotion19,
			R.drawable.emotion20, R.drawable.emotion21, R.drawable.emotion22 };
	private int[] stickerGroup4 = { R.drawable.love01, R.drawable.love02, R.drawable.love03, R.drawable.love04,
			R.drawable.love05, R.drawable.love06, R.drawable.love07, R.drawable.love08, R.drawable.love09,
			R.drawable.love10, R.drawable.love11, R.drawable.love12, R.drawable.love13, R.drawable.love14,
			R.drawable.love15, R.drawable.love16, R.drawable.love17, R.drawable.love18 };
	private int[] stickerGroup5 = { R.drawable.text_sticker01, R.drawable.text_sticker02, R.drawable.text_sticker03,
			R.drawable.text_sticker04, R.drawable.text_sticker05, R.drawable.text_sticker06, R.drawable.text_sticker07,
			R.drawable.text_sticker08, R.drawable.text_sticker09, R.drawable.text_sticker10, R.drawable.text_sticker11,
			R.drawable.text_sticker12, R.drawable.text_sticker13, R.drawable.text_sticker14, R.drawable.text_sticker15,
			R.drawable.text_sticker16, R.drawable.text_sticker17, R.drawable.text_sticker18, R.drawable.text_sticker19,
			R.drawable.text_sticker20, R.drawable.text_sticker21, R.drawable.text_sticker22 };
	private int[] stickerGroup6 = { R.drawable.wedding01, R.drawable.wedding02, R.drawable.wedding03, R.drawable.wedding04,
			R.drawable.wedding05, R.drawable.wedding06, R.drawable.wedding07, R.drawable.wedding08, R.drawable.wedding09,
			R.drawable.wedding10, R.drawable.wedding11, R.drawable.wedding12, R.drawable.wedding13, R.drawable.wedding14,
			R.drawable.wedding15, R.drawable.wedding16, R.drawable.wedding17, R.drawable.wedding18, R.drawable.wedding19,
			R.drawable.wedding20, R.drawable.wedding21, R.drawable.wedding22 };
	/**
	 * Ranges from 1 to 6. It starts at 1 to match the initial adapter and the visible marker1.
	 */
	private int stickerGroupNumber = 1;

	@Override
	public void onResume() {
		super.onResume();
		// The root view must be focusable in touch mode and hold focus to receive key events
		// through the listener set below.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the release of the back key removes the fragment, so one press acts once;
				// every other key event returns false and passes on.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					Log.i("Fragment...", "back press");
					// Closing this way does not call the listener.
					getActivity().getFragmentManager().beginTransaction().remove(StickerFragment.this).commit();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sticker_fragment_layout, container, false);
		stickerGridView = (GridView) rootView.findViewById(R.id.stickerGridView);
		// The grid starts on group 1, consistent with stickerGroupNumber's initial value.
		stickerGridView.setAdapter(new GridAdapter(stickerGroup1, getActivity()));
		imgViewStickerGroup1 = (ImageView) rootView.findViewById(R.id.stickerGroup1);
		imgViewStickerGroup2 = (ImageView) rootView.findViewById(R.id.stickerGroup2);
		imgViewStickerGroup3 = (ImageView) rootView.findViewById(R.id.stickerGroup3);
		imgViewStickerGroup4 = (ImageView) rootView.findViewById(R.id.stickerGroup4);
		imgViewStickerGroup5 = (ImageView) rootView.findViewById(R.id.stickerGroup5);
		imgViewStickerGroup6 = (ImageView) rootView.findViewById(R.id.stickerGroup6);
		imgViewStickerGroup1.setOnClickListener(this);
		imgViewStickerGroup2.setOnClickListener(this);
		imgViewStickerGroup3.setOnClickListener(this);
		imgViewStickerGroup4.setOnClickListener(this);
		imgViewStickerGroup5.setOnClickListener(this);
		imgViewStickerGroup6.setOnClickListener(this);
		// Translates a grid position into a drawable id through the array of the group currently
		// shown.
		stickerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The shown code sets stickerGroupNumber only to 1 through 6, so one branch always
				// replaces this 0. For example, group 4 at pos 2 gives R.drawable.love03.
				int res = 0;
				if (stickerGroupNumber == 1) {
					res = stickerGroup1[pos];
				}
				if (stickerGroupNumber == 2) {
					res = stickerGroup2[pos];
				}
				if (stickerGroupNumber == 3) {
					res = stickerGroup3[pos];
				}
				if (stickerGroupNumber == 4) {
					res = stickerGroup4[pos];
				}
				if (stickerGroupNumber == 5) {
					res = stickerGroup5[pos];
				}
				if (stickerGroupNumber == 6) {
					res = stickerGroup6[pos];
				}
				// The listener is optional; without one a tap only closes the picker.
				if (listner != null) {
					listner.stickerOnClick(res);
				}
				// The fragment removes itself after each pick, so each opening yields at most one
				// sticker.
				getActivity().getFragmentManager().beginTransaction().remove(StickerFragment.this).commit();
			}
		});
		ImageButton btnBack = (ImageButton) rootView.findViewById(R.id.imgButtonBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().beginTransaction().remove(StickerFragment.this).commit();
			}
		});
		((TextView) rootView.findViewById(R.id.titleActionBar)).setText("Select a Sticker");
		// The confirm tick in the shared header is hidden because a tap on a sticker completes the
		// pick.
		rootView.findViewById(R.id.buttonTick).setVisibility(View.GONE);
		marker1 = rootView.findViewById(R.id.markerGroup1);
		marker2 = rootView.findViewById(R.id.markerGroup2);
		marker3 = rootView.findViewById(R.id.markerGroup3);
		marker4 = rootView.findViewById(R.id.markerGroup4);
		marker5 = rootView.findViewById(R.id.markerGroup5);
		marker6 = rootView.findViewById(R.id.markerGroup6);
		// Initial marker state, matching group 1.
		marker1.setVisibility(View.VISIBLE);
		marker2.setVisibility(View.GONE);
		marker3.setVisibility(View.GONE);
		marker4.setVisibility(View.GONE);
		marker5.setVisibility(View.GONE);
		marker6.setVisibility(View.GONE);
		return rootView;
	}

	/**
	 * Each group tap sets a new GridAdapter, even when that group is already shown, and updates
	 * stickerGroupNumber in the same step so the item click handler indexes the array now
	 * displayed.
	 */
	@Override
	public void onClick(View v) {
		// Clicks from any view other than the six group icons fall to default and change nothing.
		switch (v.getId()) {
		case R.id.stickerGroup1:
			stickerGroupNumber = 1;
			stickerGridView.setAdapter(new GridAdapter(stickerGroup1, getActivity()));
			marker1.setVisibility(View.VISIBLE);
			marker2.setVisibility(View.GONE);
			marker3.setVisibility(View.GONE);
			marker4.setVisibility(View.GONE);
			marker5.setVisibility(View.GONE);
			marker6.setVisibility(View.GONE);
			break;
		case R.id.stickerGroup2:
			stickerGroupNumber = 2;
			stickerGridView.setAdapter(new GridAdapter(stickerGroup2, getActivity()));
			marker1.setVisibility(View.GONE);
			marker2.setVisibility(View.VISIBLE);
			marker3.setVisibility(View.GONE);
			marker4.setVisibility(View.GONE);
			marker5.setVisibility(View.GONE);
			marker6.setVisibility(View.GONE);
			break;
		case R.id.stickerGroup3:
			stickerGroupNumber = 3;
			stickerGridView.setAdapter(new GridAdapter(stickerGroup3, getActivity()));
			marker1.setVisibility(View.GONE);
			marker2.setVisibility(View.GONE);
			marker3.setVisibility(View.VISIBLE);
			marker4.setVisibility(View.GONE);
			marker5.setVisibility(View.GONE);
			marker6.setVisibility(View.GONE);
			break;
		case R.id.stickerGroup4:
			stickerGroupNumber = 4;
			stickerGridView.setAdapter(new GridAdapter(stickerGroup4, getActivity()));
			marker1.setVisibility(View.GONE);
			marker2.setVisibility(View.GONE);
			marker3.setVisibility(View.GONE);
			marker4.setVisibility(View.VISIBLE);
			marker5.setVisibility(View.GONE);
			marker6.setVisibility(View.GONE);
			break;
		case R.id.stickerGroup5:
			stickerGroupNumber = 5;
			stickerGridView.setAdapter(new GridAdapter(stickerGroup5, getActivity()));
			marker1.setVisibility(View.GONE);
			marker2.setVisibility(View.GONE);
			marker3.setVisibility(View.GONE);
			marker4.setVisibility(View.GONE);
			marker5.setVisibility(View.VISIBLE);
			marker6.setVisibility(View.GONE);
			break;
		case R.id.stickerGroup6:
			stickerGroupNumber = 6;
			stickerGridView.setAdapter(new GridAdapter(stickerGroup6, getActivity()));
			marker1.setVisibility(View.GONE);
			marker2.setVisibility(View.GONE);
			marker3.setVisibility(View.GONE);
			marker4.setVisibility(View.GONE);
			marker5.setVisibility(View.GONE);
			marker6.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Must be called before a sticker is picked for the pick to reach the caller; a later call
	 * replaces the earlier listener.
	 */
	public void setOnStickerGridClickListner(StickerGridClickListner stListner) {
		listner = stListner;
	}

	/**
	 * Receives the drawable resource id of the sticker that was tapped.
	 */
	public interface StickerGridClickListner {
		public void stickerOnClick(int resId);
	}

	/**
	 * Null until setOnStickerGridClickListner is called, which is why the item click handler
	 * checks it before use.
	 */
	private StickerGridClickListner listner;
}
