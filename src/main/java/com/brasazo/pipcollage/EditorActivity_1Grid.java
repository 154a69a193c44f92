/*
 * Edits one photo placed inside a masked picture-in-picture frame, with a blurred background,
 * stickers and text. onCreate takes a single image path and a grid position from the intent, makes
 * the main layout a square as wide as the screen and starts GetResizedBitmaps. Its result becomes
 * a SandboxView that can be dragged, pinched and rotated inside the chosen mask and frame, and
 * GetImageAsync then crops and blurs the same photo into the background. Gallery clicks swap the
 * mask and frame pair or the background bitmap, and each replaced bitmap is recycled afterwards.
 * Stickers and text join mainframelayout as ClipArt views, and saving writes mainframelayout to a
 * PNG, scans it, shows an interstitial and opens the share screen.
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
import android.support.annotation.RequiresApi;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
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
 * Bottom-bar clicks arrive through onClick, and sticker picks from StickerFragment arrive through
 * stickerOnClick. initViews registers no click listeners itself.
 */
public class EditorActivity_1Grid extends Activity implements
		View.OnClickListener, StickerFragment.StickerGridClickListner {

	/**
	 * onActivityResult tells the three activities started for a result apart by these request
	 * codes, so each value must differ from the other two.
	 */
	private static int ADD_TEXT_REQUEST_CODE = 1;

	private static int CHOOSE_IMAGE_REQUEST_CODE = 123;
	private static int OPEN_SHAREKIT_REQUEST_CODE = 3;

	private HorizontalScrollView Pipframe_gallery_scroll,
			BackgroundGallery_scroll;

	private FrameLayout framelayout2;

	private SquareImageView squareImageview;

	private FrameLayout mainframelayout, Inflatelayout;

	/**
	 * Bitmaps shared by the async tasks, the gallery listeners and onBackPressed. Each "prev"
	 * field holds the bitmap that was on screen before the latest change, so it can be recycled
	 * once its replacement is set.
	 */
	private Bitmap resizedBitmap, blurredBitmap, croppedBitmap,
			resizedBitmap1, tempBmp1, tempBmp2, tempprevBmp1, tempprevBmp2,
			currBmp, prevBmp, saveShareBitmap, prevSaveShareBitmap, textImage;

	private Context context;

	private ImageButton save;

	private LinearLayout Pipframe_gallery, BackgroundGallery;
	private int displaywidth;
	private Display screenDisplay;

	private ClipArt ca;

	/**
	 * Icons of the bottom bar. Each onClick branch resets these five and the save button, then
	 * gives only the active tool its green variant.
	 */
	private ImageView Pipframe_image, ChangeBackground_image, Sticker_image,
			Mirror_image, Text_image;

	private Resources res;

	private View view1;
	private String imagePath1;
	private ArrayList<String> imagePathList;
	/**
	 * Index into maskImageOne and pipImages that picks the frame shown when the editor opens. The
	 * intent supplies it, and it falls back to 0.
	 */
	private int positionOfImageInGrid;
	private int positionX, positionY;
	/**
	 * Id given to the SandboxView. onTouch compares against it to decide whether the mask hit-test
	 * applies.
	 */
	private int sandboxViewId1;

	// Small icons of pipframes.
	private int[] pipFrameSmallImages = { R.drawable.prev1, R.drawable.prev2,
			R.drawable.prev3, R.drawable.prev4, R.drawable.prev5,
			R.drawable.prev6, R.drawable.prev7, R.drawable.prev8,
			R.drawable.prev9, R.drawable.prev10, R.drawable.prev11,
			R.drawable.prev12, R.drawable.prev13, R.drawable.prev14,
			R.drawable.prev15 };

	// Main Masks
	private int[] maskImageOne = { R.drawable.mask1grid_1,
			R.drawable.mask1grid_2, R.drawable.mask1grid_3,
			R.drawable.mask1grid_4, R.drawable.mask1grid_5,
			R.drawable.mask1grid_6, R.drawable.mask1grid_7,
			R.drawable.mask1grid_8, R.drawable.mask1grid_9,
			R.drawable.mask1grid_10, R.drawable.mask1grid_11,
			R.drawable.mask1grid_12, R.drawable.mask1grid_13,
			R.drawable.mask1grid_14, R.drawable.mask1grid_15 };

	/**
	 * Parallel to maskImageOne: entry i is the frame drawn over mask i, and positionOfImageInGrid
	 * (valid range 0 to 14) indexes both at startup. The pip gallery switch repeats the same pairs
	 * by hard-coded id, so adding a frame means extending both arrays and that switch.
	 */
	private int[] pipImages = { R.drawable.pip1grid_1, R.drawable.pip1grid_2,
			R.drawable.pip1grid_3, R.drawable.pip1grid_4, R.drawable.pip1grid_5,
			R.drawable.pip1grid_6, R.drawable.pip1grid_7, R.drawable.pip1grid_8,
			R.drawable.pip1grid_9, R.drawable.pip1grid_10,
			R.drawable.pip1grid_11, R.drawable.pip1grid_12,
			R.drawable.pip1grid_13, R.drawable.pip1grid_14,
			R.drawable.pip1grid_15 };

	// Background changing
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
	 * count supplies ClipArt view ids, starting at 1000 and rising by one per added item.
	 * flipcount is 0 when the frame is unmirrored and 1 when it is mirrored.
	 */
	private int count = 1000, flipcount = 0;

	private InterstitialAd mInterstitialAd;
	/**
	 * Time of the last accepted save in elapsedRealtime milliseconds. onClick uses it to ignore
	 * repeat saves, and returning from the share screen resets it to 0.
	 */
	private long mLastClickTime = 0;

    /**
     * Holds the SandboxView under the current mask. onTouch reads its mask bitmap to ignore
     * touches on transparent areas.
     */
    private MaskFrameLayout maskedframelayout1;

	/**
	 * Reads the input, builds the views, starts loading an ad and sizes the canvas. Image loading
	 * only starts when exactly one image path was passed; otherwise the activity closes at once.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);

		context = this;

		ca = new ClipArt(context);

		res = context.getResources();

		// Get image path and images position in grid.
		// The list is null when the extra is absent.
		imagePathList = getIntent().getStringArrayListExtra("imagePathList");
		// The grid position defaults to 0 when the extra is absent, which selects the first mask
		// and frame pair.
		positionOfImageInGrid = getIntent().getIntExtra(
				"positionOfImageInGrid", 0);
		// A list with zero entries or with more than one entry leaves imagePath1 null, and that
		// leads to the "not supported" toast below.
		if (imagePathList != null && imagePathList.size() == 1)
			imagePath1 = imagePathList.get(0);

		// Get screen width.
		screenDisplay = getWindowManager().getDefaultDisplay();
		// This width is the side of the square canvas and the target width for the loaded photo.
		displaywidth = screenDisplay.getWidth();

		// initViews must run before the layout params are read, because mainframelayout is only
		// looked up there.
		initViews();

		// Load admob
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		requestNewInterstitial();

		// Make height and width of frame layout equal.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainframelayout.getLayoutParams();
		// Width and height both equal the screen width. For example, a 1080-pixel-wide display
		// gives a 1080 by 1080 canvas.
		params.width = displaywidth;
		params.height = displaywidth;
		mainframelayout.setLayoutParams(params);

		if (imagePath1 != null)
			initFunction();
		else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.image_not_supported),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Looks up the views and inflates the one-frame layout into Inflatelayout. It takes the masked
	 * layout that will hold the photo and the layout whose background is the frame, then opens on
	 * the pip frame gallery with its icon highlighted.
	 */
	void initViews() {
		Pipframe_gallery_scroll = (HorizontalScrollView) findViewById(R.id.Pipframe_gallery_scroll);
		BackgroundGallery_scroll = (HorizontalScrollView) findViewById(R.id.BackgroundGallery_scroll);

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

		View inflateview = getLayoutInflater().inflate(
				R.layout.frameinflate_for1grid, mainframelayout, false);
		Inflatelayout.addView(inflateview);

		maskedframelayout1 = (MaskFrameLayout) inflateview
				.findViewById(R.id.one_maskedframelayout1);
		framelayout2 = (FrameLayout) inflateview
				.findViewById(R.id.one_framelayout2);

		Pipframe_gallery.setVisibility(View.VISIBLE);
		BackgroundGallery.setVisibility(View.GONE);

		Pipframe_image.setBackgroundResource(R.drawable.pipframegreen);
		ChangeBackground_image
				.setBackgroundResource(R.drawable.changebackground);
		Sticker_image.setBackgroundResource(R.drawable.sticker);
		Mirror_image.setBackgroundResource(R.drawable.mirror);
		Text_image.setBackgroundResource(R.drawable.text);
		save.setBackgroundResource(R.drawable.save);
	}

	/**
	 * Resizing runs in an AsyncTask, and everything that needs the photo continues in its
	 * onPostExecute.
	 */
	void initFunction() {
		new GetResizedBitmaps().execute();
	}

	/**
	 * Adds one thumbnail per pipFrameSmallImages entry to the pip gallery. A tap decodes the
	 * matching mask and frame pair, installs it through createPipCollage and then recycles the
	 * pair it replaced.
	 */
	void setIconForPipGallery() {

		for (int i = 0; i < pipFrameSmallImages.length; i++) {

			View pipFrame_view = getLayoutInflater().inflate(
					R.layout.galleryinflate_layout, null);

			ImageView imageView = (ImageView) pipFrame_view
					.findViewById(R.id.lookup_img);
			// The view id equals the array index (0 to 14), and the click switch below maps that
			// id to a mask and frame pair.
			imageView.setId(i);
			imageView.setImageResource(pipFrameSmallImages[i]);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			Pipframe_gallery.addView(pipFrame_view);

			// Returning false leaves every touch to the scroll view's own handling.
			Pipframe_gallery_scroll.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

			// Click event for change image in mask frame layout.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Id k loads mask1grid_(k+1) and pip1grid_(k+1). For example, tapping the
						// fifth thumbnail (id 4) installs mask1grid_5 and pip1grid_5.
						switch (v.getId()) {
						case 0:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask1grid_1);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.pip1grid_1);

							createPipCollage(new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2));
							break;
						case 1:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask1grid_2);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.pip1grid_2);

							createPipCollage(new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2));
							break;
						case 2:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask1grid_3);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.pip1grid_3);

							createPipCollage(new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2));
							break;
						case 3:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask1grid_4);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.pip1grid_4);

							createPipCollage(new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2));
							break;
						case 4:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask1grid_5);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.pip1grid_5);

							createPipCollage(new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2));
							break;
						case 5:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask1grid_6);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.pip1grid_6);

							createPipCollage(new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2));
							break;
						case 6:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask1grid_7);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.pip1grid_7);

							createPipCollage(new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2));
							break;
						case 7:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask1grid_8);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.pip1grid_8);

							createPipCollage(new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2));
							break;
						case 8:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask1grid_9);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.pip1grid_9);

							createPipCollage(new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2));
							break;
						case 9:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask1grid_10);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.pip1grid_10);

							createPipCollage(new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2));
							break;
						case 10:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask1grid_11);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.pip1grid_11);

							createPipCollage(new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2));
							break;
						case 11:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask1grid_12);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.pip1grid_12);

							createPipCollage(new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2));
							break;
						case 12:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask1grid_13);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.pip1grid_13);

							createPipCollage(new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2));
							break;
						case 13:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask1grid_14);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.pip1grid_14);

							createPipCollage(new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2));
							break;
						case 14:
							tempBmp1 = BitmapFactory.decodeResource(res,
									R.drawable.mask1grid_15);
							tempBmp2 = BitmapFactory.decodeResource(res,
									R.drawable.pip1grid_15);

							createPipCollage(new BitmapDrawable(res, tempBmp1),
									new BitmapDrawable(res, tempBmp2));
							break;

						default:
							break;
						}
					} catch (Exception e) {
						// A thrown exception is logged here. The recycling below still runs
						// afterwards.
						System.gc();
						e.printStackTrace();
					}

					// The old pair is recycled only after createPipCollage has switched the views
					// to the new drawables, so no view is left drawing a recycled bitmap.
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
				}
			});
		}
	}

	/**
	 * Sets the mask on the masked layout and the frame as the background of the second layout,
	 * then puts the photo view back as the masked layout's only child.
	 */
	void createPipCollage(Drawable mask1, Drawable pipFrame) {
		maskedframelayout1.setmDrawableMask(mask1);
		framelayout2.setBackgroundDrawable(pipFrame);
		// view1 is already a child of this layout after the first call. Adding a view that still
		// has a parent throws IllegalStateException, so it has to be removed first.
		maskedframelayout1.removeAllViews();
		maskedframelayout1.addView(view1);
	}

	/**
	 * Adds one thumbnail per backgroundSmallImages entry. Index 0 opens the image picker, and
	 * indexes 1 to 15 show gradiantbig1 to gradiantbig15 behind the frame.
	 */
	void setIconForChangeBackgroundGallery() {
		for (int i = 0; i < backgroundSmallImages.length; i++) {

			View background_view = getLayoutInflater().inflate(
					R.layout.galleryinflate_layout, null);

			ImageView imageView = (ImageView) background_view
					.findViewById(R.id.lookup_img);
			imageView.setId(i);
			imageView.setImageResource(backgroundSmallImages[i]);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			BackgroundGallery.addView(background_view);

			BackgroundGallery_scroll.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

			// Change background.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The old background is remembered before the switch runs. For id 0, currBmp
					// does not change, so prevBmp equals currBmp and the recycle check below skips
					// it; the picked image arrives later through onActivityResult.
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
					default:
						break;
					}

					// Recycle previous background bitmap
					if (prevBmp != null && prevBmp != currBmp
							&& !prevBmp.isRecycled()) {
						prevBmp.recycle();
						prevBmp = null;
					}
				}
			});
		}
	}

	// Inner class for create collage.
	public class SandboxView extends View implements View.OnTouchListener {

		/**
		 * The photo's placement: position is where the bitmap's centre is drawn, scale is a
		 * multiplier and angle is in radians. onTouch changes all three, and onDraw turns them
		 * into a matrix.
		 */
		private Matrix transform = new Matrix();
		private Vector2D position = new Vector2D();
		private float scale = 1;
		private float angle = 0;

		public TouchManager touchManager = new TouchManager(2);

		/**
		 * Size of the photo bitmap. onDraw uses it to move the bitmap's centre to the origin
		 * before rotating and scaling.
		 */
		private final int width;
		private final int height;
		private final Bitmap bitmap;
		private boolean isInitialized = false;
		private Vector2D vca = null;
		private Vector2D vcb = null;
		private Vector2D vpa = null;
		private Vector2D vpb = null;
		Paint paint;

		/**
		 * The view is its own touch listener. The paint enables filtering, anti-aliasing and
		 * dithering so the photo stays smooth when scaled or rotated.
		 */
		public SandboxView(Context context, Bitmap bitmap1) {
			super(context);
			this.bitmap = bitmap1;
			width = bitmap1.getWidth();
			height = bitmap1.getHeight();
			setOnTouchListener(this);
			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);
		}

		/**
		 * Matrix.postRotate takes degrees, while the touch maths yields radians. For example, PI/2
		 * becomes 90.
		 */
		private float getDegreesFromRadians(float angle) {
			return (float) (angle * 180 / Math.PI);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// Before layout the view has no size, so the centre is only taken on the first draw.
			// That puts the photo in the middle of the frame at first.
			if (!isInitialized) {
				int w = getWidth();
				int h = getHeight();
				position.set(w / 2, h / 2);
				isInitialized = true;
			}

			// The steps move the bitmap centre to the origin, then rotate and scale about it, then
			// move it to position. For example, an 800 by 600 photo in a 1080 by 1080 view at
			// scale 1 and angle 0 is drawn with its top-left corner at (140, 240).
			transform.reset();
			transform.postTranslate(-width / 2f, -height / 2f);
			transform.postRotate(getDegreesFromRadians(angle));
			transform.postScale(scale, scale);
			transform.postTranslate(position.getX(), position.getY());

			canvas.drawBitmap(bitmap, transform, paint);
		}

		/**
		 * Drags with one finger, and scales and rotates with two. Touches outside the view or on a
		 * transparent mask pixel are left unhandled.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			
			// All ClipArt items are told to disableAll before the photo takes the gesture.
			disableall();

			// The mask hit-test only applies to the photo view itself, identified by the id given
			// in GetResizedBitmaps.
			if (v.getId() == sandboxViewId1) {

				positionX = (int) e.getX();
				positionY = (int) e.getY();
				if (positionX > 0 && positionY > 0
						&& positionX < v.getWidth()
						&& positionY < v.getHeight()) {

					// Ignore touches on transparent parts of the mask.
					// View coordinates are used directly as bitmap pixel coordinates, so this
					// lookup relies on the mask bitmap having the view's size.
					int color = maskedframelayout1.getMaskBitmap().getPixel(
							positionX, positionY);
					
					// A pixel value of 0 is fully transparent, meaning the touch falls outside the
					// visible mask area. Returning false leaves the event for other views.
					if (color == 0) {
						return false;
					}
				} else {
					return false;
				}
			}

			vca = null;
			vcb = null;
			vpa = null;
			vpb = null;

			try {
				touchManager.update(e);

				// With one finger down, the photo centre moves by the finger's movement since the
				// previous event.
				if (touchManager.getPressCount() == 1) {
					vca = touchManager.getPoint(0);
					vpa = touchManager.getPreviousPoint(0);
					Vector2D delta = touchManager.moveDelta(0);
					position.add(delta);
				} else if (touchManager.getPressCount() == 2) {
					// With two fingers down, the vector between them gives a zoom ratio and a
					// rotation.
					vca = touchManager.getPoint(0);
					vpa = touchManager.getPreviousPoint(0);
					vcb = touchManager.getPoint(1);
					vpb = touchManager.getPreviousPoint(1);

					Vector2D va = touchManager.getVector(0, 1);
					Vector2D vb = touchManager.getPreviousVector(0, 1);

					float currentDistance = va.getLength();
					float previousDistance = vb.getLength();

					// This guards against dividing by zero when the previous finger distance was
					// 0. Otherwise the ratio multiplies scale; for example, fingers moving from
					// 250 to 300 apart multiply scale by 1.2.
					if (previousDistance != 0) {
						scale *= currentDistance / previousDistance;
					}

					// The signed angle between the current and previous finger vectors is
					// subtracted, so the photo turns with the fingers.
					angle -= Vector2D.getSignedAngleBetween(va, vb);
				}

				invalidate();
			} catch (Throwable t) {

			}
			// Returning true claims the gesture, so the view keeps getting the move and up events
			// that follow. Errors from the touch maths are swallowed above so the gesture goes on.
			return true;
		}
	}

	/**
	 * Loads the chosen photo resized to the screen width while a dialog that cannot be cancelled
	 * blocks input. Its onPostExecute builds the rest of the editor.
	 */
	class GetResizedBitmaps extends AsyncTask<String, Void, String> {

		ProgressDialog dialog = new ProgressDialog(EditorActivity_1Grid.this);

		@Override
		protected String doInBackground(String... path) {
			resizedBitmap1 = new ResizeImage(context).getBitmap(imagePath1,
					displaywidth);
			return null;
		}

		@Override
		protected void onPreExecute() {

			dialog.setCancelable(false);
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed first so the "not supported" path can still finish the
			// activity cleanly.
			dialog.dismiss();

			if (resizedBitmap1 != null) {

				// view1 must exist before createPipCollage below, which adds it to the masked
				// layout.
				view1 = new SandboxView(context, resizedBitmap1);

				// generateViewId gives a unique id on API 17 and up. Older devices fall back to
				// the fixed id 1.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					sandboxViewId1 = View.generateViewId();
					view1.setId(sandboxViewId1);
				} else {
					view1.setId(1);
					sandboxViewId1 = 1;
				}

				// positionOfImageInGrid must be a valid index (0 to 14) into both arrays; the
				// first pair is chosen here and recycled like a gallery pick later.
				tempBmp1 = BitmapFactory.decodeResource(res,
						maskImageOne[positionOfImageInGrid]);
				tempBmp2 = BitmapFactory.decodeResource(res,
						pipImages[positionOfImageInGrid]);

				createPipCollage(new BitmapDrawable(res, tempBmp1),
						new BitmapDrawable(res, tempBmp2));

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

				// The galleries are built only once the photo has loaded.
				setIconForPipGallery();

				setIconForChangeBackgroundGallery();

				// The same resized photo is used again as the blurred background.
				if (resizedBitmap1 != null)
					new GetImageAsync().execute(resizedBitmap1);
			} else {
				Toast.makeText(context,
						getResources().getString(R.string.image_not_supported),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}

	/**
	 * Turns a bitmap into the blurred square background, for the startup photo and for images
	 * picked through gallery entry 0.
	 */
	private class GetImageAsync extends AsyncTask<Bitmap, Void, String> {

		ProgressDialog dialog = new ProgressDialog(EditorActivity_1Grid.this);

		@Override
		protected String doInBackground(Bitmap... path) {
			// The bitmap is cropped to its centred square first, so the blurred background fills
			// the square image view.
			croppedBitmap = cropToSquare(path[0]);
			FastBlur fb = new FastBlur();
			blurredBitmap = fb.fastblur(croppedBitmap, 35);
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
			// The blurred bitmap replaces whatever background the square view showed before.
			squareImageview.setImageBitmap(blurredBitmap);
			new Util().customToast(EditorActivity_1Grid.this);
		}

	}

	/**
	 * Returns the centred square of the bitmap. For 800 by 600: newWidth 600, newHeight 600, cropW
	 * 100 and cropH 0 (clamped from -100), so the 600 by 600 middle is kept. For 600 by 800, cropH
	 * is 100 instead.
	 */
	public static Bitmap cropToSquare(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = (height > width) ? width : height;
		int newHeight = (height > width) ? height - (height - width) : height;
		int cropW = (width - height) / 2;
		cropW = (cropW < 0) ? 0 : cropW;
		int cropH = (height - width) / 2;
		cropH = (cropH < 0) ? 0 : cropH;
		return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth,
				newHeight);
	}

	/**
	 * Reads the text, size, colour and font that TextActivity left in its static fields and adds
	 * the rendered text as a ClipArt item.
	 */
	void getText() {
		AddBitmapOnFramelayout(
				this,
				textAsBitmap(TextActivity.edit_text_str, TextActivity.textsize,
						TextActivity.textcolor, TextActivity.externalFont));
	}

	/**
	 * Renders one line of text into a bitmap just large enough to hold it. Empty text measures 0
	 * wide and returns null, which AddBitmapOnFramelayout ignores.
	 */
	public Bitmap textAsBitmap(String text, float textSize, int textColor,
			Typeface textstyle) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTypeface(textstyle);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The baseline sits at the ascent's magnitude so the tallest glyphs start at y = 0. For
		// example, ascent -30 and descent 8 give baseline 30 and a height of 38.
		float baseline = Math.abs(paint.ascent());
		int width = (int) (paint.measureText(text) + 0.5f); // round
		if (width == 0) {
			return null;
		} else {
			int height = (int) (baseline + paint.descent() + 0.5f);
			textImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(textImage);
			canvas.drawText(text, 0, baseline, paint);
			return textImage;
		}
	}

	/**
	 * Wraps a bitmap in a ClipArt view sized with the screen dimensions and adds it on top of
	 * mainframelayout. A null bitmap adds nothing.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void AddBitmapOnFramelayout(final Context context, Bitmap bmp) {
		if (bmp != null) {
			int width = 0, height = 0;
			try {
				// From API 17 the display's own dimensions are used. Older devices call
				// getRawWidth and getRawHeight by reflection, and if any of that fails width and
				// height stay 0.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					width = displaywidth;
					height = screenDisplay.getHeight();
				} else {
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					Method mGetRawW = Display.class.getMethod("getRawWidth");

					try {
						width = (Integer) mGetRawW.invoke(screenDisplay);
						height = (Integer) mGetRawH.invoke(screenDisplay);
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

			ClipArt ca = new ClipArt(context, bmp, width, height);
			mainframelayout.addView(ca);
			// Ids start at 1000 and rise by one per item, which keeps them apart from the gallery
			// ids 0 to 15 and the fallback photo id 1.
			ca.setId(count++);
			// Tapping an item calls disableAll on every ClipArt child.
			ca.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					disableall();
				}
			});
		}
	}

	/**
	 * The picked path comes back to onActivityResult under CHOOSE_IMAGE_REQUEST_CODE.
	 */
	private void chooseImage() {

		Intent intent = new Intent(this, MyImagePickerActivity.class);
		startActivityForResult(intent, CHOOSE_IMAGE_REQUEST_CODE);

	}

	/**
	 * Handles the three results by request code. A new background image is resized and blurred,
	 * new text is added as a ClipArt item, and returning from sharing re-enables save.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHOOSE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// Unlike the startup load, the resize here runs on the UI thread, and only the
				// crop and blur go to GetImageAsync.
				String imgPath = data.getStringExtra("NewImagePath");

				// Get resize bitmap
				resizedBitmap = new ResizeImage(getApplicationContext()).getBitmap(
						imgPath, displaywidth);

				if (resizedBitmap != null)
					new GetImageAsync().execute(resizedBitmap);
				else
					Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
			}
		}
		if (requestCode == ADD_TEXT_REQUEST_CODE) {

			// The text icon is reset whatever the result, but text is only added when the user
			// confirmed.
			Text_image.setBackgroundResource(R.drawable.text);

			if (resultCode == Activity.RESULT_OK) {

				getText();

			}
		}
		if (requestCode == OPEN_SHAREKIT_REQUEST_CODE) {
			// Setting the time back to 0 lets the next save pass the 10-second check at once.
			mLastClickTime = 0;
			save.setBackgroundResource(R.drawable.save);
		}
	}

	/**
	 * Captures the layout's drawing cache, writes it as a PNG to path and returns the captured
	 * bitmap. The directory it creates is the PIP Collage folder, so path must point inside it.
	 */
	public Bitmap saveFrameLayout(FrameLayout frameLayout, String path) {
		// string file path is the full path of the image to be saved
		frameLayout.setDrawingCacheEnabled(true);
		frameLayout.buildDrawingCache();

		// The previous capture is kept so it can be recycled below once the new one exists.
		prevSaveShareBitmap = saveShareBitmap;
		saveShareBitmap = frameLayout.getDrawingCache();

		try {
			String file_path = Environment.getExternalStorageDirectory()
					+ File.separator + "PIP Collage" + File.separator;
			File dir = new File(file_path);
			// mkdirs succeeds quietly when the folder already exists.
			dir.mkdirs();

			// The stream is closed whether or not the write succeeds.
			try (FileOutputStream fOut = new FileOutputStream(path)) {
				if (!saveShareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
					throw new IOException("PNG not written: " + path);
				}
				fOut.flush();
			}
		} catch (Exception e) {
			// A failed write leaves no partial file, so nothing broken is scanned or shared.
			new File(path).delete();
		} finally {
			frameLayout.destroyDrawingCache();
		}

		// The previous capture is recycled only when it is a different object from the new one and
		// has not been recycled yet.
		if (prevSaveShareBitmap != null
				&& prevSaveShareBitmap != saveShareBitmap
				&& !prevSaveShareBitmap.isRecycled()) {
			prevSaveShareBitmap.recycle();
			prevSaveShareBitmap = null;
		}

		System.gc();
		return saveShareBitmap;
	}

	/**
	 * Sends the image through the system share chooser as a PNG stream, with a fixed subject and
	 * SMS body.
	 */
	private void shareimage_sharekit(Uri imageUri) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra("sms_body", "Pip Collage");
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_SUBJECT, "Pip Collage");
		share.putExtra(Intent.EXTRA_STREAM, imageUri);
		startActivity(Intent.createChooser(share, "Share image by..."));

		System.gc();
	}

	/**
	 * Opens the share screen for the saved image. Its return triggers the save reset in
	 * onActivityResult.
	 */
	private void opensharekit(Uri imageUri) {

		String nativeShareAdId = "";

		Intent i = new Intent(this, Photoshare.class);
		i.setData(imageUri);
		i.putExtra("NativeAdId", nativeShareAdId);
		startActivityForResult(i, OPEN_SHAREKIT_REQUEST_CODE);
	}

	/**
	 * Shows the interstitial if one has loaded and opens sharing only once it is closed,
	 * requesting the next ad at that point; without a loaded ad, sharing opens straight away.
	 */
	public void ShowAd(final Uri imageUri) {
		if (mInterstitialAd.isLoaded()) {

			mInterstitialAd.show();

			mInterstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {

					requestNewInterstitial();
					opensharekit(imageUri);

				}
			});

		} else {

			opensharekit(imageUri);
		}
	}

	/**
	 * Calls disableAll on each ClipArt child of mainframelayout and skips every other child.
	 */
	public void disableall() {

		for (int i = 0; i < mainframelayout.getChildCount(); i++) {

			if (mainframelayout.getChildAt(i) instanceof ClipArt) {

				((ClipArt) mainframelayout.getChildAt(i)).disableAll();
			}
		}
	}

	/**
	 * Handles the bottom bar: save, pip frames, backgrounds, stickers, mirror and text. Each
	 * branch also sets which icon is green.
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.save:
			Pipframe_image.setBackgroundResource(R.drawable.pipframe);
			ChangeBackground_image
					.setBackgroundResource(R.drawable.changebackground);
			Sticker_image.setBackgroundResource(R.drawable.sticker);
			Mirror_image.setBackgroundResource(R.drawable.mirror);
			Text_image.setBackgroundResource(R.drawable.text);
			save.setBackgroundResource(R.drawable.savegreen);

			// Saves within 10000 ms of the last accepted one are ignored. For example, a save at
			// 50000 ms followed by a press at 57000 ms is dropped, since 7000 is under 10000.
			if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) {
				return;
			}

			mLastClickTime = SystemClock.elapsedRealtime();

			// disableAll is called on each ClipArt item before the layout is captured.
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

		case R.id.Sticker_btn:

			disableall();

			// A new StickerFragment replaces whatever is in the holder, with this activity as its
			// listener, so a pick arrives in stickerOnClick.
			StickerFragment stickerFragment = new StickerFragment();
			stickerFragment.setOnStickerGridClickListner(this);
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.stickerFragmentHolder, stickerFragment,
							"stickerFragment").commit();

			Pipframe_image.setBackgroundResource(R.drawable.pipframe);
			ChangeBackground_image
					.setBackgroundResource(R.drawable.changebackground);
			Sticker_image.setBackgroundResource(R.drawable.stickergreen);
			Mirror_image.setBackgroundResource(R.drawable.mirror);
			Text_image.setBackgroundResource(R.drawable.text);
			save.setBackgroundResource(R.drawable.save);

			break;
		case R.id.Mirror_btn:

			// flipcount toggles between 0 and 1. A horizontal scale of -1 mirrors Inflatelayout
			// and everything inside it, and 1 restores it.
			if (flipcount == 0) {

				Inflatelayout.setScaleX(-1f);
				flipcount++;
			} else {

				Inflatelayout.setScaleX(1f);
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

			Intent textIntent = new Intent(this, TextActivity.class);

			startActivityForResult(textIntent, ADD_TEXT_REQUEST_CODE);

			break;

		default:
			break;
		}

	}

	/**
	 * Leaves the editor, then recycles every bitmap field, drops the photo view and unbinds
	 * drawables from the whole view tree.
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first, so the activity is already finishing when the bitmaps
		// are released below.
		super.onBackPressed();

		if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
			blurredBitmap.recycle();
			blurredBitmap = null;
		}

		if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
			croppedBitmap.recycle();
			croppedBitmap = null;
		}

		if (resizedBitmap1 != null && !resizedBitmap1.isRecycled()) {
			resizedBitmap1.recycle();
			resizedBitmap1 = null;
		}

		if (tempBmp1 != null && !tempBmp1.isRecycled()) {
			tempBmp1.recycle();
			tempBmp1 = null;
		}

		if (tempBmp2 != null && !tempBmp2.isRecycled()) {
			tempBmp2.recycle();
			tempBmp2 = null;
		}

		if (tempprevBmp1 != null && !tempprevBmp1.isRecycled()) {
			tempprevBmp1.recycle();
			tempprevBmp1 = null;
		}

		if (tempprevBmp2 != null && !tempprevBmp2.isRecycled()) {
			tempprevBmp2.recycle();
			tempprevBmp2 = null;
		}

		if (currBmp != null && !currBmp.isRecycled()) {
			currBmp.recycle();
			currBmp = null;
		}

		if (prevBmp != null && !prevBmp.isRecycled()) {
			prevBmp.recycle();
			prevBmp = null;
		}

		if (saveShareBitmap != null && !saveShareBitmap.isRecycled()) {
			saveShareBitmap.recycle();
			saveShareBitmap = null;
		}

		if (prevSaveShareBitmap != null && !prevSaveShareBitmap.isRecycled()) {
			prevSaveShareBitmap.recycle();
			prevSaveShareBitmap = null;
		}

		if (textImage != null && !textImage.isRecycled()) {
			textImage.recycle();
			textImage = null;
			System.gc();
		}

		if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
			resizedBitmap.recycle();
			resizedBitmap = null;
		}

		view1 = null;

		// Starts from the root view with id parent, so every view below it has its background
		// callback cleared.
		unbindDrawables(findViewById(R.id.parent));

		System.gc();
	}

	/**
	 * Builds a fresh ad request and starts loading it. ShowAd checks isLoaded to see whether it
	 * has arrived.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				"SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Recursively clears background drawable callbacks, then empties each ViewGroup after its
	 * children have been visited.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			// AdapterView subclasses throw UnsupportedOperationException from removeAllViews, so
			// that case is ignored.
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {

			}
		}
	}

	/**
	 * Decodes the chosen sticker resource and adds it as a ClipArt item, then resets the sticker
	 * icon.
	 */
	@Override
	public void stickerOnClick(int resourceId) {
		AddBitmapOnFramelayout(this,
				BitmapFactory.decodeResource(getResources(), resourceId));
		Sticker_image.setBackgroundResource(R.drawable.sticker);
	}

    /**
     * Saves mainframelayout under a new random name in onPreExecute, asks the media scanner to
     * index it, and then either hands the file to ShowAd or reports that the save failed.
     */
    private class SaveImageAsync extends AsyncTask<String, Void, String> {
        ProgressDialog dialog = new ProgressDialog(EditorActivity_1Grid.this);
        File isfile;

        @Override
        protected void onPreExecute() {
            dialog.setCancelable(false);
            dialog.setMessage("Saving your image...");
            dialog.show();
            // A random UUID name makes every save a new file instead of overwriting an earlier
            // one. The layout is drawn here, on the UI thread that draws it on screen.
            String finalImageSavedName = UUID.randomUUID().toString() + ".png";
            saveFrameLayout(mainframelayout, Environment.getExternalStorageDirectory() + "/PIP Collage/" + finalImageSavedName);

            // This path must match the one passed to saveFrameLayout, because onPostExecute checks
            // this file to see whether the save worked.
            isfile = new File(Environment.getExternalStorageDirectory() + "/PIP Collage/" + finalImageSavedName);
        }

        /**
         * scanFile returns at once and the scan finishes later through the empty listener, so this
         * task does not wait for the image to be indexed.
         */
        @Override
        protected String doInBackground(String... urls) {
            //Add saved image in gallery
            MediaScannerConnection.scanFile(context, new String[]{isfile.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            System.gc();
            // saveFrameLayout deletes the file when the write fails, so its existence is the
            // success check before sharing.
            if (isfile.exists()) {
                Uri imageUri = Uri.fromFile(isfile);
                if (imageUri != null)
                    ShowAd(imageUri);
            } else {
                Toast.makeText(context, "Image could not be saved", Toast.LENGTH_SHORT).show();
            }

        }
    }

}
