/*
 * Runs the editor screen for a four-photo collage. Each of four user photos is loaded at screen
 * width and wrapped in a SandboxView that can be dragged, pinched and rotated, then placed in one
 * of four mask-shaped slots under a frame overlay, over a blurred or gradient background. onCreate
 * reads the four paths and a layout index. GetResizedBitmaps decodes the photos off the UI thread,
 * then builds the collage, fills the frame and background galleries, and starts GetImageAsync to
 * blur the first photo into the backdrop. Toolbar clicks switch galleries, mirror the collage, add
 * stickers or text as ClipArt views, or save the main frame to a PNG and then show an interstitial
 * ad (when one is loaded) before the share screen. Decoded bitmaps live in paired current/previous
 * fields so each replacement recycles the old one, and onBackPressed recycles all of them.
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
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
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

/**
 * Implements the StickerFragment callback so sticker picks come back through stickerOnClick. Its
 * own onTouch forwards events between mask slots.
 */
public class EditorActivity_4Grid extends Activity implements View.OnClickListener,
		View.OnTouchListener, StickerFragment.StickerGridClickListner {

	private Resources res;
	private int displaywidth;
	/**
	 * Next view id for a ClipArt. It starts at 1000 and increments with each sticker or text
	 * added, so the first gets 1000 and the second 1001.
	 */
	private int count = 1000;
	private FrameLayout Inflatelayout;
	private LinearLayout Pipframe_gallery, BackgroundGallery;
	private FrameLayout mainframelayout;
	/**
	 * Four slots whose content is clipped by a mask drawable. After createPipCollage each holds
	 * one SandboxView, and SandboxView.onTouch also reads their mask bitmaps for hit testing.
	 */
	private MaskFrameLayout maskedframelayout1, maskedframelayout2,
			maskedframelayout3, maskedframelayout4;
	/**
	 * Receives the frame artwork as its background, laid over the masked slots.
	 */
	private FrameLayout framelayout5;
	private ImageView Pipframe_image, ChangeBackground_image, Sticker_image,
			Mirror_image, Text_image;
	private ImageButton save;
	private SquareImageView squareImageview;

	/**
	 * Request code for the background photo picker. ADD_TEXT_REQUEST_CODE (1) and
	 * OPEN_SHAREKIT_REQUEST_CODE (3) must stay distinct from it, because onActivityResult branches
	 * on the code alone.
	 */
	private static final int CHOOSE_IMAGE_REQUEST_CODE = 123;

	private Context context;
	private ArrayList<String> imagePathList;

	/**
	 * The five per-layout arrays from here to pipImages are parallel: index i in each describes
	 * the same layout, and positionOfImageInGrid must be 0..8 to index them.
	 */
	private int[] pipFrameSmallImages = { R.drawable.prev4_1, R.drawable.prev4_2,
			R.drawable.prev4_3, R.drawable.prev4_4, R.drawable.prev4_5, R.drawable.prev4_6,
			R.drawable.prev4_7, R.drawable.prev4_8, R.drawable.prev4_9 };

	private int[] maskImageOne = { R.drawable.mask4grid_1_1,
			R.drawable.mask4grid_2_1, R.drawable.mask4grid_3_1,
			R.drawable.mask4grid_4_1, R.drawable.mask4grid_5_1,
			R.drawable.mask4grid_6_1, R.drawable.mask4grid_7_1,
			R.drawable.mask4grid_8_1, R.drawable.mask4grid_9_1 };

	private int[] maskImageTwo = { R.drawable.mask4grid_1_2,
			R.drawable.mask4grid_2_2, R.drawable.mask4grid_3_2,
			R.drawable.mask4grid_4_2, R.drawable.mask4grid_5_2,
			R.drawable.mask4grid_6_2, R.drawable.mask4grid_7_2,
			R.drawable.mask4grid_8_2, R.drawable.mask4grid_9_2 };

	private int[] maskImageThree = { R.drawable.mask4grid_1_3,
			R.drawable.mask4grid_2_3, R.drawable.mask4grid_3_3,
			R.drawable.mask4grid_4_3, R.drawable.mask4grid_5_3,
			R.drawable.mask4grid_6_3, R.drawable.mask4grid_7_3,
			R.drawable.mask4grid_8_3, R.drawable.mask4grid_9_3 };

	private int[] maskImageFour = { R.drawable.mask4grid_1_4,
			R.drawable.mask4grid_2_4, R.drawable.mask4grid_3_4,
			R.drawable.mask4grid_4_4, R.drawable.mask4grid_5_4,
			R.drawable.mask4grid_6_4, R.drawable.mask4grid_7_4,
			R.drawable.mask4grid_8_4, R.drawable.mask4grid_9_4 };

	private int[] pipImages = { R.drawable.pip4grid_1_1, R.drawable.pip4grid_2_1,
			R.drawable.pip4grid_3_1, R.drawable.pip4grid_4_1,
			R.drawable.pip4grid_5_1, R.drawable.pip4grid_6_1,
			R.drawable.pip4grid_7_1, R.drawable.pip4grid_8_1,
			R.drawable.pip4grid_9_1 };

	/**
	 * Entry 0 is the thumbnail that opens the photo picker. Entries 1 to 15 pair with gradiantbig1
	 * to gradiantbig15 in the background click handler.
	 */
	private int[] backgroundSmallImages = { R.drawable.backgroundgallery,
			R.drawable.gradiantsmall1, R.drawable.gradiantsmall2,
			R.drawable.gradiantsmall3, R.drawable.gradiantsmall4,
			R.drawable.gradiantsmall5, R.drawable.gradiantsmall6,
			R.drawable.gradiantsmall7, R.drawable.gradiantsmall8,
			R.drawable.gradiantsmall9, R.drawable.gradiantsmall10,
			R.drawable.gradiantsmall11, R.drawable.gradiantsmall12,
			R.drawable.gradiantsmall13, R.drawable.gradiantsmall14,
			R.drawable.gradiantsmall15 };

	/**
	 * Layout index passed in by the caller; it selects the initial masks and frame.
	 */
	private int positionOfImageInGrid;
	/**
	 * Ids of the four SandboxViews. SandboxView.onTouch compares the touched view's id against
	 * these to choose the mask used for hit testing.
	 */
	private int sandboxViewId1;
	private int sandboxViewId2;
	private int sandboxViewId3;
	private int sandboxViewId4;
	/**
	 * Paths of the four photos, taken in order from the imagePathList extra. onCreate finishes the
	 * activity if any is null.
	 */
	private String imagePath1;
	private String imagePath2;
	private String imagePath3;
	private String imagePath4;
	/**
	 * Backdrop made from a photo: croppedBitmap is its square crop and blurredBitmap the blurred
	 * result shown in squareImageview.
	 */
	private Bitmap blurredBitmap = null;
	private Bitmap croppedBitmap = null;
	/**
	 * Photos scaled by ResizeImage, one per slot, each drawn by its SandboxView. resizedBitmap
	 * holds the latest picked background photo.
	 */
	private Bitmap resizedBitmap1 = null;
	private Bitmap resizedBitmap2 = null;
	private Bitmap resizedBitmap3 = null;
	private Bitmap resizedBitmap4 = null;
	private Bitmap resizedBitmap = null;
	/**
	 * Mask and frame bitmaps of the layout now shown. tempprevBmp1 to tempprevBmp5 hold the
	 * previous set so it can be recycled after the next set is applied.
	 */
	private Bitmap tempBmp1 = null;
	private Bitmap tempBmp2 = null;
	private Bitmap tempBmp3 = null;
	private Bitmap tempBmp4 = null;
	private Bitmap tempBmp5 = null;
	private Bitmap tempprevBmp1 = null;
	private Bitmap tempprevBmp2 = null;
	private Bitmap tempprevBmp3 = null;
	private Bitmap tempprevBmp4 = null;
	private Bitmap tempprevBmp5 = null;

	/**
	 * The gradient background now shown and the one it replaced. The click handler recycles
	 * prevBmp once a different currBmp is on screen.
	 */
	private Bitmap currBmp = null;
	private Bitmap prevBmp = null;
	/**
	 * Latest captured collage and the capture before it. The older one is recycled by the next
	 * save.
	 */
	private Bitmap saveShareBitmap = null;
	private Bitmap prevSaveShareBitmap = null;
	private Display screenDisplay;
	/**
	 * Mirror state: 0 while the collage is unflipped, 1 while flipped.
	 */
	private int flipcount = 0;
	/**
	 * Elapsed-realtime of the last accepted save click, used to ignore repeat saves within ten
	 * seconds. It is reset to 0 when the share screen returns.
	 */
	private long mLastClickTime = 0;
	private static int ADD_TEXT_REQUEST_CODE = 1;
	/**
	 * Last bitmap built by textAsBitmap, kept so onBackPressed can recycle it.
	 */
	private Bitmap textImage = null;
	private static int OPEN_SHAREKIT_REQUEST_CODE = 3;
	private InterstitialAd mInterstitialAd;
	/**
	 * The four SandboxViews. They are created once in GetResizedBitmaps and moved between slots by
	 * createPipCollage.
	 */
	private View view1, view2, view3, view4;
	/**
	 * Last touch point tested against a mask, shared by all four SandboxViews.
	 */
	private int positionX;
	private int positionY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);

		context = this;
		res = context.getResources();
		// The caller must supply exactly four paths. With any other count the path fields stay
		// null and the activity finishes below.
		imagePathList = getIntent().getStringArrayListExtra("imagePathList");
		// Defaults to layout 0 when the extra is absent.
		positionOfImageInGrid = getIntent()
				.getIntExtra("positionOfImageInGrid", 0);

		if (imagePathList != null && imagePathList.size() == 4) {
			imagePath1 = imagePathList.get(0);
			imagePath2 = imagePathList.get(1);
			imagePath3 = imagePathList.get(2);
			imagePath4 = imagePathList.get(3);

			Log.i("Editor4", "image path 1 :" + imagePath1);
			Log.i("Editor4", "image path 2 :" + imagePath2);
			Log.i("Editor4", "image path 3 :" + imagePath3);
			Log.i("Editor4", "image path 4 :" + imagePath4);
		}

		// The display width sets both the photo decode size and the side of the square main frame.
		screenDisplay = getWindowManager().getDefaultDisplay();
		displaywidth = screenDisplay.getWidth();

		// Must run before the layout params below, because it looks up mainframelayout.
		initViews();

		// An ad is requested at once so one may already be loaded when the first save completes.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		requestNewInterstitial();

		// Makes the editing area a square of display width, e.g. 1080 x 1080 on a screen 1080
		// pixels wide.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainframelayout
				.getLayoutParams();
		params.width = displaywidth;
		params.height = displaywidth;
		mainframelayout.setLayoutParams(params);

		// Loading proceeds only with all four paths. Otherwise a toast is shown and the activity
		// closes before any photo is decoded.
		if ((imagePath1 != null) && (imagePath2 != null) && (imagePath3 != null)
				&& (imagePath4 != null)) {
			initFunction();
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.image_not_supported),
					Toast.LENGTH_SHORT).show();
			this.finish();
		}

	}

	/**
	 * Looks up the toolbar and gallery views and inflates the four-slot frame layout into
	 * Inflatelayout. It then sets the starting tool state: frame gallery visible with its icon in
	 * green, every other icon normal.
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

		// Inflated with mainframelayout for layout params but not attached to it. It is added to
		// Inflatelayout instead, so the slots and frame sit inside the view that the mirror button
		// flips.
		View inflateview = getLayoutInflater().inflate(
				R.layout.frameinflate_for4grid, mainframelayout, false);
		Inflatelayout.addView(inflateview);

		maskedframelayout1 = (MaskFrameLayout) inflateview
				.findViewById(R.id.four_maskedframelayout1);
		maskedframelayout2 = (MaskFrameLayout) inflateview
				.findViewById(R.id.four_maskedframelayout2);
		maskedframelayout3 = (MaskFrameLayout) inflateview
				.findViewById(R.id.four_maskedframelayout3);
		maskedframelayout4 = (MaskFrameLayout) inflateview
				.findViewById(R.id.four_maskedframelayout4);
		framelayout5 = (FrameLayout) inflateview
				.findViewById(R.id.four_framelayout5);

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
	 * Starts the asynchronous photo load. Everything that needs the SandboxViews runs from that
	 * task's onPostExecute.
	 */
	void initFunction() {
		new GetResizedBitmaps().execute();
	}

	/**
	 * Adds one thumbnail per layout to the frame gallery. A click on thumbnail i decodes
	 * mask4grid_(i+1)_1 to _4 and pip4grid_(i+1)_1, the same resources the parallel arrays hold at
	 * index i, and rebuilds the collage with them.
	 */
	void setIconForPipGallery() {
		for (int i = 0; i < pipFrameSmallImages.length; i++) {
			View pipFrame_view = getLayoutInflater().inflate(
					R.layout.galleryinflate_layout, null);
			final ImageView imageView = (ImageView) pipFrame_view
					.findViewById(R.id.lookup_img);
			// The id doubles as the layout index read back in onClick, so it must equal the array
			// position.
			imageView.setId(i);
			imageView.setImageResource(pipFrameSmallImages[i]);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			Pipframe_gallery.addView(pipFrame_view);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Cases 0 to 8 match the nine thumbnails. For example, the fourth
						// thumbnail has id 3 and loads mask4grid_4_1 to mask4grid_4_4 with
						// pip4grid_4_1.
						switch (v.getId()) {
						case 0:
							tempBmp1 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_1_1);
							tempBmp2 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_1_2);
							tempBmp3 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_1_3);
							tempBmp4 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_1_4);
							tempBmp5 = BitmapFactory.decodeResource(
									res, R.drawable.pip4grid_1_1);
							createPipCollage(new BitmapDrawable(res,
									tempBmp1), new BitmapDrawable(res,
									tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5));
							break;
						case 1:
							tempBmp1 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_2_1);
							tempBmp2 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_2_2);
							tempBmp3 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_2_3);
							tempBmp4 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_2_4);
							tempBmp5 = BitmapFactory.decodeResource(
									res, R.drawable.pip4grid_2_1);
							createPipCollage(new BitmapDrawable(res,
									tempBmp1), new BitmapDrawable(res,
									tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5));
							break;
						case 2:
							tempBmp1 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_3_1);
							tempBmp2 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_3_2);
							tempBmp3 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_3_3);
							tempBmp4 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_3_4);
							tempBmp5 = BitmapFactory.decodeResource(
									res, R.drawable.pip4grid_3_1);
							createPipCollage(new BitmapDrawable(res,
									tempBmp1), new BitmapDrawable(res,
									tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5));
							break;

						case 3:
							tempBmp1 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_4_1);
							tempBmp2 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_4_2);
							tempBmp3 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_4_3);
							tempBmp4 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_4_4);
							tempBmp5 = BitmapFactory.decodeResource(
									res, R.drawable.pip4grid_4_1);
							createPipCollage(new BitmapDrawable(res,
									tempBmp1), new BitmapDrawable(res,
									tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5));
							break;

						case 4:
							tempBmp1 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_5_1);
							tempBmp2 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_5_2);
							tempBmp3 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_5_3);
							tempBmp4 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_5_4);
							tempBmp5 = BitmapFactory.decodeResource(
									res, R.drawable.pip4grid_5_1);
							createPipCollage(new BitmapDrawable(res,
									tempBmp1), new BitmapDrawable(res,
									tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5));
							break;

						case 5:
							tempBmp1 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_6_1);
							tempBmp2 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_6_2);
							tempBmp3 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_6_3);
							tempBmp4 = BitmapFactory.decodeResource(
									res, R.drawable.mask4grid_6_4);
							tempBmp5 = BitmapFactory.decodeResource(
									res, R.drawable.pip4grid_6_1);
							createPipCollage(new BitmapDrawable(res,
									tempBmp1), new BitmapDrawable(res,
									tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5));
							break;

						case 6:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask4grid_7_1);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.mask4grid_7_2);
							tempBmp3 = BitmapFactory.decodeResource(res,
									R.drawable.mask4grid_7_3);
							tempBmp4 = BitmapFactory.decodeResource(res,
									R.drawable.mask4grid_7_4);
							tempBmp5 = BitmapFactory.decodeResource(res,
									R.drawable.pip4grid_7_1);
							createPipCollage(new BitmapDrawable(res,
									tempBmp1), new BitmapDrawable(res,
									tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5));
							break;

						case 7:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask4grid_8_1);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.mask4grid_8_2);
							tempBmp3 = BitmapFactory.decodeResource(res,
									R.drawable.mask4grid_8_3);
							tempBmp4 = BitmapFactory.decodeResource(res,
									R.drawable.mask4grid_8_4);
							tempBmp5 = BitmapFactory.decodeResource(res,
									R.drawable.pip4grid_8_1);
							createPipCollage(new BitmapDrawable(res,
									tempBmp1), new BitmapDrawable(res,
									tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5));
							break;

						case 8:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask4grid_9_1);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.mask4grid_9_2);
							tempBmp3 = BitmapFactory.decodeResource(res,
									R.drawable.mask4grid_9_3);
							tempBmp4 = BitmapFactory.decodeResource(res,
									R.drawable.mask4grid_9_4);
							tempBmp5 = BitmapFactory.decodeResource(res,
									R.drawable.pip4grid_9_1);
							createPipCollage(new BitmapDrawable(res,
									tempBmp1), new BitmapDrawable(res,
									tempBmp2),
									new BitmapDrawable(res, tempBmp3),
									new BitmapDrawable(res, tempBmp4),
									new BitmapDrawable(res, tempBmp5));
							break;

						default:
							break;
						}
					} catch (Exception e) {
						// An exception from decoding or building the collage is logged after a
						// collection is requested. If it comes before createPipCollage, the slots
						// keep their previous masks.
						System.gc();
						e.printStackTrace();
					}

					// The old set is recycled only after the new drawables have been handed to the
					// layouts. The new set then becomes the previous one for the next click.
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

				}
			});
		}
	}

	/**
	 * Applies one layout: four slot masks and the frame overlay, then puts view1 to view4 back
	 * into slots 1 to 4. The SandboxViews must already exist; both callers run only after
	 * GetResizedBitmaps has created them.
	 */
	void createPipCollage(Drawable mask1, Drawable mask2,
			Drawable mask3, Drawable mask4, Drawable pipFrame) {
		maskedframelayout1.setmDrawableMask(mask1);
		maskedframelayout2.setmDrawableMask(mask2);
		maskedframelayout3.setmDrawableMask(mask3);
		maskedframelayout4.setmDrawableMask(mask4);
		framelayout5.setBackgroundDrawable(pipFrame);

		// Clearing each slot first detaches the SandboxView it already holds. A view can have only
		// one parent, so re-adding the same view without this would throw. The views keep their
		// position, scale and angle across layout changes.
		maskedframelayout1.removeAllViews();
		maskedframelayout1.addView(view1);

		maskedframelayout2.removeAllViews();
		maskedframelayout2.addView(view2);

		maskedframelayout3.removeAllViews();
		maskedframelayout3.addView(view3);

		maskedframelayout4.removeAllViews();
		maskedframelayout4.addView(view4);
	}

	/**
	 * Fills the background gallery with sixteen thumbnails whose ids are their indices. Index 0
	 * opens the photo picker, whose result arrives later through onActivityResult. Indices 1 to 15
	 * decode the matching large gradient and show it at once.
	 */
	void setIconForChangeBackgroundGallery() {
		for (int i = 0; i < backgroundSmallImages.length; i++) {
			View background_view = getLayoutInflater().inflate(
					R.layout.galleryinflate_layout, null);
			final ImageView imageView = (ImageView) background_view
					.findViewById(R.id.lookup_img);
			imageView.setId(i);
			imageView.setImageResource(backgroundSmallImages[i]);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			BackgroundGallery.addView(background_view);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remembers the shown bitmap before it may be replaced, so it can be recycled
					// afterwards.
					prevBmp = currBmp;
					switch (v.getId()) {
					case 0:
						chooseImage();
						break;

					case 1:
						currBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.gradiantbig1);
						squareImageview.setImageBitmap(currBmp);
						break;
					case 2:
						currBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.gradiantbig2);
						squareImageview.setImageBitmap(currBmp);
						break;
					case 3:
						currBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.gradiantbig3);
						squareImageview.setImageBitmap(currBmp);
						break;
					case 4:
						currBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.gradiantbig4);
						squareImageview.setImageBitmap(currBmp);
						break;
					case 5:
						currBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.gradiantbig5);
						squareImageview.setImageBitmap(currBmp);
						break;
					case 6:
						currBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.gradiantbig6);
						squareImageview.setImageBitmap(currBmp);
						break;
					case 7:
						currBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.gradiantbig7);
						squareImageview.setImageBitmap(currBmp);
						break;
					case 8:
						currBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.gradiantbig8);
						squareImageview.setImageBitmap(currBmp);
						break;
					case 9:
						currBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.gradiantbig9);
						squareImageview.setImageBitmap(currBmp);
						break;
					case 10:
						currBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.gradiantbig10);
						squareImageview.setImageBitmap(currBmp);
						break;
					case 11:
						currBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.gradiantbig11);
						squareImageview.setImageBitmap(currBmp);
						break;
					case 12:
						currBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.gradiantbig12);
						squareImageview.setImageBitmap(currBmp);
						break;
					case 13:
						currBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.gradiantbig13);
						squareImageview.setImageBitmap(currBmp);
						break;
					case 14:
						currBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.gradiantbig14);
						squareImageview.setImageBitmap(currBmp);
						break;
					case 15:
						currBmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.gradiantbig15);
						squareImageview.setImageBitmap(currBmp);
						break;
					}
					// For index 0, currBmp is not changed here, so prevBmp equals currBmp and
					// nothing is recycled while it is still on screen.
					if (prevBmp != null && prevBmp != currBmp) {
						if (!prevBmp.isRecycled()) {
							prevBmp.recycle();
							prevBmp = null;
						}
					}
				}
			});
		}
	}

	/**
	 * Cuts the largest centered square from the bitmap. For 800 x 600: side 600, cropW (800-600)/2
	 * = 100, cropH clamped from -100 to 0, giving columns 100..699. For 600 x 900: side 600 with
	 * cropH 150. A square input yields offsets 0 and the whole bitmap.
	 */
	public static Bitmap cropToSquare(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = (height > width) ? width : height;
		// height - (height - width) equals width, so for portrait input both sides are the width.
		int newHeight = (height > width) ? height - (height - width) : height;
		int cropW = (width - height) / 2;
		cropW = (cropW < 0) ? 0 : cropW;
		int cropH = (height - width) / 2;
		cropH = (cropH < 0) ? 0 : cropH;
		return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
	}

	/**
	 * Renders the text, size, colour and font that TextActivity left in its static fields, and
	 * adds the result as a movable ClipArt. It is called only after TextActivity returns
	 * RESULT_OK.
	 */
	void getText() {
		AddBitmapOnFramelayout(
				EditorActivity_4Grid.this,
				textAsBitmap(TextActivity.edit_text_str,
						TextActivity.textsize, TextActivity.textcolor,
						TextActivity.externalFont));
	}

	/**
	 * Draws one line of text onto a transparent bitmap just large enough for it. The baseline sits
	 * at the ascent distance from the top; the width is the measured advance, rounded; the height
	 * is ascent plus descent, rounded. For example, ascent -28 and descent 7 give baseline 28 and
	 * height 35. Empty text measures 0 wide and returns null, which AddBitmapOnFramelayout
	 * ignores.
	 */
	public Bitmap textAsBitmap(String text, float textSize,
			int textColor, Typeface externalFont) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTypeface(externalFont);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		float baseline = Math.abs(paint.ascent());
		int width = (int) (paint.measureText(text) + 0.5f);
		int height = (int) (paint.descent() + baseline + 0.5f);
		if (width == 0) {
			return null;
		} else {
			textImage = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(textImage);
			canvas.drawText(text, 0, baseline, paint);
			return textImage;
		}

	}

	/**
	 * Wraps a sticker or text bitmap in a ClipArt sized by the screen dimensions and adds it on
	 * top of mainframelayout. There disableall and the save capture both find it. A null bitmap is
	 * ignored.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void AddBitmapOnFramelayout(Context context, Bitmap bmp) {

		if (bmp != null) {
			int screenWidth = 0;
			int screenHeight = 0;

			// Determine display size
			try {

				// From API 17 the cached width and the display height are used. Older systems call
				// getRawWidth and getRawHeight by reflection, and any reflection failure leaves
				// the size at 0 by 0 when the ClipArt is built.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					screenWidth = displaywidth;
					screenHeight = screenDisplay.getHeight();
				} else {
					Method mGetRawH = Display.class
							.getMethod("getRawHeight");
					Method mGetRawW = Display.class
							.getMethod("getRawWidth");

					try {
						screenWidth = (Integer) mGetRawW.invoke(screenDisplay);
						screenHeight = (Integer) mGetRawH.invoke(screenDisplay);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			} catch (NoSuchMethodException e3) {
				e3.printStackTrace();
			}

			final ClipArt ca = new ClipArt(context, bmp, screenWidth,
					screenHeight);
			mainframelayout.addView(ca);
			// Each ClipArt gets a distinct id from count, starting at 1000, which stays clear of
			// the 1 to 4 fallback ids given to the SandboxViews.
			ca.setId(count++);
			// Tapping a clip art clears the state of all clip arts through disableall.
			ca.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					disableall();
				}
			});

		}
	}

	/**
	 * The chosen path comes back in onActivityResult under CHOOSE_IMAGE_REQUEST_CODE.
	 */
	private void chooseImage() {
		Intent intent = new Intent(this, MyImagePickerActivity.class);
		startActivityForResult(intent, CHOOSE_IMAGE_REQUEST_CODE);
	}

	/**
	 * Branches on the request code. A picked photo is decoded at display width and blurred into
	 * the backdrop by GetImageAsync, or rejected with a toast if it cannot be decoded. Returning
	 * from text entry resets the text icon whether or not text was confirmed. Returning from the
	 * share screen clears the save debounce, so the next save click is accepted at once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CHOOSE_IMAGE_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			String imgPath = data.getStringExtra("NewImagePath");
			// The decode size is the display width, the same as for the slot photos.
			resizedBitmap = new ResizeImage(getApplicationContext()).getBitmap(
					imgPath, displaywidth);
			if (resizedBitmap != null) {
				new GetImageAsync().execute(resizedBitmap);
			} else {
				Toast.makeText(context,
						getResources().getString(
								R.string.image_not_supported), Toast.LENGTH_SHORT)
						.show();
			}
		}

		if (requestCode == ADD_TEXT_REQUEST_CODE) {
			Text_image.setBackgroundResource(R.drawable.text);
			if (resultCode == RESULT_OK) {
				getText();
			}
		}

		if (requestCode == OPEN_SHAREKIT_REQUEST_CODE) {
			mLastClickTime = 0;
			save.setBackgroundResource(R.drawable.save);
		}
	}

	/**
	 * Captures fl through its drawing cache and writes it as a PNG at filePath, creating the PIP
	 * Collage directory on external storage first. The capture becomes saveShareBitmap, and the
	 * previous capture is recycled if it is a different bitmap. Errors are swallowed here, so
	 * callers learn of a failed save only by whether the file exists, as SaveImageAsync checks.
	 */
	public Bitmap saveFrameLayout(FrameLayout fl, String filePath) {
		fl.setDrawingCacheEnabled(true);
		fl.buildDrawingCache();
		prevSaveShareBitmap = saveShareBitmap;
		saveShareBitmap = fl.getDrawingCache();
		try {
			String path = Environment.getExternalStorageDirectory()
					+ File.separator + "PIP Collage" + File.separator;
			new File(path).mkdirs();
			// The caller's path must lie inside the directory created just above. The quality
			// argument is ignored for lossless PNG. The stream is closed whether or not the write
			// succeeds.
			try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
				if (!saveShareBitmap.compress(Bitmap.CompressFormat.PNG, 100,
						fileOutputStream)) {
					throw new IOException("PNG not written: " + filePath);
				}
				fileOutputStream.flush();
			}
		} catch (Exception exception) {
			// A failed write leaves no partial file, so nothing broken is scanned or shared.
			new File(filePath).delete();
		} finally {
			// The cache is torn down in every case, so the next save builds a fresh capture of the
			// current edits.
			fl.destroyDrawingCache();
		}
		if (prevSaveShareBitmap != null
				&& prevSaveShareBitmap != saveShareBitmap) {
			if (!prevSaveShareBitmap.isRecycled()) {
				prevSaveShareBitmap.recycle();
				prevSaveShareBitmap = null;
			}
		}
		System.gc();
		return saveShareBitmap;
	}

	/**
	 * Runs one save. Capture and write happen on the UI thread in onPreExecute and the media scan
	 * in the background. Then comes either the ad-then-share flow or a failure toast. It is
	 * started from the save button only after disableall.
	 */
	private class SaveImageAsync extends AsyncTask<String, Void, String> {
		ProgressDialog dialog = new ProgressDialog(EditorActivity_4Grid.this);
		File isfile;

		protected void onPreExecute() {
			dialog.setCancelable(false);
			dialog.setMessage("Saving your image...");
			dialog.show();

			// A random UUID name keeps each save from overwriting an earlier one. The layout is
			// drawn here, on the UI thread that draws it on screen.
			final String finalImageSavedName = UUID.randomUUID().toString()
					+ ".png";
			saveFrameLayout(
					mainframelayout,
					(Environment.getExternalStorageDirectory() + "/PIP Collage/" + finalImageSavedName));

			// Points at the same path written above; onPostExecute checks whether it exists to
			// choose between sharing and the failure toast.
			isfile = new File(Environment.getExternalStorageDirectory()
					+ "/PIP Collage/" + finalImageSavedName);
		}

		protected String doInBackground(String... urls) {

			// Registers the new file with the media store so gallery apps can list it. The
			// completion callback does nothing, and the task does not wait for the scan.
			MediaScannerConnection.scanFile(context,
					new String[] { isfile.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});

			return null;
		}

		protected void onPostExecute(String str) {
			dialog.dismiss();

			System.gc();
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
	 * Turns a photo into the square blurred backdrop. The crop and blur run off the UI thread; the
	 * display and a toast follow on it. The photo is the single execute argument.
	 */
	private class GetImageAsync extends AsyncTask<Bitmap, Void, String> {
		ProgressDialog dialog = new ProgressDialog(EditorActivity_4Grid.this);

		protected void onPreExecute() {
			dialog.setCancelable(false);
			dialog.setMessage("Loading...");
			dialog.show();
		}

		protected String doInBackground(Bitmap... bitmaps) {
			croppedBitmap = cropToSquare(bitmaps[0]);
			FastBlur fb = new FastBlur();
			// The crop comes first so the blurred result is already square; 35 is passed to
			// FastBlur as given.
			blurredBitmap = fb.fastblur(croppedBitmap, 35);

			return null;
		}

		protected void onPostExecute(String string) {
			dialog.dismiss();
			squareImageview.setImageBitmap(blurredBitmap);
			new Util().customToast(EditorActivity_4Grid.this);
		}
	}

	/**
	 * Loads the four photos at display width in the background, then builds the whole editor from
	 * them on the UI thread. All four must decode, or the activity shows a toast and finishes.
	 */
	class GetResizedBitmaps extends AsyncTask<String, Void, String> {

		ProgressDialog dialog = new ProgressDialog(EditorActivity_4Grid.this);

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
			if ((resizedBitmap1 != null) && (resizedBitmap2 != null)
					&& (resizedBitmap3 != null) && (resizedBitmap4 != null)) {

				view1 = new SandboxView(context, resizedBitmap1);
				view2 = new SandboxView(context, resizedBitmap2);
				view3 = new SandboxView(context, resizedBitmap3);
				view4 = new SandboxView(context, resizedBitmap4);
				// From API 17 the ids come from generateViewId; older systems use 1 to 4. Either
				// way the four ids differ, which SandboxView.onTouch relies on to pick a mask.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					sandboxViewId1 = View.generateViewId();
					view1.setId(sandboxViewId1);

					sandboxViewId2 = View.generateViewId();
					view2.setId(sandboxViewId2);

					sandboxViewId3 = View.generateViewId();
					view3.setId(sandboxViewId3);

					sandboxViewId4 = View.generateViewId();
					view4.setId(sandboxViewId4);

				} else {
					sandboxViewId1 = 1;
					view1.setId(sandboxViewId1);

					sandboxViewId2 = 2;
					view2.setId(sandboxViewId2);

					sandboxViewId3 = 3;
					view3.setId(sandboxViewId3);

					sandboxViewId4 = 4;
					view4.setId(sandboxViewId4);
				}

				// The initial layout comes from the caller's index through the parallel arrays;
				// index 2, for example, loads mask4grid_3_1 to _4 and pip4grid_3_1.
				tempBmp1 = BitmapFactory.decodeResource(res,
						maskImageOne[positionOfImageInGrid]);
				tempBmp2 = BitmapFactory.decodeResource(res,
						maskImageTwo[positionOfImageInGrid]);
				tempBmp3 = BitmapFactory.decodeResource(res,
						maskImageThree[positionOfImageInGrid]);
				tempBmp4 = BitmapFactory.decodeResource(res,
						maskImageFour[positionOfImageInGrid]);
				tempBmp5 = BitmapFactory.decodeResource(res,
						pipImages[positionOfImageInGrid]);

				createPipCollage(new BitmapDrawable(res, tempBmp1),
						new BitmapDrawable(res, tempBmp2), new BitmapDrawable(
								res, tempBmp3), new BitmapDrawable(res,
								tempBmp4), new BitmapDrawable(res, tempBmp5));

				// On this first build the previous fields are still null, so nothing is recycled;
				// they just take the initial set.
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

				// The galleries are built only now, so no thumbnail click can reach
				// createPipCollage before view1 to view4 exist.
				setIconForPipGallery();
				setIconForChangeBackgroundGallery();

				// The first photo also serves as the blurred backdrop until the user picks
				// another.
				if (resizedBitmap1 != null) {
					new GetImageAsync().execute(resizedBitmap1);
				}

			} else {
				Toast.makeText(context,
						getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT)
						.show();
				EditorActivity_4Grid.this.finish();
			}
		}
	}

	/**
	 * Offers the saved PNG through the system chooser to any app that accepts ACTION_SEND of
	 * image/png. It sends a fixed subject and sms_body text.
	 */
	private void shareimage_sharekit(Uri uri) {
		Intent imageshareIntent = new Intent(Intent.ACTION_SEND);
		String shareBody = "Pip Collage";
		imageshareIntent.putExtra("sms_body", shareBody);
		imageshareIntent.setType("image/png");
		imageshareIntent.putExtra(Intent.EXTRA_SUBJECT, "Pip Collage");
		imageshareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(imageshareIntent, "Share image by..."));
		imageshareIntent = null;
		System.gc();
	}

	/**
	 * Opens the Photoshare screen on the saved file's uri with a NativeAdId extra. The request
	 * code lets onActivityResult reset the save icon and the debounce when that screen returns.
	 */
	private void opensharekit(Uri uri) {
		Intent openphotoshareIntent = new Intent(EditorActivity_4Grid.this,
				Photoshare.class);
		openphotoshareIntent.setData(uri);
		String nativeads = "";
		openphotoshareIntent.putExtra("NativeAdId", nativeads);
		startActivityForResult(openphotoshareIntent,
				OPEN_SHAREKIT_REQUEST_CODE);
		openphotoshareIntent = null;
	}

	/**
	 * If an interstitial is ready it is shown, and the share screen opens after it closes, with a
	 * new ad requested for the next save. Otherwise the share screen opens at once.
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
	 * Calls disableAll on every ClipArt child of mainframelayout and skips the other children. It
	 * runs before saving, before most tool switches, and on every touch of a photo or clip art.
	 */
	public void disableall() {
		for (int i = 0; i < mainframelayout.getChildCount(); i++) {
			if (mainframelayout.getChildAt(i) instanceof ClipArt) {
				((ClipArt) mainframelayout.getChildAt(i)).disableAll();
			}
		}
	}

	/**
	 * Handles the toolbar: each case shows its own icon in green and resets the others. The save,
	 * frame gallery, background gallery, sticker and text cases call disableall; mirror does not.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:

			Pipframe_image.setBackgroundResource(R.drawable.pipframe);
			ChangeBackground_image
					.setBackgroundResource(R.drawable.changebackground);
			Sticker_image.setBackgroundResource(R.drawable.sticker);
			Mirror_image.setBackgroundResource(R.drawable.mirror);
			Text_image.setBackgroundResource(R.drawable.text);
			save.setBackgroundResource(R.drawable.savegreen);
			long currentTimeForfacebook = SystemClock.elapsedRealtime();
			long timeElapsedForFacebook = currentTimeForfacebook
					- mLastClickTime;
			// Save is limited to one per ten seconds of elapsed realtime. After a save at 50,000
			// ms, a click at 55,000 ms gives 5,000 and is ignored, while one at 61,000 ms is
			// accepted. The icon still turns green on an ignored click.
			if (timeElapsedForFacebook >= 10000) {
				mLastClickTime = SystemClock.elapsedRealtime();
				disableall();
				new SaveImageAsync().execute();
			}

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

		case R.id.Sticker_btn:
			disableall();
			StickerFragment stickerFragment = new StickerFragment();
			stickerFragment.setOnStickerGridClickListner(this);

			// Each tap replaces any sticker fragment in the holder rather than stacking another.
			getFragmentManager().beginTransaction()
					.replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment")
					.commit();
			Pipframe_image.setBackgroundResource(R.drawable.pipframe);
			ChangeBackground_image
					.setBackgroundResource(R.drawable.changebackground);
			Sticker_image.setBackgroundResource(R.drawable.stickergreen);
			Mirror_image.setBackgroundResource(R.drawable.mirror);
			Text_image.setBackgroundResource(R.drawable.text);
			save.setBackgroundResource(R.drawable.save);
			break;

		case R.id.Mirror_btn:
			// flipcount toggles between 0 and 1. A scaleX of -1 mirrors Inflatelayout, which holds
			// the slots and frame, horizontally, and 1 restores it.
			if (flipcount == 0) {
				Inflatelayout.setScaleX(-1);
				flipcount++;
			} else {
				Inflatelayout.setScaleX(1);
				flipcount--;
			}
			Pipframe_image.setBackgroundResource(R.drawable.pipframe);
			ChangeBackground_image
					.setBackgroundResource(R.drawable.changebackground);
			Sticker_image.setBackgroundResource(R.drawable.sticker);
			Mirror_image.setBackgroundResource(R.drawable.mirrorgreen);
			Text_image.setBackgroundResource(R.drawable.text);
			save.setBackgroundResource(R.drawable.save);
			break;

		case R.id.Text_btn:
			Pipframe_image.setBackgroundResource(R.drawable.pipframe);
			ChangeBackground_image
					.setBackgroundResource(R.drawable.changebackground);
			Sticker_image.setBackgroundResource(R.drawable.sticker);
			Mirror_image.setBackgroundResource(R.drawable.mirror);
			Text_image.setBackgroundResource(R.drawable.textgreen);
			save.setBackgroundResource(R.drawable.save);
			disableall();
			// Text is composed in TextActivity. The rendered text is added only when it returns
			// RESULT_OK under ADD_TEXT_REQUEST_CODE.
			Intent textIntent = new Intent(this, TextActivity.class);
			startActivityForResult(textIntent, ADD_TEXT_REQUEST_CODE);
			break;

		default:
			break;
		}
	}

	/**
	 * Delivers the event to the slot's SandboxView when its first child is one, otherwise to the
	 * slot itself.
	 */
	private void dispatchEventToView(FrameLayout frame, MotionEvent event) {
		if (frame.getChildAt(0) instanceof SandboxView) {
			frame.getChildAt(0).dispatchTouchEvent(event);
		} else {
			frame.dispatchTouchEvent(event);
		}

	}

	/**
	 * Forwards the touch to the slot just below the highest-numbered slot that holds a
	 * SandboxView. If slot 4 holds one, slot 3 gets the event; if not, slot 2 gets it when slot 3
	 * holds one; otherwise slot 1 gets it when slot 2 holds one. Returning false leaves the event
	 * unconsumed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (maskedframelayout4.getChildCount() > 0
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
	 * Draws one photo with a position, uniform scale and rotation that touch gestures change. One
	 * finger moves it; two fingers change its scale by their distance and its angle by their turn.
	 * Touches count only inside the view and on non-transparent pixels of its slot's mask.
	 */
	public class SandboxView extends View implements OnTouchListener {
		private Matrix transform = new Matrix();
		private Vector2D position = new Vector2D();
		private float scale = 1.0f;
		private float angle = 0.0f;
		/**
		 * Supplies the press count, the current and previous points, and the vectors that onTouch
		 * turns into movement, scale and angle.
		 */
		public TouchManager touchManager = new TouchManager(2);

		private final Bitmap bitmap;
		private final int width;
		private final int height;
		/**
		 * False until the first draw, when the view size is known and the photo can be centered.
		 */
		private boolean isInitialized = false;
		Paint paint;
		private Vector2D vca = null;
		private Vector2D vcb = null;
		private Vector2D vpa = null;
		private Vector2D vpb = null;

		@SuppressWarnings("deprecation")
		public SandboxView(Context context, Bitmap bitmap) {
			super(context);

			this.bitmap = bitmap;
			width = bitmap.getWidth();
			height = bitmap.getHeight();

			setOnTouchListener(this);
			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);

		}

		/**
		 * Converts radians to degrees for Matrix.postRotate; for example, pi/2 becomes 90.
		 */
		private float getDegreesFromRadians(float angle) {
			return (float) (angle * 180 / Math.PI);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// Centering waits for the first draw, because getWidth and getHeight may still be 0
			// before layout. A 600 x 600 view, for example, starts with the photo centered at
			// (300, 300).
			if (!isInitialized) {
				int screenWidth = getWidth();
				int screenHeight = getHeight();
				position.set(screenWidth / 2, screenHeight / 2);
				isInitialized = true;
			}
			// The order matters. The photo's center is moved to the origin first, so rotation and
			// scaling happen about that center, and only then is it moved to position. For a 400 x
			// 300 photo the first step shifts by (-200, -150).
			transform.reset();
			transform.postTranslate(-width / 2.0f, -height / 2.0f);
			transform.postRotate(getDegreesFromRadians(angle));
			transform.postScale(scale, scale);
			transform.postTranslate(position.getX(), position.getY());

			canvas.drawBitmap(bitmap, transform, paint);

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Any touch on a photo clears the state of all clip arts, even a touch that is
			// rejected below.
			disableall();

			boolean result = false;

			// Ignore touches outside the view or on transparent mask pixels
			if (v.getId() == sandboxViewId4) {
				positionX = (int) event.getX();
				positionY = (int) event.getY();

				// Only points strictly inside the view, from 1 to width-1 and 1 to height-1, reach
				// the mask sample, so getPixel never gets a negative index.
				if ((positionX <= 0) || (positionY <= 0)) {
					return result;
				}

				if ((positionX >= v.getWidth()) || (positionY >= v.getHeight())) {
					return result;
				}

				// The mask bitmap is sampled at view coordinates, so it has to be at least the
				// view's size. A pixel value of 0 is fully transparent, meaning outside this
				// slot's shape, and the touch is left unconsumed.
				int color = maskedframelayout4.getMaskBitmap().getPixel(
						positionX, positionY);
				if (color == 0) {
					return result;
				}

			}

			// Slots 3, 2 and 1 repeat the same test against their own masks; the id comparison
			// picks which mask applies.
			if (v.getId() == sandboxViewId3) {
				positionX = (int) event.getX();
				positionY = (int) event.getY();

				if ((positionX <= 0) || (positionY <= 0)) {
					return result;
				}

				if ((positionX >= v.getWidth()) || (positionY >= v.getHeight())) {
					return result;
				}

				int color = maskedframelayout3.getMaskBitmap().getPixel(
						positionX, positionY);
				if (color == 0) {
					return result;
				}

			}

			if (v.getId() == sandboxViewId2) {
				positionX = (int) event.getX();
				positionY = (int) event.getY();

				if ((positionX <= 0) || (positionY <= 0)) {
					return result;
				}

				if ((positionX >= v.getWidth()) || (positionY >= v.getHeight())) {
					return result;
				}

				int color = maskedframelayout2.getMaskBitmap().getPixel(
						positionX, positionY);
				if (color == 0) {
					return result;
				}

			}

			if (v.getId() == sandboxViewId1) {
				positionX = (int) event.getX();
				positionY = (int) event.getY();

				if ((positionX <= 0) || (positionY <= 0)) {
					return result;
				}

				if ((positionX >= v.getWidth()) || (positionY >= v.getHeight())) {
					return result;
				}

				int color = maskedframelayout1.getMaskBitmap().getPixel(
						positionX, positionY);
				if (color == 0) {
					return result;
				}

			}

			// Cleared on each event and refilled only for the pointer count found below.
			vca = null;
			vcb = null;
			vpa = null;
			vpb = null;

			try {
				// update must run first, so that the press count and points reflect this event.
				touchManager.update(event);

				int numPressed = touchManager.getPressCount();
				// One finger: the position moves by that finger's change since the previous event.
				if (numPressed == 1) {
					vca = touchManager.getPoint(0);
					vpa = touchManager.getPreviousPoint(0);
					position.add(touchManager.moveDelta(0));

				} else if (numPressed == 2) {
					vca = touchManager.getPoint(0);
					vpa = touchManager.getPreviousPoint(0);
					vcb = touchManager.getPoint(1);
					vpb = touchManager.getPreviousPoint(1);

					Vector2D current = touchManager.getVector(0, 1);
					Vector2D previous = touchManager.getPreviousVector(0, 1);
					float currentDistance = current.getLength();
					float previousDistance = previous.getLength();
					// Scale changes by the ratio of finger distances; going from 100 to 120 pixels
					// multiplies it by 1.2. A previous distance of 0 is skipped to avoid dividing
					// by zero.
					if (previousDistance != 0.0f) {
						scale *= currentDistance / previousDistance;
					}
					// The angle is adjusted by the signed angle between the current and previous
					// finger vectors.
					angle -= Vector2D.getSignedAngleBetween(current, previous);
				}

				// Triggers onDraw, which rebuilds the matrix from the updated position, scale and
				// angle.
				invalidate();

			} catch (Throwable e) {
			}

			// Returning true, even after a swallowed error, keeps the gesture's later move and up
			// events coming to this view.
			return true;
		}
	}

	/**
	 * Lets the activity finish, then recycles every bitmap the activity holds; each check skips
	 * null or already recycled bitmaps. It then drops the SandboxViews and detaches drawables
	 * across the view tree under R.id.parent.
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

		if (saveShareBitmap != null) {

			if (!saveShareBitmap.isRecycled()) {
				saveShareBitmap.recycle();
				saveShareBitmap = null;
			}
		}

		if (prevSaveShareBitmap != null) {

			if (!prevSaveShareBitmap.isRecycled()) {
				prevSaveShareBitmap.recycle();
				prevSaveShareBitmap = null;
			}
		}

		if (textImage != null) {

			if (!textImage.isRecycled()) {
				textImage.recycle();
				textImage = null;
				System.gc();
			}
		}

		if (resizedBitmap != null) {

			if (!resizedBitmap.isRecycled()) {
				resizedBitmap.recycle();
				resizedBitmap = null;
			}
		}

		// Drops the activity's own references to the SandboxViews; their bitmaps were recycled
		// above.
		view1 = null;
		view2 = null;
		view3 = null;
		view4 = null;

		unbindDrawables(findViewById(R.id.parent));

		System.gc();

	}

	/**
	 * Loads an interstitial for ShowAd. It is called at creation and again each time an ad closes.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Walks the view tree depth first, clearing each background drawable's callback and then
	 * removing the children. Adapter-backed groups throw UnsupportedOperationException from
	 * removeAllViews; it is caught, so the rest of the tree is still handled.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {
			}
		}
	}

	/**
	 * StickerFragment calls this with a drawable resource. The decoded sticker is added as a
	 * ClipArt, and the sticker icon returns to its normal state.
	 */
	@Override
	public void stickerOnClick(int drawable) {
		AddBitmapOnFramelayout(EditorActivity_4Grid.this,
				BitmapFactory.decodeResource(getResources(), drawable));
		Sticker_image.setBackgroundResource(R.drawable.sticker);
	}
}
