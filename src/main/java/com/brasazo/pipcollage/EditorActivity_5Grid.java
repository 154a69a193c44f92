/*
 * Runs the editing screen for a five-photo collage. It loads five chosen photos off the UI thread
 * and puts each in a view that can be dragged, scaled and rotated inside one of five masked cells,
 * with a frame overlay from one of eight layouts on top. A blurred square copy of a photo fills
 * the background, which the user can swap for a gradient or another picked photo, and text and
 * stickers are added as separate movable items over the square. Saving draws the square into a PNG
 * on external storage, has the media scanner index it, and then opens the share screen, after an
 * interstitial ad if one is loaded. Bitmaps are kept in current and previous fields so each
 * replaced one is recycled once its successor is in place, and the back press recycles those still
 * held.
 */
package com.brasazo.pipcollage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.brasazo.pipcollage.fragments.StickerFragment;
import com.brasazo.pipcollage.util.MyImagePickerActivity;
import com.brasazo.pipcollage.util.Util;
import com.veldevia.multitouch.ClipArt;
import com.photo.sharekit.Photoshare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

public class EditorActivity_5Grid extends Activity implements View.OnClickListener,
		View.OnTouchListener, StickerFragment.StickerGridClickListner {

	/**
	 * Request codes for startActivityForResult. onActivityResult tells the picker (123), text
	 * editor (1) and share screen (3, below) results apart by them, so the three values must stay
	 * distinct.
	 */
	private static int CHOOSE_IMAGE_REQUEST_CODE = 123, ADD_TEXT_REQUEST_CODE = 1;

	/**
	 * Masks for the five cells (1 to 5) and the frame overlay (6) now shown. createPipCollage
	 * receives each one wrapped in a BitmapDrawable.
	 */
	private Bitmap tempBmp1, tempBmp2, tempBmp3, tempBmp4, tempBmp5, tempBmp6;

	/**
	 * The tempprevBmp fields hold the mask set shown before the latest layout change, so it can be
	 * recycled once the new set is in place. currBmp/prevBmp and the two drawing-cache fields
	 * follow the same current/previous pattern for the background and for saved captures.
	 */
	private Bitmap tempprevBmp1, tempprevBmp2, tempprevBmp3, tempprevBmp4,
			tempprevBmp5, tempprevBmp6, croppedBitmap, blurredBitmap,
			currBmp, prevBmp, saveDrawingCacheShare, prevSaveDrawingCacheShare;

	/**
	 * Toolbar icons. Each button handler sets its own icon to the green resource and the others to
	 * their plain ones.
	 */
	private ImageView Pipframe_image, ChangeBackground_image, Sticker_image,
			Mirror_image, Text_image;

	private ImageButton save;

	/**
	 * Holds the inflated five-cell layout. The mirror button flips this view horizontally.
	 */
	private FrameLayout Inflatelayout;

	private LinearLayout Pipframe_gallery, BackgroundGallery;

	/**
	 * Square root of the collage, sized to the screen width in onCreate. ClipArt items are added
	 * to it, and it is the view captured when saving.
	 */
	private FrameLayout mainframelayout;

	/**
	 * Shows the background: either the blurred photo or a chosen gradient.
	 */
	private SquareImageView squareImageview;

	private Display screenDisplay;

	/**
	 * IDs given to the five SandboxViews. SandboxView.onTouch compares the touched view's ID with
	 * these to choose which cell's mask to test.
	 */
	private int sandboxViewId1, sandboxViewId2, sandboxViewId3, sandboxViewId4,
			sandboxViewId5;

	/**
	 * The five masked cells, each holding one SandboxView. framelayout6 carries the frame overlay
	 * as its background.
	 */
	private MaskFrameLayout maskedframelayout1, maskedframelayout2,
			maskedframelayout3, maskedframelayout4, maskedframelayout5;

	private FrameLayout framelayout6;

	private Resources res;

	private Context context;

	/**
	 * Paths read from the intent's list. All stay null unless the list has exactly five entries.
	 */
	private String imagePath1, imagePath2, imagePath3, imagePath4, imagePath5;

	/**
	 * Last touch point, in the touched view's coordinates, used to sample that cell's mask.
	 */
	private int positionX, positionY;

	/**
	 * The eight frame layouts are indexed in step across these arrays: index i of
	 * pipFrameSmallImages is the thumbnail for the masks at index i of maskImageOne to
	 * maskImageFive and the overlay at index i of pipImages, so these arrays must keep the same
	 * length and order. backgroundSmallImages has sixteen thumbnails: index 0 opens the photo
	 * picker and 1 to 15 match the gradiantbig resources in the background click handler.
	 */
	private int[] pipFrameSmallImages = { R.drawable.prev5_1, R.drawable.prev5_2,
			R.drawable.prev5_3, R.drawable.prev5_4, R.drawable.prev5_5,
			R.drawable.prev5_6, R.drawable.prev5_7, R.drawable.prev5_8 },

	maskImageOne = { R.drawable.mask5grid_1_1, R.drawable.mask5grid_2_1,
			R.drawable.mask5grid_3_1, R.drawable.mask5grid_4_1,
			R.drawable.mask5grid_5_1, R.drawable.mask5grid_6_1,
			R.drawable.mask5grid_7_1, R.drawable.mask5grid_8_1 },

	maskImageTwo = { R.drawable.mask5grid_1_2, R.drawable.mask5grid_2_2,
			R.drawable.mask5grid_3_2, R.drawable.mask5grid_4_2,
			R.drawable.mask5grid_5_2, R.drawable.mask5grid_6_2,
			R.drawable.mask5grid_7_2, R.drawable.mask5grid_8_2 },

	maskImageThree = { R.drawable.mask5grid_1_3, R.drawable.mask5grid_2_3,
			R.drawable.mask5grid_3_3, R.drawable.mask5grid_4_3,
			R.drawable.mask5grid_5_3, R.drawable.mask5grid_6_3,
			R.drawable.mask5grid_7_3, R.drawable.mask5grid_8_3 },

	maskImageFour = { R.drawable.mask5grid_1_4, R.drawable.mask5grid_2_4,
			R.drawable.mask5grid_3_4, R.drawable.mask5grid_4_4,
			R.drawable.mask5grid_5_4, R.drawable.mask5grid_6_4,
			R.drawable.mask5grid_7_4, R.drawable.mask5grid_8_4 },

	maskImageFive = { R.drawable.mask5grid_1_5, R.drawable.mask5grid_2_5,
			R.drawable.mask5grid_3_5, R.drawable.mask5grid_4_5,
			R.drawable.mask5grid_5_5, R.drawable.mask5grid_6_5,
			R.drawable.mask5grid_7_5, R.drawable.mask5grid_8_5 },

	pipImages = { R.drawable.pip5grid_1_1, R.drawable.pip5grid_2_1,
			R.drawable.pip5grid_3_1, R.drawable.pip5grid_4_1,
			R.drawable.pip5grid_5_1, R.drawable.transparent,
			R.drawable.transparent, R.drawable.pip5grid_8_1 },

	backgroundSmallImages = { R.drawable.backgroundgallery,
			R.drawable.gradiantsmall1, R.drawable.gradiantsmall2,
			R.drawable.gradiantsmall3, R.drawable.gradiantsmall4,
			R.drawable.gradiantsmall5, R.drawable.gradiantsmall6,
			R.drawable.gradiantsmall7, R.drawable.gradiantsmall8,
			R.drawable.gradiantsmall9, R.drawable.gradiantsmall10,
			R.drawable.gradiantsmall11, R.drawable.gradiantsmall12,
			R.drawable.gradiantsmall13, R.drawable.gradiantsmall14,
			R.drawable.gradiantsmall15 };

	/**
	 * resizedBitmap1 to resizedBitmap5 are the five photos scaled by ResizeImage against the
	 * screen width. resizedBitmap is a photo picked later for the background. textImage is the
	 * most recently rendered text.
	 */
	private Bitmap resizedBitmap1, resizedBitmap2, resizedBitmap3,
			resizedBitmap4, resizedBitmap5, resizedBitmap, textImage;

	/**
	 * The five SandboxViews, which each createPipCollage call re-attaches to their cells.
	 */
	private View view1, view2, view3, view4, view5;

	/**
	 * count supplies IDs to new ClipArt items, starting at 1 and rising by one each time.
	 * flipcount is 0 when the grid is unmirrored and 1 when it is mirrored.
	 */
	private int count = 1, flipcount = 0;

	/**
	 * positionOfImageInGrid picks the starting layout, an index from 0 to 7 into the mask and
	 * overlay arrays.
	 */
	private int displaywidth, positionOfImageInGrid;

	private static int OPEN_SHAREKIT_REQUEST_CODE = 3;

	private ArrayList<String> imagePathList;

	/**
	 * Interstitial shown before the share screen, and requested again after each close.
	 */
	private InterstitialAd mInterstitialAd;

	/**
	 * Reads the photo list and starting layout from the intent, makes the collage frame square,
	 * starts loading an ad, and then either starts loading the photos or closes the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_editor);
		context = this;
		res = context.getResources();

		// The list is null when the extra is missing, which the check below allows for.
		imagePathList = getIntent()
				.getStringArrayListExtra("imagePathList");
		// Falls back to layout 0 when the extra is absent.
		positionOfImageInGrid = getIntent().getIntExtra(
				"positionOfImageInGrid", 0);
		// Any other list size leaves every path null, which makes the null check below close the
		// screen.
		if (imagePathList != null && imagePathList.size() == 5) {
			imagePath1 = imagePathList.get(0);
			imagePath2 = imagePathList.get(1);
			imagePath3 = imagePathList.get(2);
			imagePath4 = imagePathList.get(3);
			imagePath5 = imagePathList.get(4);
		}

		screenDisplay = getWindowManager().getDefaultDisplay();

		displaywidth = screenDisplay.getWidth();

		initViews();

		// Create the interstitial.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd
				.setAdUnitId("YOUR_AD_UNIT_ID");

		requestNewInterstitial();

		// Setting both width and height to the screen width makes the collage square. For example,
		// a 1080-pixel-wide display gives a 1080 by 1080 frame. The cast requires the frame's
		// parent in activity_editor to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainframelayout.getLayoutParams();
		params.width = displaywidth;
		params.height = displaywidth;
		mainframelayout.setLayoutParams(params);

		// Checking imagePath1 alone is enough, because the five paths are set together or not at
		// all.
		if (imagePath1 != null) {
			initFunction();
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.image_not_supported),
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * Must run after setContentView and before anything touches the cells, because it looks up
	 * every view and inflates the five-cell layout into Inflatelayout.
	 */
	void initViews() {
		Inflatelayout = (FrameLayout) findViewById(R.id.Inflatelayout);

		Pipframe_gallery = (LinearLayout) findViewById(R.id.Pipframe_gallery);
		BackgroundGallery = (LinearLayout) findViewById(R.id.BackgroundGallery);

		mainframelayout = (FrameLayout) findViewById(R.id.mainframelayout);
		squareImageview = (SquareImageView) findViewById(R.id.squareImageview);

		save = (ImageButton) findViewById(R.id.save);

		Pipframe_image = (ImageView) findViewById(R.id.Pipframe_image);
		ChangeBackground_image = (ImageView) findViewById(R.id.ChangeBackground_image);
		Sticker_image = (ImageView) findViewById(R.id.Sticker_image);
		Mirror_image = (ImageView) findViewById(R.id.Mirror_image);
		Text_image = (ImageView) findViewById(R.id.Text_image);

		// The inflated layout is added to Inflatelayout, not to mainframelayout. Because
		// attachToRoot is false, the parent passed here only supplies layout params.
		View inflateview = getLayoutInflater().inflate(
				R.layout.frameinflate_for5grid, mainframelayout, false);
		Inflatelayout.addView(inflateview);
		maskedframelayout1 = (MaskFrameLayout) inflateview
				.findViewById(R.id.five_maskedframelayout1);
		maskedframelayout2 = (MaskFrameLayout) inflateview
				.findViewById(R.id.five_maskedframelayout2);
		maskedframelayout3 = (MaskFrameLayout) inflateview
				.findViewById(R.id.five_maskedframelayout3);
		maskedframelayout4 = (MaskFrameLayout) inflateview
				.findViewById(R.id.five_maskedframelayout4);
		maskedframelayout5 = (MaskFrameLayout) inflateview
				.findViewById(R.id.five_maskedframelayout5);

		framelayout6 = (FrameLayout) inflateview
				.findViewById(R.id.five_framelayout6);

		// Starts with the frame gallery open and its icon highlighted.
		Pipframe_gallery.setVisibility(View.VISIBLE);
		BackgroundGallery.setVisibility(View.GONE);

		Pipframe_image.setBackgroundResource(R.drawable.pipframegreen);
		ChangeBackground_image.setBackgroundResource(R.drawable.changebackground);
		Sticker_image.setBackgroundResource(R.drawable.sticker);
		Mirror_image.setBackgroundResource(R.drawable.mirror);
		Text_image.setBackgroundResource(R.drawable.text);
		save.setBackgroundResource(R.drawable.save);

	}

	/**
	 * Loading runs in GetResizedBitmaps. The galleries and the collage are built only after it
	 * finishes.
	 */
	void initFunction() {
		new GetResizedBitmaps().execute();
	}

	/**
	 * Adds one thumbnail per frame layout. Each thumbnail's view ID is its index, and the click
	 * handler switches on it to load that layout's five masks and overlay.
	 */
	void setIconForPipGallery() {
		for (int pipimage = 0; pipimage < pipFrameSmallImages.length; pipimage++) {
			View pipFrame_view = getLayoutInflater().inflate(
					R.layout.galleryinflate_layout, null);

			final ImageView imageView = (ImageView) pipFrame_view
					.findViewById(R.id.lookup_img);

			// The ID doubles as the layout index that v.getId() reads in the click handler below.
			imageView.setId(pipimage);

			imageView.setImageResource(pipFrameSmallImages[pipimage]);

			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			Pipframe_gallery.addView(pipFrame_view);

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						// Each case decodes fresh bitmaps, and case i matches index i of
						// pipFrameSmallImages.
						switch (v.getId()) {

						case 0:

							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_1_1);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_1_2);
							tempBmp3 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_1_3);
							tempBmp4 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_1_4);
							tempBmp5 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_1_5);
							tempBmp6 = BitmapFactory.decodeResource(res,
									R.drawable.pip5grid_1_1);

							createPipCollage(
									new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5),
									new BitmapDrawable(res, tempBmp6));

							break;

						case 1:

							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_2_1);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_2_2);
							tempBmp3 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_2_3);
							tempBmp4 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_2_4);
							tempBmp5 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_2_5);
							tempBmp6 = BitmapFactory.decodeResource(res,
									R.drawable.pip5grid_2_1);

							createPipCollage(
									new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5),
									new BitmapDrawable(res, tempBmp6));

							break;

						case 2:

							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_3_1);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_3_2);
							tempBmp3 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_3_3);
							tempBmp4 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_3_4);
							tempBmp5 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_3_5);
							tempBmp6 = BitmapFactory.decodeResource(res,
									R.drawable.pip5grid_3_1);

							createPipCollage(
									new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5),
									new BitmapDrawable(res, tempBmp6));

							break;

						case 3:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_4_1);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_4_2);
							tempBmp3 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_4_3);
							tempBmp4 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_4_4);
							tempBmp5 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_4_5);
							tempBmp6 = BitmapFactory.decodeResource(res,
									R.drawable.pip5grid_4_1);

							createPipCollage(
									new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5),
									new BitmapDrawable(res, tempBmp6));

							break;

						case 4:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_5_1);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_5_2);
							tempBmp3 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_5_3);
							tempBmp4 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_5_4);
							tempBmp5 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_5_5);
							tempBmp6 = BitmapFactory.decodeResource(res,
									R.drawable.pip5grid_5_1);

							createPipCollage(
									new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5),
									new BitmapDrawable(res, tempBmp6));

							break;

						// Layouts 5 and 6 use a transparent overlay, as their pipImages entries
						// do.
						case 5:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_6_1);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_6_2);
							tempBmp3 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_6_3);
							tempBmp4 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_6_4);
							tempBmp5 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_6_5);
							tempBmp6 = BitmapFactory.decodeResource(res,
									R.drawable.transparent);

							createPipCollage(
									new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5),
									new BitmapDrawable(res, tempBmp6));

							break;

						case 6:

							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_7_1);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_7_2);
							tempBmp3 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_7_3);
							tempBmp4 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_7_4);
							tempBmp5 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_7_5);
							tempBmp6 = BitmapFactory.decodeResource(res,
									R.drawable.transparent);

							createPipCollage(
									new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5),
									new BitmapDrawable(res, tempBmp6));

							break;

						case 7:

							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_8_1);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_8_2);
							tempBmp3 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_8_3);
							tempBmp4 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_8_4);
							tempBmp5 = BitmapFactory.decodeResource(res,
									R.drawable.mask5grid_8_5);
							tempBmp6 = BitmapFactory.decodeResource(res,
									R.drawable.pip5grid_8_1);

							createPipCollage(
									new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5),
									new BitmapDrawable(res, tempBmp6));

							break;

						}// switch
					} catch (Exception e) {
						// Any exception from decoding or from createPipCollage is printed here,
						// and the swap below still runs.
						Runtime.getRuntime().gc();
						e.printStackTrace();
					}

					// Runs after createPipCollage has given the layouts the new drawables, so the
					// previous set is recycled only once nothing shows it. The new set then
					// becomes the one recycled on the next change.
					if (tempprevBmp1 != null && !tempprevBmp1.isRecycled()) {
						tempprevBmp1.recycle();
						tempprevBmp1 = null;
					}
					tempprevBmp1 = tempBmp1;

					if (tempprevBmp2 != null && !tempprevBmp2.isRecycled()) {
						tempprevBmp2.recycle();
						tempprevBmp2 = null;
					}
					tempprevBmp2 = tempBmp2;

					if (tempprevBmp3 != null && !tempprevBmp3.isRecycled()) {
						tempprevBmp3.recycle();
						tempprevBmp3 = null;
					}
					tempprevBmp3 = tempBmp3;

					if (tempprevBmp4 != null && !tempprevBmp4.isRecycled()) {
						tempprevBmp4.recycle();
						tempprevBmp4 = null;
					}
					tempprevBmp4 = tempBmp4;

					if (tempprevBmp5 != null && !tempprevBmp5.isRecycled()) {
						tempprevBmp5.recycle();
						tempprevBmp5 = null;
					}
					tempprevBmp5 = tempBmp5;

					if (tempprevBmp6 != null && !tempprevBmp6.isRecycled()) {
						tempprevBmp6.recycle();
						tempprevBmp6 = null;
					}
					tempprevBmp6 = tempBmp6;
				}
			});

		}
	}

	/**
	 * Sets each cell's mask and the overlay, then moves each SandboxView into its cell.
	 * removeAllViews comes first because a view can have only one parent, and each cell already
	 * holds its view from the previous call.
	 */
	void createPipCollage(Drawable mask1, Drawable mask2, Drawable mask3,
			Drawable mask4, Drawable mask5, Drawable pipFrame) {

		maskedframelayout1.setmDrawableMask(mask1);
		maskedframelayout2.setmDrawableMask(mask2);
		maskedframelayout3.setmDrawableMask(mask3);
		maskedframelayout4.setmDrawableMask(mask4);
		maskedframelayout5.setmDrawableMask(mask5);
		framelayout6.setBackgroundDrawable(pipFrame);

		maskedframelayout1.removeAllViews();
		maskedframelayout1.addView(view1);

		maskedframelayout2.removeAllViews();
		maskedframelayout2.addView(view2);

		maskedframelayout3.removeAllViews();
		maskedframelayout3.addView(view3);

		maskedframelayout4.removeAllViews();
		maskedframelayout4.addView(view4);

		maskedframelayout5.removeAllViews();
		maskedframelayout5.addView(view5);
	}

	/**
	 * Adds sixteen background thumbnails whose view IDs are their indices 0 to 15.
	 */
	void setIconForChangeBackgroundGallery() {

		for (int background = 0; background < backgroundSmallImages.length; background++) {
			View background_view = getLayoutInflater().inflate(
					R.layout.galleryinflate_layout, null);

			final ImageView imageView = (ImageView) background_view
					.findViewById(R.id.lookup_img);

			imageView.setId(background);

			imageView.setImageResource(backgroundSmallImages[background]);

			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			BackgroundGallery.addView(background_view);

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// prevBmp keeps the bitmap being replaced, so it can be recycled after the
					// switch.
					prevBmp = currBmp;

					switch (v.getId()) {

					// Index 0 opens the picker and leaves currBmp unchanged. The background
					// changes later, in onActivityResult.
					case 0:
						chooseImage();
						break;

					case 1:
						currBmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.gradiantbig1);
						squareImageview.setImageBitmap(currBmp);
						break;

					case 2:
						currBmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.gradiantbig2);
						squareImageview.setImageBitmap(currBmp);
						break;

					case 3:
						currBmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.gradiantbig3);
						squareImageview.setImageBitmap(currBmp);
						break;

					case 4:
						currBmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.gradiantbig4);
						squareImageview.setImageBitmap(currBmp);
						break;

					case 5:
						currBmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.gradiantbig5);
						squareImageview.setImageBitmap(currBmp);
						break;

					case 6:
						currBmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.gradiantbig6);
						squareImageview.setImageBitmap(currBmp);
						break;

					case 7:
						currBmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.gradiantbig7);
						squareImageview.setImageBitmap(currBmp);
						break;

					case 8:
						currBmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.gradiantbig8);
						squareImageview.setImageBitmap(currBmp);
						break;

					case 9:
						currBmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.gradiantbig9);
						squareImageview.setImageBitmap(currBmp);
						break;

					case 10:
						currBmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.gradiantbig10);
						squareImageview.setImageBitmap(currBmp);
						break;

					case 11:
						currBmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.gradiantbig11);
						squareImageview.setImageBitmap(currBmp);
						break;

					case 12:
						currBmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.gradiantbig12);
						squareImageview.setImageBitmap(currBmp);
						break;

					case 13:
						currBmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.gradiantbig13);
						squareImageview.setImageBitmap(currBmp);
						break;

					case 14:
						currBmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.gradiantbig14);
						squareImageview.setImageBitmap(currBmp);
						break;

					case 15:
						currBmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.gradiantbig15);
						squareImageview.setImageBitmap(currBmp);
						break;

					}// switch

					// check to recycle

					if (prevBmp != null) {
						// Recycles only when a new bitmap replaced the old one. For index 0,
						// prevBmp equals currBmp, so nothing is recycled. On the first pick
						// prevBmp is null.
						if (prevBmp != currBmp) {
							if (!prevBmp.isRecycled()) {
								prevBmp.recycle();
								prevBmp = null;
							}
						}
					}

				}
			});

		}
	}

	/**
	 * Cuts out the centred square whose side is the shorter of width and height. For 800 by 600:
	 * newWidth and newHeight are both 600, cropW is (800-600)/2 = 100, and cropH is (600-800)/2 =
	 * -100, clamped to 0, so the square starts at x 100. For 600 by 800 the offset moves to y 100
	 * instead.
	 */
	public static Bitmap cropToSquare(Bitmap bitmap) {

		// Get your bitmap
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = (height > width) ? width : height;
		// When the image is taller, height - (height - width) equals width. Otherwise it is
		// height, which is then the shorter side.
		int newHeight = (height > width) ? height - (height - width) : height;

		int cropW = (width - height) / 2;
		cropW = (cropW < 0) ? 0 : cropW;
		int cropH = (height - width) / 2;

		cropH = (cropH < 0) ? 0 : cropH;

		return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
	}

	/**
	 * Reads the text, size, colour and font that TextActivity keeps in static fields, and adds the
	 * rendered text as a movable item. Call it only after TextActivity returns RESULT_OK.
	 */
	void getText() {
		AddBitmapOnFramelayout(
				this,
				textAsBitmap(TextActivity.edit_text_str,
						TextActivity.textsize, TextActivity.textcolor,
						TextActivity.externalFont));

	}

	/**
	 * Renders one line of text into a bitmap just large enough for it. Text that measures zero
	 * width, such as an empty string, returns null, and AddBitmapOnFramelayout then ignores it.
	 */
	public Bitmap textAsBitmap(String text, float textSize, int textColor,
			Typeface Font) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTypeface(Font);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Drawing at y equal to the ascent's size puts the tallest glyphs at the top edge, and
		// height adds the descent below the baseline, with +0.5 rounding. For example, ascent
		// -30.4 and descent 7.8 give baseline 30.4 and height (int) 38.7 = 38.
		float baseline = Math.abs(paint.ascent()); // ascent() is negative
		int width = (int) (paint.measureText(text) + 0.5f); // round
		int height = (int) (baseline + paint.descent() + 0.5f);
		if (width == 0) {
			return null;
		} else {
			// Stored in the field textImage so the back handler can recycle it. Each call replaces
			// the reference.
			textImage = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(textImage);
			canvas.drawText(text, 0, baseline, paint);
		}
		return textImage;
	}

	/**
	 * Wraps a bitmap in a ClipArt sized against the whole screen and adds it to the square frame.
	 * A null bitmap is ignored.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void AddBitmapOnFramelayout(Context context, Bitmap bmp) {
		if (bmp != null) {
			int w = 0, h = 0;

			try {
				// API 17 and later use displaywidth and getHeight. Older versions call getRawWidth
				// and getRawHeight by reflection. If that lookup or call fails, w and h stay 0 and
				// the ClipArt is still added.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {  // JELLY_BEAN_MR1=17
					w = displaywidth;
					h = screenDisplay.getHeight();
				} else {

					Method mGetRawH = Display.class
							.getMethod("getRawHeight");
					Method mGetRawW = Display.class.getMethod("getRawWidth");

					try {
						w = (Integer) mGetRawW.invoke(screenDisplay);
						h = (Integer) mGetRawH.invoke(screenDisplay);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}

				}
			} catch (NoSuchMethodException e) {

				e.printStackTrace();

			}

			ClipArt ca = new ClipArt(context, bmp, w, h);
			mainframelayout.addView(ca);
			// count starts at 1 and rises with each item, so each ClipArt gets a different ID from
			// the others.
			ca.setId(count++);
			// Tapping any ClipArt calls disableAll on every ClipArt in the frame.
			ca.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					disableall();
				}
			});

		}
	}

	/**
	 * The result comes back in onActivityResult under CHOOSE_IMAGE_REQUEST_CODE.
	 */
	private void chooseImage() {
		Intent intent = new Intent(this, MyImagePickerActivity.class);
		startActivityForResult(intent, CHOOSE_IMAGE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The picked photo is scaled against the screen width, then GetImageAsync crops and blurs
		// it into the background. A null result shows the not-supported message instead.
		if (requestCode == CHOOSE_IMAGE_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			String imgPath = data
					.getStringExtra("NewImagePath");

			resizedBitmap = new ResizeImage(getApplicationContext()).getBitmap(
					imgPath, displaywidth);
			if (resizedBitmap != null)
				new GetImageAsync().execute(resizedBitmap);
			else
				Toast.makeText(context,
						getResources().getString(R.string.image_not_supported),
						Toast.LENGTH_SHORT).show();
		}

		// The text icon is reset on any result, but text is added only on RESULT_OK.
		if (requestCode == ADD_TEXT_REQUEST_CODE) {
			Text_image.setBackgroundResource(R.drawable.text);
			if (resultCode == Activity.RESULT_OK)
				getText();
		}

		// Returning from the share screen restores the plain save icon that onClick turned green.
		if (requestCode == OPEN_SHAREKIT_REQUEST_CODE) {
			save.setBackgroundResource(R.drawable.save);
		}

	}

	/**
	 * This captures the frame's drawing cache and writes it to filePath as a full-quality PNG.
	 */
	public Bitmap saveFrameLayout(FrameLayout frameLayout, String filePath) {
		// The drawing cache must be enabled and built before getDrawingCache returns the captured
		// pixels.
		frameLayout.setDrawingCacheEnabled(true);
		frameLayout.buildDrawingCache();

		// Keeps the previous capture so it can be recycled below once replaced.
		prevSaveDrawingCacheShare = saveDrawingCacheShare;

		saveDrawingCacheShare = frameLayout.getDrawingCache();

		try {
			// This creates the folder that SaveImageAsync builds filePath in, so both must name the
			// same folder.
			String folderPath = Environment.getExternalStorageDirectory()
					+ File.separator + "PIP Collage"
					+ File.separator;
			new File(folderPath).mkdirs();
			// A failed write deletes the file. SaveImageAsync checks whether the file exists before
			// sharing. The stream is closed whether or not the write succeeds.
			try (FileOutputStream fos = new FileOutputStream(filePath)) {
				if (!saveDrawingCacheShare.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					throw new IOException("PNG not written: " + filePath);
				}
				fos.flush();
			}
		} catch (Exception e) {
			new File(filePath).delete();
		} finally {
			frameLayout.destroyDrawingCache();
		}

		// Recycles the earlier capture only when it differs from the new one.
		if (prevSaveDrawingCacheShare != null) {
			if (prevSaveDrawingCacheShare != saveDrawingCacheShare) {
				if (!prevSaveDrawingCacheShare.isRecycled()) {
					prevSaveDrawingCacheShare.recycle();
					prevSaveDrawingCacheShare = null;
				}
			}
		}
		Runtime.getRuntime().gc();

		return saveDrawingCacheShare;
	}

	/**
	 * Sends the PNG through the system chooser with the subject and SMS body filled in.
	 */
	private void shareimage_sharekit(Uri uri) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra("sms_body", "Pip Collage");
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_SUBJECT, "Pip Collage");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(share, "Share image by..."));
		Runtime.getRuntime().gc();
	}

	/**
	 * Opens Photoshare for a result, so onActivityResult can restore the save icon when it
	 * returns.
	 */
	private void opensharekit(Uri uri) {
		Intent shareIntent = new Intent(EditorActivity_5Grid.this, Photoshare.class);
		shareIntent.setData(uri);
		String nativeAdId = "";
		shareIntent.putExtra("NativeAdId", nativeAdId);
		startActivityForResult(shareIntent, OPEN_SHAREKIT_REQUEST_CODE);
	}

	/**
	 * When an interstitial is loaded, it is shown, and on close a new one is requested before the
	 * share screen opens. Otherwise the share screen opens at once.
	 */
	public void ShowAd(final Uri uri) {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					requestNewInterstitial();
					opensharekit(uri);
				}
			});
		} else {
			opensharekit(uri);
		}
	}

	/**
	 * Every branch highlights its own icon and resets the others. All branches except Mirror also
	 * deselect ClipArt items first.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The save icon stays green until the share screen returns. Saving itself runs in
		// SaveImageAsync.
		case R.id.save:
			Pipframe_image.setBackgroundResource(R.drawable.pipframe);
			ChangeBackground_image
					.setBackgroundResource(R.drawable.changebackground);
			Sticker_image.setBackgroundResource(R.drawable.sticker);
			Mirror_image.setBackgroundResource(R.drawable.mirror);
			Text_image.setBackgroundResource(R.drawable.text);
			save.setBackgroundResource(R.drawable.savegreen);
			disableall();
			new SaveImageAsync().execute();
			break;

		case R.id.Pipframe_btn:
			disableall();
			Pipframe_gallery.setVisibility(View.VISIBLE);
			BackgroundGallery.setVisibility(View.GONE);
			Pipframe_image.setBackgroundResource(R.drawable.pipframegreen);
			ChangeBackground_image
					.setBackgroundResource(R.drawable.changebackground);
			Sticker_image.setBackgroundResource(R.drawable.sticker);
			Mirror_image.setBackgroundResource(R.drawable.mirror);
			Text_image.setBackgroundResource(R.drawable.text);
			save.setBackgroundResource(R.drawable.save);
			break;

		case R.id.ChangeBackground_btn:
			disableall();
			Pipframe_gallery.setVisibility(View.GONE);
			BackgroundGallery.setVisibility(View.VISIBLE);
			Pipframe_image.setBackgroundResource(R.drawable.pipframe);
			ChangeBackground_image
					.setBackgroundResource(R.drawable.changebackgroundgreen);
			Sticker_image.setBackgroundResource(R.drawable.sticker);
			Mirror_image.setBackgroundResource(R.drawable.mirror);
			Text_image.setBackgroundResource(R.drawable.text);
			save.setBackgroundResource(R.drawable.save);
			break;

		// Replaces whatever occupies stickerFragmentHolder with a new StickerFragment, whose taps
		// call stickerOnClick here.
		case R.id.Sticker_btn:
			disableall();

			StickerFragment stickerFragment = new StickerFragment();
			stickerFragment
					.setOnStickerGridClickListner(EditorActivity_5Grid.this);
			getFragmentManager().beginTransaction()
					.replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment").commit();
			Pipframe_image.setBackgroundResource(R.drawable.pipframe);
			ChangeBackground_image
					.setBackgroundResource(R.drawable.changebackground);
			Sticker_image.setBackgroundResource(R.drawable.stickergreen);
			Mirror_image.setBackgroundResource(R.drawable.mirror);
			Text_image.setBackgroundResource(R.drawable.text);
			save.setBackgroundResource(R.drawable.save);
			break;

		// flipcount goes from 0 to 1 while scaleX becomes -1, and from 1 back to 0 while scaleX
		// returns to 1. A scaleX of -1 mirrors the view around its pivot.
		case R.id.Mirror_btn:

			if (flipcount == 0) {
				Inflatelayout.setScaleX(-1);
				flipcount = flipcount + 1;
			} else {
				Inflatelayout.setScaleX(1);
				flipcount = flipcount - 1;
			}
			Pipframe_image.setBackgroundResource(R.drawable.pipframe);
			ChangeBackground_image
					.setBackgroundResource(R.drawable.changebackground);
			Sticker_image.setBackgroundResource(R.drawable.sticker);
			Mirror_image.setBackgroundResource(R.drawable.mirrorgreen);
			Text_image.setBackgroundResource(R.drawable.text);
			save.setBackgroundResource(R.drawable.save);
			break;

		// The result comes back under ADD_TEXT_REQUEST_CODE, and TextActivity's static fields
		// carry the text.
		case R.id.Text_btn:
			Pipframe_image.setBackgroundResource(R.drawable.pipframe);
			ChangeBackground_image
					.setBackgroundResource(R.drawable.changebackground);
			Sticker_image.setBackgroundResource(R.drawable.sticker);
			Mirror_image.setBackgroundResource(R.drawable.mirror);
			Text_image.setBackgroundResource(R.drawable.textgreen);
			save.setBackgroundResource(R.drawable.save);
			disableall();

			Intent textIntent = new Intent(this, TextActivity.class);
			startActivityForResult(textIntent, ADD_TEXT_REQUEST_CODE);

		}
	}

	/**
	 * View that draws one photo, which the user drags with one finger and scales and rotates with
	 * two. Touches outside the view, or where the cell's mask pixel is 0, are refused so this view
	 * does not handle them.
	 */
	public class SandboxView extends View implements View.OnTouchListener {
		private final Bitmap bitmap;
		private final int width;
		private final int height;
		/**
		 * position is where the bitmap's centre is drawn. scale and angle (in radians) are applied
		 * around that centre.
		 */
		private Matrix transform = new Matrix();
		private Vector2D position = new Vector2D();

		private float scale = 1.0f;
		private float angle = 0.0f;

		private Paint paint;
		/**
		 * Supplies the current and previous pointer positions that onTouch reads.
		 */
		private TouchManager touchManager = new TouchManager(2);
		private boolean isInitialized = false;

		private Vector2D vca = null;
		private Vector2D vcb = null;
		private Vector2D vpa = null;
		private Vector2D vpb = null;

		/**
		 * width and height are taken from the bitmap once and used to centre it in onDraw.
		 */
		public SandboxView(Context context, Bitmap bitmap) {
			super(context);

			this.bitmap = bitmap;
			this.width = bitmap.getWidth();
			this.height = bitmap.getHeight();

			setOnTouchListener(this);

			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);
		}

		/**
		 * Converts radians to degrees for Matrix.postRotate. For example, pi/2 gives 90.
		 */
		private float getDegreesFromRadians(float angle) {
			return (float) (angle * 180.0 / Math.PI);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// position is set on the first draw because the view's size is not known at
			// construction. A 540 by 540 cell centres the bitmap at (270, 270).
			if (!isInitialized) {
				isInitialized = true;
				int w = getWidth();
				int h = getHeight();
				position.set(w / 2, h / 2);
			}
			// The order is: move the bitmap's centre to the origin, rotate, scale, then move to
			// position, so rotation and scaling pivot on the centre. For example, a 200 by 100
			// bitmap with angle 0, scale 1 and position (270, 270) is drawn with its top-left
			// corner at (170, 220).
			transform.reset();
			transform.postTranslate(-width / 2.0f, -height / 2.0f);
			transform.postRotate(getDegreesFromRadians(angle));
			transform.postScale(scale, scale);
			transform.postTranslate(position.getX(), position.getY());
			canvas.drawBitmap(bitmap, transform, paint);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touching any cell deselects the ClipArt items.
			disableall();

			// Ignore touches outside the view or on transparent parts of its mask
			if (v.getId() == sandboxViewId5) {
				positionX = (int) event.getX();
				positionY = (int) event.getY();
				// Points at x or y of 0, or at or beyond the width or height, are refused.
				// Returning false leaves the event unconsumed.
				if (positionX <= 0 || positionY <= 0
						|| positionX >= v.getWidth()
						|| positionY >= v.getHeight()) {
					return false;
				}

				int pixel = maskedframelayout5.getMaskBitmap().getPixel(
						positionX, positionY);

				// A pixel value of 0 has all four channels at zero, and such points count as
				// outside the cell's shape.
				if (pixel == 0) {
					return false;
				}

			}

			// The same test repeats for cells 4 down to 1, each against its own layout's mask. IDs
			// are distinct, so at most one block applies.
			if (v.getId() == sandboxViewId4) {
				positionX = (int) event.getX();
				positionY = (int) event.getY();
				if (positionX <= 0 || positionY <= 0
						|| positionX >= v.getWidth()
						|| positionY >= v.getHeight()) {
					return false;
				}
				int pixel = maskedframelayout4.getMaskBitmap().getPixel(
						positionX, positionY);

				if (pixel == 0) {
					return false;
				}

			}

			if (v.getId() == sandboxViewId3) {
				positionX = (int) event.getX();
				positionY = (int) event.getY();
				if (positionX <= 0 || positionY <= 0
						|| positionX >= v.getWidth()
						|| positionY >= v.getHeight()) {
					return false;
				}

				int pixel = maskedframelayout3.getMaskBitmap().getPixel(
						positionX, positionY);

				if (pixel == 0) {
					return false;
				}

			}

			if (v.getId() == sandboxViewId2) {
				positionX = (int) event.getX();
				positionY = (int) event.getY();
				if (positionX <= 0 || positionY <= 0
						|| positionX >= v.getWidth()
						|| positionY >= v.getHeight()) {
					return false;
				}

				int pixel = maskedframelayout2.getMaskBitmap().getPixel(
						positionX, positionY);

				if (pixel == 0) {
					return false;
				}

			}

			if (v.getId() == sandboxViewId1) {
				positionX = (int) event.getX();
				positionY = (int) event.getY();
				if (positionX <= 0 || positionY <= 0
						|| positionX >= v.getWidth()
						|| positionY >= v.getHeight()) {
					return false;
				}

				int pixel = maskedframelayout1.getMaskBitmap().getPixel(
						positionX, positionY);

				if (pixel == 0) {
					return false;
				}

			}

			vca = null;
			vcb = null;
			vpa = null;
			vpb = null;

			try {
				touchManager.update(event);
				// With one finger down, the photo moves by the distance that finger moved since
				// the last event.
				if (touchManager.getPressCount() == 1) {
					vca = touchManager.getPoint(0);
					vpa = touchManager.getPreviousPoint(0);
					position.add(touchManager.moveDelta(0));
				} else if (touchManager.getPressCount() == 2) {
					vca = touchManager.getPoint(0);
					vpa = touchManager.getPreviousPoint(0);
					vcb = touchManager.getPoint(1);
					vpb = touchManager.getPreviousPoint(1);
					Vector2D current = touchManager.getVector(0, 1);
					Vector2D previous = touchManager.getPreviousVector(0, 1);
					float currentDistance = current.getLength();
					float previousDistance = previous.getLength();
					if (previousDistance != 0) {
						scale *= currentDistance / previousDistance;
					}
					angle -= Vector2D.getSignedAngleBetween(current, previous);
				}
				invalidate();
			} catch (Throwable t) {
			}
			// Returning true keeps the rest of the gesture coming to this view.
			return true;
		}
	}

	/**
	 * Forwards the event one cell down from the highest-numbered cell that holds a SandboxView: if
	 * cell 5 holds one, cell 4 gets the event, otherwise the check moves down the chain. Always
	 * returns false, so the event stays unconsumed here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (maskedframelayout5.getChildCount() > 0
				&& maskedframelayout5.getChildAt(0) instanceof SandboxView) {
			dispatchEventToView(maskedframelayout4, event);
		} else if (maskedframelayout4.getChildCount() > 0
				&& maskedframelayout4.getChildAt(0) instanceof SandboxView) {
			dispatchEventToView(maskedframelayout3, event);
		} else if (maskedframelayout3.getChildCount() > 0
				&& maskedframelayout3.getChildAt(0) instanceof SandboxView) {
			dispatchEventToView(maskedframelayout2, event);
		} else if (maskedframelayout2.getChildCount() > 0
				&& maskedframelayout2.getChildAt(0) instanceof SandboxView) {
			dispatchEventToView(maskedframelayout1, event);
		}
		return false;
	}

	/**
	 * If the frame's first child is a SandboxView, the event goes to it directly, so its onTouch
	 * runs the mask test. Otherwise the frame receives it.
	 */
	private void dispatchEventToView(FrameLayout frame, MotionEvent event) {
		if (frame.getChildAt(0) instanceof SandboxView) {
			frame.getChildAt(0).dispatchTouchEvent(event);
		} else {
			frame.dispatchTouchEvent(event);
		}
	}

	/**
	 * Calls disableAll on each ClipArt child of the square frame and skips any other child.
	 */
	public void disableall() {
		for (int i = 0; i < mainframelayout.getChildCount(); i++) {
			if (mainframelayout.getChildAt(i) instanceof ClipArt) {
				((ClipArt) mainframelayout.getChildAt(i)).disableAll();
			}
		}
	}

	/**
	 * super finishes the activity first. The remaining steps recycle each bitmap field still held
	 * and detach the view tree.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if (blurredBitmap != null) {
			if (!blurredBitmap.isRecycled()) {
				blurredBitmap.recycle();
				blurredBitmap = null;
			}
		}
		if (croppedBitmap != null) {
			if (!croppedBitmap.isRecycled()) {
				croppedBitmap.recycle();
				croppedBitmap = null;
			}
		}

		if (resizedBitmap1 != null) {
			if (!resizedBitmap1.isRecycled()) {
				resizedBitmap1.recycle();
				resizedBitmap1 = null;
			}
		}
		if (resizedBitmap2 != null) {
			if (!resizedBitmap2.isRecycled()) {
				resizedBitmap2.recycle();
				resizedBitmap2 = null;
			}
		}
		if (resizedBitmap3 != null) {
			if (!resizedBitmap3.isRecycled()) {
				resizedBitmap3.recycle();
				resizedBitmap3 = null;
			}
		}
		if (resizedBitmap4 != null) {
			if (!resizedBitmap4.isRecycled()) {
				resizedBitmap4.recycle();
				resizedBitmap4 = null;
			}
		}
		if (resizedBitmap5 != null) {
			if (!resizedBitmap5.isRecycled()) {
				resizedBitmap5.recycle();
				resizedBitmap5 = null;
			}
		}

		if (tempBmp1 != null) {
			if (!tempBmp1.isRecycled()) {
				tempBmp1.recycle();
				tempBmp1 = null;
			}
		}
		if (tempBmp2 != null) {
			if (!tempBmp2.isRecycled()) {
				tempBmp2.recycle();
				tempBmp2 = null;
			}
		}
		if (tempBmp3 != null) {
			if (!tempBmp3.isRecycled()) {
				tempBmp3.recycle();
				tempBmp3 = null;
			}
		}
		if (tempBmp4 != null) {
			if (!tempBmp4.isRecycled()) {
				tempBmp4.recycle();
				tempBmp4 = null;
			}
		}
		if (tempBmp5 != null) {
			if (!tempBmp5.isRecycled()) {
				tempBmp5.recycle();
				tempBmp5 = null;
			}
		}
		if (tempBmp6 != null) {
			if (!tempBmp6.isRecycled()) {
				tempBmp6.recycle();
				tempBmp6 = null;
			}
		}

		if (tempprevBmp1 != null) {
			if (!tempprevBmp1.isRecycled()) {
				tempprevBmp1.recycle();
				tempprevBmp1 = null;
			}
		}
		if (tempprevBmp2 != null) {
			if (!tempprevBmp2.isRecycled()) {
				tempprevBmp2.recycle();
				tempprevBmp2 = null;
			}
		}
		if (tempprevBmp3 != null) {
			if (!tempprevBmp3.isRecycled()) {
				tempprevBmp3.recycle();
				tempprevBmp3 = null;
			}
		}
		if (tempprevBmp4 != null) {
			if (!tempprevBmp4.isRecycled()) {
				tempprevBmp4.recycle();
				tempprevBmp4 = null;
			}
		}
		if (tempprevBmp5 != null) {
			if (!tempprevBmp5.isRecycled()) {
				tempprevBmp5.recycle();
				tempprevBmp5 = null;
			}
		}
		if (tempprevBmp6 != null) {
			if (!tempprevBmp6.isRecycled()) {
				tempprevBmp6.recycle();
				tempprevBmp6 = null;
			}
		}

		if (currBmp != null) {
			if (!currBmp.isRecycled()) {
				currBmp.recycle();
				currBmp = null;
			}
		}

		if (prevBmp != null) {
			if (!prevBmp.isRecycled()) {
				prevBmp.recycle();
				prevBmp = null;
			}
		}

		if (saveDrawingCacheShare != null) {
			if (!saveDrawingCacheShare.isRecycled()) {
				saveDrawingCacheShare.recycle();
				saveDrawingCacheShare = null;
			}
		}

		if (prevSaveDrawingCacheShare != null) {
			if (!prevSaveDrawingCacheShare.isRecycled()) {
				prevSaveDrawingCacheShare.recycle();
				prevSaveDrawingCacheShare = null;
			}
		}

		if (textImage != null) {
			if (!textImage.isRecycled()) {
				textImage.recycle();
				textImage = null;
				Runtime.getRuntime().gc();
			}
		}


		if (resizedBitmap != null) {
			if (!resizedBitmap.isRecycled()) {
				resizedBitmap.recycle();
				resizedBitmap = null;
			}
		}

		// Drops the references to the SandboxViews so they and their bitmaps can be collected.
		view1 = null;
		view2 = null;
		view3 = null;
		view4 = null;
		view5 = null;

		// Starts the walk at the view with the ID parent in activity_editor.
		unbindDrawables(findViewById(R.id.parent));

		System.gc();
	}

	/**
	 * Decodes the five photos in the background, then on the UI thread builds the cells, galleries
	 * and background. If any photo fails to load, the screen closes.
	 */
	class GetResizedBitmaps extends AsyncTask<String, Void, String> {

		ProgressDialog dialog = new ProgressDialog(EditorActivity_5Grid.this);

		/**
		 * ResizeImage scales each photo against displaywidth. A null return marks a failure that
		 * onPostExecute handles.
		 */
		@Override
		protected String doInBackground(String... params) {

			resizedBitmap1 = new ResizeImage(context).getBitmap(imagePath1,
					displaywidth);
			resizedBitmap2 = new ResizeImage(context).getBitmap(imagePath2,
					displaywidth);
			resizedBitmap3 = new ResizeImage(context).getBitmap(imagePath3,
					displaywidth);
			resizedBitmap4 = new ResizeImage(context).getBitmap(imagePath4,
					displaywidth);
			resizedBitmap5 = new ResizeImage(context).getBitmap(imagePath5,
					displaywidth);

			return null;
		}

		@Override
		protected void onPreExecute() {
			dialog.setCancelable(false);
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {

			dialog.dismiss();

			// All five photos must load. A single null sends the code to the not-supported message
			// and finish.
			if (resizedBitmap1 != null && resizedBitmap2 != null
					&& resizedBitmap3 != null && resizedBitmap4 != null
					&& resizedBitmap5 != null) {
				view1 = new SandboxView(context, resizedBitmap1);
				view2 = new SandboxView(context, resizedBitmap2);
				view3 = new SandboxView(context, resizedBitmap3);
				view4 = new SandboxView(context, resizedBitmap4);
				view5 = new SandboxView(context, resizedBitmap5);

				// On API 17 and later, generateViewId supplies the IDs. Older versions use the
				// fixed IDs 1 to 5.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) // JELLY_BEAN_MR1=17
				{
					sandboxViewId1 = View.generateViewId();
					view1.setId(sandboxViewId1);

					sandboxViewId2 = View.generateViewId();
					view2.setId(sandboxViewId2);

					sandboxViewId3 = View.generateViewId();
					view3.setId(sandboxViewId3);

					sandboxViewId4 = View.generateViewId();
					view4.setId(sandboxViewId4);

					sandboxViewId5 = View.generateViewId();
					view5.setId(sandboxViewId5);
				} else {
					view1.setId(1);
					sandboxViewId1 = 1;

					view2.setId(2);
					sandboxViewId2 = 2;

					view3.setId(3);
					sandboxViewId3 = 3;

					view4.setId(4);
					sandboxViewId4 = 4;

					view5.setId(5);
					sandboxViewId5 = 5;
				}

				// positionOfImageInGrid must be from 0 to 7, since each of these arrays has eight
				// entries.
				tempBmp1 = BitmapFactory.decodeResource(res,
						maskImageOne[positionOfImageInGrid]);

				tempBmp2 = BitmapFactory.decodeResource(res,
						maskImageTwo[positionOfImageInGrid]);

				tempBmp3 = BitmapFactory.decodeResource(res,
						maskImageThree[positionOfImageInGrid]);

				tempBmp4 = BitmapFactory.decodeResource(res,
						maskImageFour[positionOfImageInGrid]);

				tempBmp5 = BitmapFactory.decodeResource(res,
						maskImageFive[positionOfImageInGrid]);

				tempBmp6 = BitmapFactory.decodeResource(res,
						pipImages[positionOfImageInGrid]);

				createPipCollage(new BitmapDrawable(res, tempBmp1),
						new BitmapDrawable(res, tempBmp2), new BitmapDrawable(
								res, tempBmp3), new BitmapDrawable(res,
								tempBmp4), new BitmapDrawable(res, tempBmp5),
						new BitmapDrawable(res, tempBmp6));

				if (tempprevBmp1 != null && !tempprevBmp1.isRecycled()) {
					tempprevBmp1.recycle();
					tempprevBmp1 = null;
				}
				tempprevBmp1 = tempBmp1;

				if (tempprevBmp2 != null && !tempprevBmp2.isRecycled()) {
					tempprevBmp2.recycle();
					tempprevBmp2 = null;
				}
				tempprevBmp2 = tempBmp2;

				if (tempprevBmp3 != null && !tempprevBmp3.isRecycled()) {
					tempprevBmp3.recycle();
					tempprevBmp3 = null;
				}
				tempprevBmp3 = tempBmp3;

				if (tempprevBmp4 != null && !tempprevBmp4.isRecycled()) {
					tempprevBmp4.recycle();
					tempprevBmp4 = null;
				}
				tempprevBmp4 = tempBmp4;

				if (tempprevBmp5 != null && !tempprevBmp5.isRecycled()) {
					tempprevBmp5.recycle();
					tempprevBmp5 = null;
				}
				tempprevBmp5 = tempBmp5;

				if (tempprevBmp6 != null && !tempprevBmp6.isRecycled()) {
					tempprevBmp6.recycle();
					tempprevBmp6 = null;
				}
				tempprevBmp6 = tempBmp6;

				// The galleries are built only after the five views exist, because their click
				// handlers pass those views to createPipCollage.
				setIconForPipGallery();

				setIconForChangeBackgroundGallery();

				// The first photo, cropped and blurred, becomes the starting background.
				if (resizedBitmap1 != null) {
					new GetImageAsync().execute(resizedBitmap1);
				}

			} else {
				Toast.makeText(context,
						getResources().getString(R.string.image_not_supported),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Crops the given bitmap to a centred square and blurs it off the UI thread, then shows the
	 * result as the background.
	 */
	private class GetImageAsync extends AsyncTask<Bitmap, Void, String> {
		ProgressDialog dialog = new ProgressDialog(EditorActivity_5Grid.this);

		@Override
		protected void onPreExecute() {
			dialog.setCancelable(false);
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Bitmap... params) {

			// Cropping first makes the blurred result square, matching the square background view.
			// Each run overwrites croppedBitmap and blurredBitmap.
			croppedBitmap = EditorActivity_5Grid.cropToSquare(params[0]);
			FastBlur fb = new FastBlur();
			blurredBitmap = fb.fastblur(croppedBitmap, 35);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			squareImageview.setImageBitmap(blurredBitmap);
			new Util().customToast(EditorActivity_5Grid.this);
		}
	}

	/**
	 * Saves the collage, asks the media scanner to index the file, then shows the ad and opens the
	 * share screen.
	 */
	private class SaveImageAsync extends AsyncTask<String, Void, String> {
		ProgressDialog dialog = new ProgressDialog(EditorActivity_5Grid.this);
		/**
		 * Path built in onPreExecute and checked in onPostExecute.
		 */
		File isfile;

		@Override
		protected void onPreExecute() {
			dialog.setCancelable(false);
			dialog.setMessage("Saving your image...");
			dialog.show();
			// A random UUID name means each save creates a new file rather than overwriting an
			// earlier one. The layout is drawn here, on the UI thread that draws it on screen.
			String imagename1 = UUID.randomUUID().toString() + ".png";

			saveFrameLayout(
					mainframelayout,
					Environment.getExternalStorageDirectory() + "/PIP Collage/"
							+ imagename1);

			isfile = new File(Environment.getExternalStorageDirectory()
					+ "/PIP Collage/" + imagename1);
		}

		/**
		 * The scan completion listener has an empty body, so no work follows the scan.
		 */
		@Override
		protected String doInBackground(String... params) {
			//refresh the media content
			MediaScannerConnection.scanFile(context,
					new String[] { isfile.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			Runtime.getRuntime().gc();

			// Whether the file exists tells whether saveFrameLayout wrote the PNG, since a failed
			// write deletes it.
			if (isfile.exists()) {
				Uri uri = Uri.fromFile(isfile);
				if (uri != null) {
					ShowAd(uri);
				}
			} else {
				Toast.makeText(context, "Image could not be saved", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Called once at start and again after each ad closes, so a fresh ad can load for the next
	 * save.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Walks the tree depth-first. It clears each background drawable's callback so the drawable no
	 * longer points at its view, and removes a group's children after visiting them.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {

			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			// AdapterView subclasses throw UnsupportedOperationException from removeAllViews. The
			// exception is ignored so the walk continues.
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {
			}

		}
	}

	/**
	 * StickerFragment calls this with a drawable resource ID. The sticker becomes a movable
	 * ClipArt, and the sticker icon returns to plain.
	 */
	@Override
	public void stickerOnClick(int stickerId) {
		AddBitmapOnFramelayout(
				EditorActivity_5Grid.this,
				BitmapFactory.decodeResource(getResources(),
						stickerId));
		Sticker_image.setBackgroundResource(R.drawable.sticker);
	}
}
