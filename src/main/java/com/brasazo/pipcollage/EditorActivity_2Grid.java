/*
 * Builds and edits a two-photo picture-in-picture collage. The launching intent supplies exactly
 * two image paths and a layout index. Both photos are decoded off the UI thread, and each is
 * wrapped in a SandboxView that can be dragged, pinched and rotated inside one of two mask frames,
 * with a frame overlay drawn above them. Thumbnail galleries swap the masks and overlay, or fill
 * the square backdrop with a gradient or with a blurred, square-cropped photo. Stickers and text
 * are added as ClipArt views on the main frame. Saving captures that frame to a PNG, has it
 * scanned, and then opens the share screen, possibly after an interstitial ad.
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

/**
 * onClick handles the save, frame, background, sticker, mirror and text button ids. stickerOnClick
 * receives picks from StickerFragment. Bitmaps are kept in current/previous field pairs so that a
 * replaced bitmap is recycled only after its successor is on screen.
 */
public class EditorActivity_2Grid extends Activity implements View.OnClickListener, View.OnTouchListener, StickerFragment.StickerGridClickListner {

    /**
     * Inflatelayout hosts the inflated two-mask layout and is the view the mirror button flips.
     * framelayout3 shows the chosen frame overlay as its background.
     */
    private FrameLayout Inflatelayout, framelayout3;
    private LinearLayout Pipframe_gallery, BackgroundGallery;
    private ImageView Pipframe_image, ChangeBackground_image, Sticker_image, Mirror_image, Text_image;
    private FrameLayout mainframelayout;
    private SquareImageView squareImageview;
    private ImageButton save;

    /**
     * Each mask frame holds one SandboxView. Its mask bitmap is also read in SandboxView.onTouch
     * to decide whether a touch lands on that photo.
     */
    private MaskFrameLayout maskedframelayout1;
    private MaskFrameLayout maskedframelayout2;

    private Context context;
    private Resources res;
    /**
     * Both paths stay null unless the intent's list has exactly two entries, and onCreate then
     * finishes the activity.
     */
    private String imagePath1, imagePath2;
    private ArrayList<String> imagePathList;
    /**
     * positionOfImageInGrid indexes maskImageOne, maskImageTwo and pipImages, so it must be in
     * 0..14. displaywidth is both the side of the square collage and the target size passed to
     * ResizeImage.
     */
    private int positionOfImageInGrid, displaywidth;
    /**
     * These ids let SandboxView.onTouch tell which photo was touched and therefore which mask
     * bitmap to test.
     */
    private int sandboxViewId1, sandboxViewId2;
    /**
     * These hold the last touch point of either SandboxView. They are shared by both views and
     * overwritten on every event.
     */
    private int positionX, positionY;
    /**
     * Both views are created once, after the photos decode. createPipCollage moves them into new
     * mask frames on each layout change, so a photo keeps its position, scale and angle across
     * layouts.
     */
    private View view1, view2;

    /**
     * Fifteen layout thumbnails. The thumbnail at index i gets view id i, and its tap selects
     * entry i of the three arrays below.
     */
    private int pipFrameSmallImages[] = {
            R.drawable.prev2_1,
            R.drawable.prev2_2,
            R.drawable.prev2_3,
            R.drawable.prev2_4,
            R.drawable.prev2_5,
            R.drawable.prev2_6,
            R.drawable.prev2_7,
            R.drawable.prev2_8,
            R.drawable.prev2_9,
            R.drawable.prev2_10,
            R.drawable.prev2_11,
            R.drawable.prev2_12,
            R.drawable.prev2_13,
            R.drawable.prev2_14,
            R.drawable.prev2_15};

    /**
     * Masks for the first photo, parallel by index to maskImageTwo and pipImages. mask2grid_N_1
     * sits at index N-1.
     */
    private int maskImageOne[] = {
            R.drawable.mask2grid_1_1,
            R.drawable.mask2grid_2_1,
            R.drawable.mask2grid_3_1,
            R.drawable.mask2grid_4_1,
            R.drawable.mask2grid_5_1,
            R.drawable.mask2grid_6_1,
            R.drawable.mask2grid_7_1,
            R.drawable.mask2grid_8_1,
            R.drawable.mask2grid_9_1,
            R.drawable.mask2grid_10_1,
            R.drawable.mask2grid_11_1,
            R.drawable.mask2grid_12_1,
            R.drawable.mask2grid_13_1,
            R.drawable.mask2grid_14_1,
            R.drawable.mask2grid_15_1};

    /**
     * Masks for the second photo, at the same indexes as maskImageOne.
     */
    private int maskImageTwo[] = {
            R.drawable.mask2grid_1_2,
            R.drawable.mask2grid_2_2,
            R.drawable.mask2grid_3_2,
            R.drawable.mask2grid_4_2,
            R.drawable.mask2grid_5_2,
            R.drawable.mask2grid_6_2,
            R.drawable.mask2grid_7_2,
            R.drawable.mask2grid_8_2,
            R.drawable.mask2grid_9_2,
            R.drawable.mask2grid_10_2,
            R.drawable.mask2grid_11_2,
            R.drawable.mask2grid_12_2,
            R.drawable.mask2grid_13_2,
            R.drawable.mask2grid_14_2,
            R.drawable.mask2grid_15_2};

    /**
     * Frame overlays set as framelayout3's background, drawn above both masked photos.
     */
    private int pipImages[] = {
            R.drawable.pip2grid_1_1,
            R.drawable.pip2grid_2_1,
            R.drawable.pip2grid_3_1,
            R.drawable.pip2grid_4_1,
            R.drawable.pip2grid_5_1,
            R.drawable.pip2grid_6_1,
            R.drawable.pip2grid_7_1,
            R.drawable.pip2grid_8_1,
            R.drawable.pip2grid_9_1,
            R.drawable.pip2grid_10_1,
            R.drawable.pip2grid_11_1,
            R.drawable.pip2grid_12_1,
            R.drawable.pip2grid_13_1,
            R.drawable.pip2grid_14_1,
            R.drawable.pip2grid_15_1
    };

    /**
     * Sixteen backdrop thumbnails. Index 0 opens the photo picker, and index N (1..15) loads the
     * large gradient gradiantbigN.
     */
    private int backgroundSmallImages[] = {
            R.drawable.backgroundgallery,
            R.drawable.gradiantsmall1,
            R.drawable.gradiantsmall2,
            R.drawable.gradiantsmall3,
            R.drawable.gradiantsmall4,
            R.drawable.gradiantsmall5,
            R.drawable.gradiantsmall6,
            R.drawable.gradiantsmall7,
            R.drawable.gradiantsmall8,
            R.drawable.gradiantsmall9,
            R.drawable.gradiantsmall10,
            R.drawable.gradiantsmall11,
            R.drawable.gradiantsmall12,
            R.drawable.gradiantsmall13,
            R.drawable.gradiantsmall14,
            R.drawable.gradiantsmall15};

    /**
     * Request codes for startActivityForResult: 1 for the text screen, 123 for the photo picker
     * and 3 for the share screen. onActivityResult tells the results apart by these codes.
     */
    private static int ADD_TEXT_REQUEST_CODE = 1;
    /**
     * Next ClipArt view id. It starts at 1000 and goes up by one for each sticker or text added.
     */
    private int count = 1000;
    /**
     * flipcount is 0 while the collage is shown normally and 1 while it is mirrored.
     */
    private int flipcount = 0;
    /**
     * mLastClickTime is the elapsed-realtime of the last accepted save. A value of 0 lets the next
     * save through at once.
     */
    private long mLastClickTime = 0;

    /**
     * GetImageAsync produces these: a square crop of a photo and its blurred copy, which is shown
     * as the backdrop.
     */
    private Bitmap blurredBitmap = null;
    private Bitmap croppedBitmap = null;
    /**
     * resizedBitmap1 and resizedBitmap2 are the decoded photos drawn by view1 and view2.
     * resizedBitmap is the photo last picked as a backdrop.
     */
    private Bitmap resizedBitmap1 = null;
    private Bitmap resizedBitmap2 = null;
    private Bitmap resizedBitmap = null;
    /**
     * tempBmp1..3 are the mask and overlay bitmaps just decoded for a layout change. After each
     * change, tempprevBmp1..3 point at that same trio, and the next change recycles them once the
     * new drawables are set.
     */
    private Bitmap tempBmp1 = null;
    private Bitmap tempBmp2 = null;
    private Bitmap tempBmp3 = null;
    private Bitmap tempprevBmp1 = null;
    private Bitmap tempprevBmp2 = null;
    private Bitmap tempprevBmp3 = null;

    /**
     * currBmp is the gradient backdrop on screen. prevBmp holds the outgoing one during a swap so
     * that it can be recycled.
     */
    private Bitmap currBmp = null;
    private Bitmap prevBmp = null;

    /**
     * saveShareBitmap is the latest capture of the collage. prevSaveShareBitmap holds the one
     * before it while saveFrameLayout swaps them.
     */
    private Bitmap saveShareBitmap = null;
    private Bitmap prevSaveShareBitmap = null;

    private static int CHOOSE_IMAGE_REQUEST_CODE = 123;
    private static int OPEN_SHAREKIT_REQUEST_CODE = 3;

    /**
     * Holds the last bitmap built by textAsBitmap so onBackPressed can recycle it.
     */
    private Bitmap textImage = null;

    private InterstitialAd mInterstitialAd;
    /**
     * The default display, read for the collage width and, in AddBitmapOnFramelayout, for the
     * ClipArt bounds.
     */
    private Display screenDisplay;

    /**
     * The order matters. initViews must run before mainframelayout's layout params are read and
     * before GetResizedBitmaps fills the views. Without two usable paths, the activity shows a
     * toast and finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        context = EditorActivity_2Grid.this;
        res = context.getResources();

        // The list is null when the extra is missing.
        imagePathList = getIntent().getStringArrayListExtra("imagePathList");
        // A missing extra falls back to layout 0.
        positionOfImageInGrid = getIntent().getIntExtra("positionOfImageInGrid", 0);

        if (imagePathList != null) {
            // A list of any other length leaves both paths null, which leads to the toast and
            // finish below.
            if (imagePathList.size() == 2) {
                imagePath1 = imagePathList.get(0);
                imagePath2 = imagePathList.get(1);
            }
        }

        screenDisplay = getWindowManager().getDefaultDisplay();
        // Example: on a 1080-pixel-wide display the collage becomes 1080 by 1080, and both photos
        // are decoded toward width 1080.
        displaywidth = screenDisplay.getWidth();

        initViews();

        // The first ad is requested right away so that one may already be loaded by the time the
        // first save reaches ShowAd.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mainframelayout.getLayoutParams();
        // The main frame is made square, using the display width for both sides.
        params.width = displaywidth;
        params.height = displaywidth;
        mainframelayout.setLayoutParams(params);

        if (imagePath1 != null && imagePath2 != null) {
            initFunction();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Finds the toolbar views and inflates the two-mask collage layout into Inflatelayout. It
     * starts with the frame gallery visible and the frame icon highlighted, to match the state
     * onClick sets for the frame button.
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

        // mainframelayout is passed only so the inflated root gets matching layout params. Because
        // attach is false, the view is added to Inflatelayout on the next line instead.
        View inflated = getLayoutInflater().inflate(R.layout.frameinflate_for2grid, mainframelayout, false);
        Inflatelayout.addView(inflated);

        // These are looked up in the inflated view, not the activity layout, because they exist
        // only in frameinflate_for2grid.
        maskedframelayout1 = (MaskFrameLayout) inflated.findViewById(R.id.two_maskedframelayout1);
        maskedframelayout2 = (MaskFrameLayout) inflated.findViewById(R.id.two_maskedframelayout2);

        framelayout3 = (FrameLayout) inflated.findViewById(R.id.two_framelayout3);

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
     * Only starts the decode. The collage, galleries and backdrop are built in
     * GetResizedBitmaps.onPostExecute.
     */
    void initFunction() {
        new GetResizedBitmaps().execute();
    }

    /**
     * Inflates one thumbnail per entry of pipFrameSmallImages into the frame gallery. A tap
     * decodes that layout's two masks and overlay, applies them, and then recycles the trio of the
     * previous layout.
     */
    void setIconForPipGallery() {
        for (int i = 0; i < pipFrameSmallImages.length; i++) {
            View pipFrame_view = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            ImageView imageView = (ImageView) pipFrame_view.findViewById(R.id.lookup_img);
            // The id is the plain array index 0..14, not a resource id. The click listener
            // switches on it to find which layout was tapped.
            imageView.setId(i);
            imageView.setImageResource(pipFrameSmallImages[i]);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            Pipframe_gallery.addView(pipFrame_view);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Case i uses the same resources as maskImageOne[i], maskImageTwo[i] and
                        // pipImages[i]. Adding a layout therefore means extending the arrays and
                        // this switch together.
                        switch (v.getId()) {
                            case 0:
                                tempBmp1 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_1_1);
                                tempBmp2 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_1_2);
                                tempBmp3 = BitmapFactory.decodeResource(res, R.drawable.pip2grid_1_1);
                                // The drawables wrap the decoded bitmaps directly, so those
                                // bitmaps must stay unrecycled while they are on screen. That is
                                // why recycling waits for the next change.
                                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));
                                break;

                            case 1:
                                tempBmp1 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_2_1);
                                tempBmp2 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_2_2);
                                tempBmp3 = BitmapFactory.decodeResource(res, R.drawable.pip2grid_2_1);
                                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));
                                break;

                            case 2:
                                tempBmp1 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_3_1);
                                tempBmp2 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_3_2);
                                tempBmp3 = BitmapFactory.decodeResource(res, R.drawable.pip2grid_3_1);
                                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));
                                break;

                            case 3:
                                tempBmp1 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_4_1);
                                tempBmp2 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_4_2);
                                tempBmp3 = BitmapFactory.decodeResource(res, R.drawable.pip2grid_4_1);
                                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));
                                break;

                            case 4:
                                tempBmp1 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_5_1);
                                tempBmp2 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_5_2);
                                tempBmp3 = BitmapFactory.decodeResource(res, R.drawable.pip2grid_5_1);
                                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));
                                break;

                            case 5:
                                tempBmp1 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_6_1);
                                tempBmp2 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_6_2);
                                tempBmp3 = BitmapFactory.decodeResource(res, R.drawable.pip2grid_6_1);
                                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));
                                break;

                            case 6:
                                tempBmp1 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_7_1);
                                tempBmp2 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_7_2);
                                tempBmp3 = BitmapFactory.decodeResource(res, R.drawable.pip2grid_7_1);
                                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));
                                break;

                            case 7:
                                tempBmp1 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_8_1);
                                tempBmp2 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_8_2);
                                tempBmp3 = BitmapFactory.decodeResource(res, R.drawable.pip2grid_8_1);
                                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));
                                break;

                            case 8:
                                tempBmp1 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_9_1);
                                tempBmp2 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_9_2);
                                tempBmp3 = BitmapFactory.decodeResource(res, R.drawable.pip2grid_9_1);
                                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));
                                break;

                            case 9:
                                tempBmp1 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_10_1);
                                tempBmp2 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_10_2);
                                tempBmp3 = BitmapFactory.decodeResource(res, R.drawable.pip2grid_10_1);
                                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));
                                break;

                            case 10:
                                tempBmp1 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_11_1);
                                tempBmp2 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_11_2);
                                tempBmp3 = BitmapFactory.decodeResource(res, R.drawable.pip2grid_11_1);
                                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));
                                break;

                            case 11:
                                tempBmp1 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_12_1);
                                tempBmp2 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_12_2);
                                tempBmp3 = BitmapFactory.decodeResource(res, R.drawable.pip2grid_12_1);
                                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));
                                break;

                            case 12:
                                tempBmp1 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_13_1);
                                tempBmp2 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_13_2);
                                tempBmp3 = BitmapFactory.decodeResource(res, R.drawable.pip2grid_13_1);
                                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));
                                break;

                            case 13:
                                tempBmp1 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_14_1);
                                tempBmp2 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_14_2);
                                tempBmp3 = BitmapFactory.decodeResource(res, R.drawable.pip2grid_14_1);
                                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));
                                break;

                            case 14:
                                tempBmp1 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_15_1);
                                tempBmp2 = BitmapFactory.decodeResource(res, R.drawable.mask2grid_15_2);
                                tempBmp3 = BitmapFactory.decodeResource(res, R.drawable.pip2grid_15_1);
                                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));
                                break;
                        }
                    } catch (Exception e) {
                        // Any exception while decoding or applying is logged. The recycling steps
                        // below still run afterward.
                        System.gc();
                        e.printStackTrace();
                    }

                    // The recycling runs only after the new masks and overlay are set, so the old
                    // ones are no longer drawn. Example: the first tap after loading recycles the
                    // trio decoded in onPostExecute and keeps the tapped layout's trio for the
                    // next tap.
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
                }
            });
        }
    }

    /**
     * Sets the masks before re-adding the photos. Each SandboxView is detached and re-added to its
     * own frame. Because position, scale and angle live in the view, a layout change does not
     * reset how a photo is placed.
     */
    void createPipCollage(Drawable mask1, Drawable mask2, Drawable pipFrame){
        maskedframelayout1.setmDrawableMask(mask1);
        maskedframelayout2.setmDrawableMask(mask2);
        framelayout3.setBackgroundDrawable(pipFrame);

        // A view can have only one parent. view1 only ever lives in maskedframelayout1, so
        // clearing that frame is enough for addView to accept it again.
        maskedframelayout1.removeAllViews();
        maskedframelayout1.addView(view1);
        maskedframelayout2.removeAllViews();
        maskedframelayout2.addView(view2);
    }

    /**
     * Inflates one thumbnail per entry of backgroundSmallImages into the backdrop gallery. Index 0
     * starts the photo picker, and the other indexes put the matching full-size gradient into
     * squareImageview.
     */
    void setIconForChangeBackgroundGallery() {
        for (int i = 0; i < backgroundSmallImages.length; i++) {
            View background_view = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            ImageView imageView = (ImageView) background_view.findViewById(R.id.lookup_img);
            imageView.setId(i);
            imageView.setImageResource(backgroundSmallImages[i]);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            BackgroundGallery.addView(background_view);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // prevBmp is captured before the switch. Case 0 leaves currBmp unchanged, so
                    // prevBmp equals currBmp and the check at the end recycles nothing.
                    prevBmp = currBmp;
                    switch (v.getId()) {

                        case 0:
                            // The picked photo arrives later through onActivityResult and
                            // GetImageAsync, which set the backdrop from blurredBitmap without
                            // touching currBmp.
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

                    // The old gradient is recycled only if it was actually replaced. On the first
                    // pick prevBmp is null, so nothing is recycled.
                    if (prevBmp != null && prevBmp != currBmp && !prevBmp.isRecycled()) {
                        prevBmp.recycle();
                        prevBmp = null;
                    }
                }
            });
        }
    }

    /**
     * Returns the centered square of side min(width, height). Example: for 400 by 300, cropW is
     * 50, cropH is (300-400)/2 = -50, which is clamped to 0, and the result is the 300 by 300
     * block starting at x 50.
     */
    public static Bitmap cropToSquare(Bitmap bitmap){
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = (height > width) ? width : height;
        // This equals width when the image is taller than wide and height otherwise, so both sides
        // are the shorter edge.
        int newHeight = (height > width)? height - ( height - width) : height;
        // The integer division drops half a pixel. Example: for 401 by 300, cropW is 50, which
        // leaves 51 pixels on the right and 50 on the left.
        int cropW = (width - height) / 2;
        cropW = (cropW < 0)? 0: cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0)? 0: cropH;
        return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
    }

    /*
     * GET TEXT FROM TEXTACTIVITY
     */

    void getText (){
        // Reads the text, size, color and typeface that TextActivity left in its static fields. It
        // is called only after that screen returns RESULT_OK.
        AddBitmapOnFramelayout(this,textAsBitmap(TextActivity.edit_text_str, TextActivity.textsize, TextActivity.textcolor, TextActivity.externalFont));
    }

    //-------------Text Function to create bitmap ---------------------
    public Bitmap textAsBitmap(String text, float textSize, int textColor, Typeface textStyle) {
        // The bitmap is exactly one line of text: width is the measured advance rounded to the
        // nearest pixel, and height is ascent plus descent. Example: an ascent of -30 and a
        // descent of 8 give baseline 30 and height 38. Text that measures 0 wide returns null,
        // which AddBitmapOnFramelayout ignores.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(textStyle);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        float baseline = Math.abs(paint.ascent()); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        Bitmap image;
        int height = (int) (baseline + paint.descent() + 0.5f);
        if (width == 0) {
            image = null;
        } else {
            // The new bitmap replaces textImage, so only the last text bitmap is recycled in
            // onBackPressed.
            textImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(textImage);
            canvas.drawText(text, 0, baseline, paint);
            image = textImage;
        }
        return image;
    }

    /**
     * Wraps a sticker or text bitmap in a ClipArt view on top of the collage, so it is part of the
     * saved capture. A null bitmap adds nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void AddBitmapOnFramelayout(Context context, Bitmap bmp) {
        if (bmp != null) {
            int dispW = 0, dispH = 0;
            try {
                // From API 17, the stored width and the Display height are used. Before that,
                // getRawWidth and getRawHeight are called by reflection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    dispW = displaywidth;
                    dispH = screenDisplay.getHeight();
                } else {
                    // If either method lookup or invocation fails, the exception is logged, and
                    // ClipArt receives 0 for the dimension not yet read.
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    try {
                        dispW = (Integer) mGetRawW.invoke(screenDisplay);
                        dispH = (Integer) mGetRawH.invoke(screenDisplay);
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

            ClipArt ca = new ClipArt(context, bmp, dispW, dispH);
            mainframelayout.addView(ca);
            // The id is taken from count, so ClipArt ids run 1000, 1001 and so on, apart from the
            // small ids given to the SandboxViews.
            ca.setId(count++);
            ca.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping any clip art calls disableAll on every ClipArt in the main frame.
                    disableall();
                }
            });
        }
    }

    /*
     * CHOOSE IMAGE from Gallery
     */

    private void chooseImage() {
        // The result comes back to onActivityResult under CHOOSE_IMAGE_REQUEST_CODE with the path
        // in the NewImagePath extra.
        Intent intent = new Intent(EditorActivity_2Grid.this, MyImagePickerActivity.class);
        startActivityForResult(intent, CHOOSE_IMAGE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picked photo is resized to display width, then cropped and blurred by GetImageAsync
        // into the backdrop. If ResizeImage returns null, only a toast is shown.
        if (requestCode == CHOOSE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            String imgPath = data.getStringExtra("NewImagePath");
            resizedBitmap = new ResizeImage(getApplicationContext()).getBitmap(imgPath,displaywidth);
            if (resizedBitmap != null) {
                new GetImageAsync().execute(resizedBitmap);
            } else {
                Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
            }
        }

        // The text icon goes back to normal whether text was added or the screen was cancelled.
        if (requestCode == ADD_TEXT_REQUEST_CODE) {
            Text_image.setBackgroundResource(R.drawable.text);
            if (resultCode == RESULT_OK) {
                getText();
            }
        }

        // Coming back from the share screen clears the save debounce, so the user can save again
        // at once, and restores the save icon.
        if (requestCode == OPEN_SHAREKIT_REQUEST_CODE) {
            mLastClickTime = 0;
            save.setBackgroundResource(R.drawable.save);
        }
    }

    /**
     * Captures the whole frame, photos plus clip art, through the drawing cache and writes it as
     * PNG to path. The quality of 100 has no effect on PNG. A failed write deletes the file, and a
     * bitmap is returned even when nothing was written. The previous capture is recycled only if
     * it is a different object from the new one.
     */
    public Bitmap saveFrameLayout(FrameLayout framelayout, String path) {

        // The drawing cache renders the frame with all its children, including the masked photos,
        // the overlay and every ClipArt. This is what makes the saved image match the screen.
        framelayout.setDrawingCacheEnabled(true);
        framelayout.buildDrawingCache();

        prevSaveShareBitmap = saveShareBitmap;
        saveShareBitmap = framelayout.getDrawingCache();

        try {
            // The folder is created here because callers build path inside this same PIP Collage
            // folder, so FileOutputStream needs it to exist.
            String mpath = Environment.getExternalStorageDirectory() + File.separator + "PIP Collage" + File.separator;
            new File(mpath).mkdirs();

            // The stream is closed whether or not the write succeeds.
            try (FileOutputStream out1 = new FileOutputStream(path)) {
                if (!saveShareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out1)) {
                    throw new IOException("PNG not written: " + path);
                }
                out1.flush();
            }

        } catch (Exception e) {
            // A failed write leaves no partial file, so nothing broken is scanned or shared.
            new File(path).delete();
        } finally {
            // This runs in finally so that the cache is released on a failed write as well.
            framelayout.destroyDrawingCache();
        }
        if (prevSaveShareBitmap != null && prevSaveShareBitmap != saveShareBitmap && !prevSaveShareBitmap.isRecycled()) {
            prevSaveShareBitmap.recycle();
            prevSaveShareBitmap = null;
        }
        System.gc();
        return saveShareBitmap;
    }

    /*
     * Share images USING SHAREKIT
     */

    private void shareimage_sharekit(Uri uri) {
        // Sends the PNG through the system chooser using EXTRA_STREAM. The sms_body extra carries
        // the caption for messaging apps.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra("sms_body", "Pip Collage");
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_SUBJECT, "Pip Collage");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share image by..."));
        System.gc();
    }

    /**
     * Opens the Photoshare screen with the saved file's URI as its data. Its return, under
     * OPEN_SHAREKIT_REQUEST_CODE, re-enables saving in onActivityResult.
     */
    private void opensharekit(Uri uri) {
        Intent shareIntent = new Intent(EditorActivity_2Grid.this, Photoshare.class);
        shareIntent.setData(uri);
        String nativeAdId = "";
        shareIntent.putExtra("NativeAdId", nativeAdId);
        startActivityForResult(shareIntent, OPEN_SHAREKIT_REQUEST_CODE);
    }

    /**
     * The share screen always opens, either at once or after the ad is closed. A new ad is
     * requested on close so that a later save may show one.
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
     * Calls disableAll on each ClipArt child of the main frame. Other children, such as the
     * collage itself, are skipped by the instanceof test.
     */
    public void disableall() {
        for (int i = 0; i < mainframelayout.getChildCount(); i++) {
            if (mainframelayout.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) mainframelayout.getChildAt(i)).disableAll();
            }
        }
    }

    /**
     * Each toolbar case highlights its own icon and resets the others. The save, frame,
     * background, sticker and text cases first call disableall.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                Pipframe_image.setBackgroundResource(R.drawable.pipframe);
                ChangeBackground_image.setBackgroundResource(R.drawable.changebackground);
                Sticker_image.setBackgroundResource(R.drawable.sticker);
                Mirror_image.setBackgroundResource(R.drawable.mirror);
                Text_image.setBackgroundResource(R.drawable.text);
                // The icons change before the debounce check, so a tap that is ignored still
                // highlights save.
                save.setBackgroundResource(R.drawable.savegreen);

                // This is a 10-second window. Example: a tap 4000 ms after the last accepted save
                // is ignored, while a tap after returning from the share screen passes because
                // mLastClickTime was reset to 0.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // ClipArt views are put through disableAll before SaveImageAsync captures the
                // frame.
                disableall();
                new SaveImageAsync().execute();
                break;

            case R.id.Pipframe_btn:
                disableall();
                Pipframe_gallery.setVisibility(View.VISIBLE);
                BackgroundGallery.setVisibility(View.GONE);

                Pipframe_image.setBackgroundResource(R.drawable.pipframegreen);
                ChangeBackground_image.setBackgroundResource(R.drawable.changebackground);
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
                ChangeBackground_image.setBackgroundResource(R.drawable.changebackgroundgreen);
                Sticker_image.setBackgroundResource(R.drawable.sticker);
                Mirror_image.setBackgroundResource(R.drawable.mirror);
                Text_image.setBackgroundResource(R.drawable.text);
                save.setBackgroundResource(R.drawable.save);
                break;

            case R.id.Sticker_btn:
                disableall();
                StickerFragment stickerFragment = new StickerFragment();
                stickerFragment.setOnStickerGridClickListner(this);
                // replace swaps in a new fragment, so repeated taps do not stack fragments in the
                // holder.
                getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment").commit();

                Pipframe_image.setBackgroundResource(R.drawable.pipframe);
                ChangeBackground_image.setBackgroundResource(R.drawable.changebackground);
                Sticker_image.setBackgroundResource(R.drawable.stickergreen);
                Mirror_image.setBackgroundResource(R.drawable.mirror);
                Text_image.setBackgroundResource(R.drawable.text);
                save.setBackgroundResource(R.drawable.save);
                break;

            case R.id.Mirror_btn:
                // flipcount alternates between 0 and 1. A scaleX of -1 mirrors Inflatelayout
                // horizontally, and 1 restores it.
                if(flipcount==0)
                {
                    Inflatelayout.setScaleX(-1);
                    flipcount++;
                }
                else
                {
                    Inflatelayout.setScaleX(1);
                    flipcount--;
                }

                Pipframe_image.setBackgroundResource(R.drawable.pipframe);
                ChangeBackground_image.setBackgroundResource(R.drawable.changebackground);
                Sticker_image.setBackgroundResource(R.drawable.sticker);
                Mirror_image.setBackgroundResource(R.drawable.mirrorgreen);
                Text_image.setBackgroundResource(R.drawable.text);
                save.setBackgroundResource(R.drawable.save);
                break;

            case R.id.Text_btn:
                Pipframe_image.setBackgroundResource(R.drawable.pipframe);
                ChangeBackground_image.setBackgroundResource(R.drawable.changebackground);
                Sticker_image.setBackgroundResource(R.drawable.sticker);
                Mirror_image.setBackgroundResource(R.drawable.mirror);
                Text_image.setBackgroundResource(R.drawable.textgreen);
                save.setBackgroundResource(R.drawable.save);

                // TextActivity's result arrives under ADD_TEXT_REQUEST_CODE, and getText then
                // turns the entered text into a ClipArt.
                disableall();
                Intent textIntent = new Intent(this, TextActivity.class);
                startActivityForResult(textIntent, ADD_TEXT_REQUEST_CODE);
                break;
        }
    }

    /**
     * Draws one photo with its own translation, rotation and scale, all driven by touch. Touches
     * that fall on a transparent pixel of the view's mask are refused, so only the visible part of
     * a photo can be moved.
     */
    public class SandboxView extends View implements View.OnTouchListener {

        /**
         * Our virtual coordinates (based upon our view's size) and values
         * for use inside our onDraw() method
         */
        private Matrix transform = new Matrix();
        /**
         * This is the bitmap center in view coordinates. It is set to the view's center on the
         * first draw.
         */
        private Vector2D position = new Vector2D();
        private float scale = 1.0f;
        private float angle = 0.0f;

        /**
         * Keep track of multiple touches (pointers) and map
         * them to virtual coordinates
         */
        public TouchManager touchManager = new TouchManager(2);

        /**
         * Keep track of when this view is ready to draw
         */
        private boolean isInitialized = false;

        /**
         * Pre-set some frequently used things
         */
        private final Bitmap bitmap;
        /**
         * The bitmap's size is cached so that onDraw can pivot around the bitmap's center.
         */
        private final int width;
        private final int height;

        /**
         * These pointer vectors are cleared at the start of every accepted event and refilled from
         * TouchManager.
         */
        private Vector2D vca = null;
        private Vector2D vcb = null;
        private Vector2D vpa = null;
        private Vector2D vpb = null;

        /**
         * Paint Setup
         */
        Paint paint;

        /**
         * Our constructor
         *
         * @param context Our Activity context
         * @param bitmap  The bitmap we'll be moving around the screen
         */
        public SandboxView(Context context, Bitmap bitmap) {

            // The view registers itself as its own touch listener. Filtering, anti-aliasing and
            // dither smooth the bitmap when it is drawn scaled or rotated.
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
         * The angle is kept in radians but Matrix.postRotate takes degrees. Example: π/2 gives 90.
         */
        private float getDegreesFromRadians(float angle) {
            return (float) ((angle * 180.0) / Math.PI);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            super.onDraw(canvas);

            // The view's size is known only at draw time, so centering happens on the first draw.
            // Later size changes do not recenter the photo.
            if (!isInitialized) {
                // Our view is now ready for drawing
                int w = getWidth();
                int h = getHeight();

                // Position ourselves in the center
                position.set(w / 2, h / 2);

                isInitialized = true;
            }
            // ------------------------------------------------------
            // ------------------------------------------------------
            // This is where we setup our transform we'll use to draw
            // the bitmap. We move the bitmap so it's "hot spot" is
            // at it's center and then we apply rotation and scale
            // to it. Finally, we apply a translation to move the
            // center of the bitmap to it's new location.
            // ------------------------------------------------------
            // ------------------------------------------------------
            transform.reset();
            // Trace for a 200 by 100 bitmap at scale 2, angle 0 and position (540, 540): the
            // corner (0, 0) moves to (-100, -50), then scales to (-200, -100), then lands at (340,
            // 440).
            transform.postTranslate(-width / 2f, -height / 2f);
            transform.postRotate(getDegreesFromRadians(angle));
            transform.postScale(scale, scale);
            transform.postTranslate(position.getX(), position.getY());

            // Draw the bitmap using the transform
            canvas.drawBitmap(bitmap, transform, paint);
        }

        /**
         * disableall runs first, so any touch on a photo resets the clip art, even one that is
         * then refused.
         */
        public boolean onTouch(View view, MotionEvent event) {
            disableall();
            // This is the hit test for the second photo: the touch must be inside the view and on
            // a non-zero pixel of its mask.
            if (view.getId() == sandboxViewId2) {
                positionX = (int) event.getX();
                positionY = (int) event.getY();
                // The bounds are strict, so row 0 and column 0 are refused. getPixel needs the
                // point inside the mask bitmap, and the bound here is the view's size, so the mask
                // is expected to be at least as large as the view.
                if (positionX > 0 && positionY > 0 && positionX < view.getWidth() && positionY < view.getHeight()) {
                    Bitmap b = maskedframelayout2.getMaskBitmap();
                    int pix = b.getPixel(positionX, positionY);

                    // A pixel value of 0 is fully transparent. Returning false leaves the event
                    // unconsumed, so another view, such as the other photo, can take the gesture.
                    if (pix == 0) {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            if (view.getId() == sandboxViewId1) {
                positionX = (int) event.getX();
                positionY = (int) event.getY();
                if (positionX > 0 && positionY > 0 && positionX < view.getWidth() && positionY < view.getHeight()) {
                    Bitmap b = maskedframelayout1.getMaskBitmap();
                    int pix = b.getPixel(positionX, positionY);

                    if (pix == 0) {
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
                // Update TouchManager using this event
                touchManager.update(event);

                // With exactly 1 pointer, move by the first pointer's delta
                // from its previous position

                if (touchManager.getPressCount() == 1) {
                    // With one pointer, the photo is only dragged, by that pointer's movement
                    // since the last event.
                    vca = touchManager.getPoint(0);
                    vpa = touchManager.getPreviousPoint(0);
                    position.add(touchManager.moveDelta(0));
                } else if (touchManager.getPressCount() == 2) {

                    // Get this vector and its previous position
                    vca = touchManager.getPoint(0);
                    // With two pointers, the photo is pinched and rotated, not translated.
                    vpa = touchManager.getPreviousPoint(0);
                    vcb = touchManager.getPoint(1);
                    vpb = touchManager.getPreviousPoint(1);

                    // Determine the scale by comparing the length of the
                    // vector from pointer 1 to pointer 2 with its
                    // previous length
                    Vector2D v1 = touchManager.getVector(0, 1);
                    Vector2D v2 = touchManager.getPreviousVector(0, 1);

                    float currentDistance = v1.getLength();
                    float previousDistance = v2.getLength();

                    // This guard avoids dividing by zero when the two previous points coincide.
                    // Example: a distance going from 100 to 150 multiplies scale by 1.5.
                    if (previousDistance != 0) {
                        scale *= currentDistance / previousDistance;
                    }

                    // Determine the angle of rotation using the vector's
                    // current angle and previous angle
                    angle -= Vector2D.getSignedAngleBetween(v1, v2);
                }

                // Force a redraw
                invalidate();

            } catch (Throwable t) {

            }
            // Returning true keeps the gesture coming to this view. It is also returned after any
            // Throwable from the update is swallowed.
            return true;
        }
    }

    /**
     * Sends the event to the frame's first child if that child is a SandboxView. Otherwise the
     * frame itself receives it.
     */
    private void dispatchEventToView(FrameLayout frame, MotionEvent event) {
        if (frame.getChildAt(0) instanceof SandboxView) {
            frame.getChildAt(0).dispatchTouchEvent(event);
        } else {
            frame.dispatchTouchEvent(event);
        }
    }

    /**
     * When the second mask frame holds its SandboxView, the event is passed to the first frame's
     * photo. Returning false leaves the event unconsumed by this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (maskedframelayout2.getChildCount() > 0) {
            if (maskedframelayout2.getChildAt(0) instanceof SandboxView) {
                dispatchEventToView(maskedframelayout1, event);
            }
        }
        return false;
    }

    /**
     * super.onBackPressed runs first, and then every bitmap field that is still live is recycled
     * and cleared. The photo views are dropped, and the drawable callbacks of the whole view tree
     * are detached.
     */
    @Override
    public void onBackPressed() {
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

        if (resizedBitmap2 != null && !resizedBitmap2.isRecycled()) {
            resizedBitmap2.recycle();
            resizedBitmap2 = null;
        }

        if (tempBmp1 != null && !tempBmp1.isRecycled()) {
            tempBmp1.recycle();
            tempBmp1 = null;
        }

        if (tempBmp2 != null && !tempBmp2.isRecycled()) {
            tempBmp2.recycle();
            tempBmp2 = null;
        }

        if (tempBmp3 != null && !tempBmp3.isRecycled()) {
            tempBmp3.recycle();
            tempBmp3 = null;
        }

        if (tempprevBmp1 != null && !tempprevBmp1.isRecycled()) {
            tempprevBmp1.recycle();
            tempprevBmp1 = null;
        }

        if (tempprevBmp2 != null && !tempprevBmp2.isRecycled()) {
            tempprevBmp2.recycle();
            tempprevBmp2 = null;
        }

        if (tempprevBmp3 != null && !tempprevBmp3.isRecycled()) {
            tempprevBmp3.recycle();
            tempprevBmp3 = null;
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
            // A collection is requested as soon as the text bitmap is freed, and once more at the
            // end.
            System.gc();
        }
        if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
            resizedBitmap.recycle();
            resizedBitmap = null;
        }

        view1 = null;
        view2 = null;

        // The walk starts at the layout root with id parent, so every descendant is reached.
        unbindDrawables(findViewById(R.id.parent));
        System.gc();
    }

    /**
     * Loads the next interstitial. It is called at startup and after each ad is closed in ShowAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Walks the view tree depth-first. Each background drawable's callback is cleared, and each
     * ViewGroup is emptied after its children have been handled.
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
        } catch (UnsupportedOperationException ex) {

        }
    }
    }

    /**
     * Turns one photo into the backdrop: a square crop, then a blur, with a blocking progress
     * dialog shown in the meantime.
     */
    private class GetImageAsync extends AsyncTask<Bitmap, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(EditorActivity_2Grid.this);
            pd.setCancelable(false);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Bitmap... b) {
            // cropToSquare centers the crop, and the square is passed to fastblur with radius
            // argument 35. Both results are kept in fields so onBackPressed can recycle them.
            croppedBitmap = cropToSquare(b[0]);
            FastBlur fb = new FastBlur();
            blurredBitmap = fb.fastblur(croppedBitmap, 35);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (pd != null) {
                pd.dismiss();
            }

            // The blurred square replaces whatever backdrop was shown, including a gradient.
            squareImageview.setImageBitmap(blurredBitmap);
            new Util().customToast(EditorActivity_2Grid.this);
        }
    }

    /**
     * Decodes both photos in the background and then builds the whole editor on the UI thread. If
     * either decode fails, it shows a toast and finishes instead.
     */
    class GetResizedBitmaps extends AsyncTask<String, Void, String> {

        /**
         * The dialog is built when the task is constructed, which happens in initFunction on the
         * UI thread, and it is shown in onPreExecute.
         */
        ProgressDialog pd = new ProgressDialog(EditorActivity_2Grid.this);

        @Override
        protected String doInBackground(String... params) {
            // Each photo is read from its path through ResizeImage with displaywidth as the target
            // size. A failure leaves that field null.
            resizedBitmap1 = new ResizeImage(context).getBitmap(imagePath1,displaywidth);
            resizedBitmap2 = new ResizeImage(context).getBitmap(imagePath2,displaywidth);

            return null;
        }

        @Override
        protected void onPreExecute() {
            pd.setCancelable(false);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
            }

            // Both photos are needed to build the collage. One missing photo ends the activity.
            if (resizedBitmap1 != null && resizedBitmap2 != null) {

                view1 = new SandboxView(context, resizedBitmap1);
                view2 = new SandboxView(context, resizedBitmap2);

                // View.generateViewId exists from API 17. Older devices use the fixed ids 1 and 2.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    sandboxViewId1 = View.generateViewId();
                    view1.setId(sandboxViewId1);
                    sandboxViewId2 = View.generateViewId();
                    view2.setId(sandboxViewId2);
                }else{
                    view1.setId(1);
                    sandboxViewId1 = 1;
                    view2.setId(2);
                    sandboxViewId2 = 2;
                }

                // The layout chosen on the previous screen picks entry positionOfImageInGrid from
                // each of the three arrays, so it must be in 0..14.
                tempBmp1 = BitmapFactory.decodeResource(res, maskImageOne[positionOfImageInGrid]);
                tempBmp2 = BitmapFactory.decodeResource(res, maskImageTwo[positionOfImageInGrid]);
                tempBmp3 = BitmapFactory.decodeResource(res, pipImages[positionOfImageInGrid]);

                createPipCollage(new BitmapDrawable(res,tempBmp1), new BitmapDrawable(res,tempBmp2), new BitmapDrawable(res,tempBmp3));

                // On this first load the previous fields are still null. They end up pointing at
                // this trio, ready for the first gallery tap.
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

                // The galleries are filled only now, so no thumbnail can be tapped before view1
                // and view2 exist.
                setIconForPipGallery();
                setIconForChangeBackgroundGallery();

                // The first photo, blurred, becomes the initial backdrop. It is always non-null
                // here because of the check above.
                if (resizedBitmap1 != null) {
                    new GetImageAsync().execute(resizedBitmap1);
                }

            } else {
                Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Captures the collage, has the file scanned, and hands it to ShowAd. A missing file is
     * reported with a toast.
     */
    private class SaveImageAsync extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        File isfile;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(EditorActivity_2Grid.this);
            pd.setCancelable(false);
            pd.setMessage("Saving your image...");
            pd.show();
            // The layout is drawn here, on the UI thread that draws it on screen.
            String finalImageSavedName = UUID.randomUUID().toString() + ".png";
            // The capture runs in onPreExecute, on the UI thread that draws the layout. The name
            // is a random UUID with a .png extension, so each save writes a new file.
            saveFrameLayout(mainframelayout, Environment.getExternalStorageDirectory() + "/PIP Collage/" + finalImageSavedName);

            // isfile is set in onPreExecute and read in doInBackground and onPostExecute.
            // AsyncTask orders these calls.
            isfile = new File(Environment.getExternalStorageDirectory() + "/PIP Collage/" + finalImageSavedName);
        }

        @Override
        protected String doInBackground(String... params) {
            // scanFile only queues the scan and returns. The empty callback means nothing waits
            // for the scan to finish.
            MediaScannerConnection.scanFile(context, new String[]{isfile.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
            }

            System.gc();

            // saveFrameLayout deletes the file when the write fails, so existence here means the
            // PNG was written.
            if (isfile.exists()) {
                Uri uri = Uri.fromFile(isfile);
                if (uri != null)
                    ShowAd(uri);
            } else {
                Toast.makeText(context, "Image could not be saved", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decodes the chosen sticker resource and adds it as a ClipArt. The sticker icon is set back
     * to normal afterward.
     */
    @Override
    public void stickerOnClick(int resourceId) {
        AddBitmapOnFramelayout(EditorActivity_2Grid.this, BitmapFactory.decodeResource(getResources(), resourceId));
        Sticker_image.setBackgroundResource(R.drawable.sticker);
    }
}
