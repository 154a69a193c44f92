/*
 * Builds a square three-photo collage editor from three image paths passed in the starting Intent.
 * The photos are decoded in the background, and each one is wrapped in a draggable, pinch-zoomable
 * SandboxView. Each view is placed inside a MaskFrameLayout, whose mask bitmap clips it and
 * decides which touches it takes. A fourth layout above them shows the frame artwork. The user can
 * swap frame sets from a gallery strip, swap the square background for a gradient or a blurred
 * photo, mirror the collage, and overlay stickers and text as ClipArt views. Saving snapshots the
 * whole square to a PNG, asks the media scanner to index it, then opens a share screen, after an
 * interstitial ad if one is loaded.
 */
package com.brasazo.pipcollage;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
 * The activity is its own click listener for the toolbar buttons and its own sticker-grid
 * listener, so a StickerFragment it creates reports picks back through stickerOnClick.
 */
public class EditorActivity_3Grid extends Activity implements OnClickListener,OnTouchListener,StickerFragment.StickerGridClickListner
{
	/**
	 * mainframelayout is the square that is saved; it holds the background view, Inflatelayout
	 * (the collage) and every ClipArt overlay. Only Inflatelayout is mirrored, so overlays keep
	 * their orientation.
	 */
	private FrameLayout mainframelayout,framelayout4,Inflatelayout;
	/**
	 * Each masked layout hosts one SandboxView, and its mask bitmap is also read in
	 * SandboxView.onTouch to decide whether a touch belongs to that photo.
	 */
	private MaskFrameLayout maskedframelayout1,maskedframelayout2,maskedframelayout3;
	private LinearLayout Pipframe_gallery,BackgroundGallery;
	private ImageView Text_image,Sticker_image,Mirror_image,ChangeBackground_image,Pipframe_image;
	private ImageButton save;
	private SquareImageView squareImageview;
	/**
	 * tempBmp1..4 hold the three masks and the frame currently shown; currBmp and prevBmp track
	 * the gradient background so the one it replaces can be recycled.
	 */
	private Bitmap  tempBmp1=null,tempBmp2=null,tempBmp3=null,tempBmp4=null,currBmp=null,prevBmp=null,textImage=null,blurredBitmap=null,croppedBitmap=null;
	private Bitmap resizedBitmap=null,resizedBitmap1=null,resizedBitmap2=null,resizedBitmap3=null;
	/**
	 * The tempprev fields keep the previous mask and frame set alive until the next selection
	 * replaces it, at which point they are recycled.
	 */
	private Bitmap 	tempprevBmp1=null,tempprevBmp2=null,tempprevBmp3=null,tempprevBmp4=null,prevSaveShareBitmap=null,saveShareBitmap=null;
	/**
	 * count is the next id handed to a ClipArt overlay, starting at 1000 and rising by one per
	 * overlay. flipcount toggles between 0 and 1 for the mirror state. positionX and positionY are
	 * scratch touch coordinates.
	 */
	private int displaywidth,count=1000,flipcount=0,positionX,positionY,ADD_TEXT_REQUEST_CODE=1;
	/**
	 * The three request codes (123, 1 and 3) must stay distinct, since onActivityResult tells the
	 * picker, text and share results apart by them alone.
	 */
	private static int CHOOSE_IMAGE_REQUEST_CODE = 123,OPEN_SHAREKIT_REQUEST_CODE=3;
	private Display screenDisplay;
	private Resources res;
	Context context;
	/**
	 * Time of the last accepted save, in elapsedRealtime milliseconds; 0 means the next save is
	 * accepted at once.
	 */
	private long mLastClickTime = 0;
	/**
	 * Ids given to the three SandboxViews in GetResizedBitmaps; onTouch compares a view's id to
	 * these to pick the matching mask.
	 */
	private int sandboxViewId1,sandboxViewId2,sandboxViewId3;
	private View view1,view2,view3;
	private String imagePath1,imagePath2,imagePath3;
	private ArrayList<String> imagePathList;
	/**
	 * Index of the layout chosen before this screen opened, used to pick the starting masks and
	 * frame from the parallel arrays below; it must be 0 through 12.
	 */
	private int positionOfImageInGrid;
	private InterstitialAd mInterstitialAd;
	/**
	 * The five resource arrays below the frame list are index-parallel, with 13 entries each:
	 * entry i of the preview strip matches entry i of each mask array and of the frame array.
	 */
	private int[] pipFrameSmallImages={R.drawable.prev3_1,R.drawable.prev3_2,R.drawable.prev3_3,R.drawable.prev3_4,R.drawable.prev3_5,R.drawable.prev3_6,R.drawable.prev3_7,R.drawable.prev3_8,R.drawable.prev3_9,R.drawable.prev3_10,R.drawable.prev3_11,R.drawable.prev3_12,R.drawable.prev3_13};
	private int[] maskImageOne={R.drawable.mask3grid_1_1,R.drawable.mask3grid_2_1,R.drawable.mask3grid_3_1,R.drawable.mask3grid_4_1,R.drawable.mask3grid_5_1,R.drawable.mask3grid_6_1,R.drawable.mask3grid_7_1,R.drawable.mask3grid_8_1,R.drawable.mask3grid_9_1,R.drawable.mask3grid_10_1,R.drawable.mask3grid_11_1,R.drawable.mask3grid_12_1,R.drawable.mask3grid_13_1};
	private int[] maskImageTwo={R.drawable.mask3grid_1_2,R.drawable.mask3grid_2_2,R.drawable.mask3grid_3_2,R.drawable.mask3grid_4_2,R.drawable.mask3grid_5_2,R.drawable.mask3grid_6_2,R.drawable.mask3grid_7_2,R.drawable.mask3grid_8_2,R.drawable.mask3grid_9_2,R.drawable.mask3grid_10_2,R.drawable.mask3grid_11_2,R.drawable.mask3grid_12_2,R.drawable.mask3grid_13_2};
	private int[] maskImageThree={R.drawable.mask3grid_1_3,R.drawable.mask3grid_2_3,R.drawable.mask3grid_3_3,R.drawable.mask3grid_4_3,R.drawable.mask3grid_5_3,R.drawable.mask3grid_6_3,R.drawable.mask3grid_7_3,R.drawable.mask3grid_8_3,R.drawable.mask3grid_9_3,R.drawable.mask3grid_10_3,R.drawable.mask3grid_11_3,R.drawable.mask3grid_12_3,R.drawable.mask3grid_13_3};
	private int[] pipImages={R.drawable.pip3grid_1_1,R.drawable.pip3grid_2_1,R.drawable.pip3grid_3_1,R.drawable.pip3grid_4_1,R.drawable.pip3grid_5_1,R.drawable.pip3grid_6_1,R.drawable.pip3grid_7_1,R.drawable.pip3grid_8_1,R.drawable.pip3grid_9_1,R.drawable.pip3grid_10_1,R.drawable.pip3grid_11_1,R.drawable.pip3grid_12_1,R.drawable.pip3grid_13_1};
	/**
	 * Sixteen background thumbnails. Entry 0 opens the image picker for a blurred photo
	 * background, and entries 1 through 15 map to the full-size gradients decoded in the
	 * background gallery's click handler.
	 */
	private int[]backgroundSmallImages={R.drawable.backgroundgallery,R.drawable.gradiantsmall1 ,R.drawable.gradiantsmall2 , R.drawable.gradiantsmall3 , R.drawable.gradiantsmall4 , R.drawable.gradiantsmall5 , R.drawable.gradiantsmall6 , R.drawable.gradiantsmall7 , R.drawable.gradiantsmall8 , R.drawable.gradiantsmall9 , R.drawable.gradiantsmall10 , R.drawable.gradiantsmall11 , R.drawable.gradiantsmall12 , R.drawable.gradiantsmall13 , R.drawable.gradiantsmall14 , R.drawable.gradiantsmall15};
	/**
	 * Requires exactly three image paths in the Intent. With fewer, more or none, the paths stay
	 * null, and the activity shows a toast and finishes before any decoding starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		context=this;
		res=context.getResources();
		// The list is null when the extra is missing, a case the size check below handles.
		imagePathList=getIntent().getStringArrayListExtra("imagePathList");
		positionOfImageInGrid=getIntent().getIntExtra("positionOfImageInGrid", 0);
		if(imagePathList!=null && imagePathList.size()==3)
		{
			imagePath1=imagePathList.get(0);
			imagePath2=imagePathList.get(1);
			imagePath3=imagePathList.get(2);
		}
		// Display width sets both sides of the square collage and is the target size passed to
		// ResizeImage for every photo.
		screenDisplay = getWindowManager().getDefaultDisplay();
		displaywidth=screenDisplay.getWidth();
		initViews();
		// The interstitial starts loading here so it may be ready by the time the first save
		// finishes; ShowAd only shows it if isLoaded reports true.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		requestNewInterstitial();
		// Forces mainframelayout to a displaywidth by displaywidth square, so the saved image is
		// square at screen resolution.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mainframelayout.getLayoutParams();
		params.width = displaywidth;
		params.height = displaywidth;
		mainframelayout.setLayoutParams(params);
		
		if(imagePath1!=null && imagePath2!=null && imagePath3!=null)
		{
			initFunction();
		}
		else
		{
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}
	/**
	 * Looks up the toolbar and gallery views and inflates the three-cell layout into
	 * Inflatelayout. It starts with the frame gallery visible and its icon highlighted, matching
	 * the Pipframe_btn state in onClick.
	 */
	@SuppressWarnings("deprecation")
	void initViews()
	{
		Inflatelayout=(FrameLayout)findViewById(R.id.Inflatelayout);
		Pipframe_gallery=(LinearLayout)findViewById(R.id.Pipframe_gallery);
		BackgroundGallery=(LinearLayout)findViewById(R.id.BackgroundGallery);
		mainframelayout=(FrameLayout)findViewById(R.id.mainframelayout);
		squareImageview=(SquareImageView)findViewById(R.id.squareImageview);
		save=(ImageButton)findViewById(R.id.save);
		Pipframe_image=(ImageView)findViewById(R.id.Pipframe_image);
		ChangeBackground_image=(ImageView)findViewById(R.id.ChangeBackground_image);
		Sticker_image=(ImageView)findViewById(R.id.Sticker_image);
		Mirror_image=(ImageView)findViewById(R.id.Mirror_image);
		Text_image=(ImageView)findViewById(R.id.Text_image);	
		// The collage is inflated with mainframelayout as parent, only for layout params, and
		// attached to Inflatelayout, so mirroring Inflatelayout flips the masks and frame
		// together.
		View inflateview=getLayoutInflater().inflate(R.layout.frameinflate_for3grid,mainframelayout,false);
		Inflatelayout.addView(inflateview);
		maskedframelayout1=(MaskFrameLayout)inflateview.findViewById(R.id.three_maskedframelayout1);
		maskedframelayout2=(MaskFrameLayout)inflateview.findViewById(R.id.three_maskedframelayout2);
		maskedframelayout3=(MaskFrameLayout)inflateview.findViewById(R.id.three_maskedframelayout3);
		framelayout4=(FrameLayout)inflateview.findViewById(R.id.three_framelayout4);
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
	 * Decoding three photos can be slow, so it runs in GetResizedBitmaps, which finishes the setup
	 * in onPostExecute.
	 */
	void initFunction()
	{
		new GetResizedBitmaps().execute();
	}
	/**
	 * Fills the frame strip with one thumbnail per layout. Each ImageView's id is its array index,
	 * and the click switch relies on that index: id 3 loads mask3grid_4_1..4_3 and pip3grid_4_1.
	 */
	void setIconForPipGallery()
	{
		for(int i=0;i<pipFrameSmallImages.length;i++)
		{
			View pipFrame_view=getLayoutInflater().inflate(R.layout.galleryinflate_layout,null);
			ImageView imageView=(ImageView)pipFrame_view.findViewById(R.id.lookup_img); 
			// The id doubles as the layout index read by the click switch below, so reordering
			// pipFrameSmallImages would need the switch reordered too.
			imageView.setId(i);
			imageView.setImageResource(pipFrameSmallImages[i]);
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			Pipframe_gallery.addView(pipFrame_view);
			// Each click decodes the chosen set, applies it, then recycles the set applied before
			// it, so only the current set stays in memory.
			imageView.setOnClickListener(new OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) 
				{
					try
					{
						switch(v.getId())
						{
							case 0:
									tempBmp1=BitmapFactory.decodeResource(res,R.drawable.mask3grid_1_1);
									tempBmp2=BitmapFactory.decodeResource(res,R.drawable.mask3grid_1_2);
									tempBmp3=BitmapFactory.decodeResource(res,R.drawable.mask3grid_1_3);
									tempBmp4=BitmapFactory.decodeResource(res,R.drawable.pip3grid_1_1);
									createPipCollage(new BitmapDrawable(res,tempBmp1),new BitmapDrawable(res,tempBmp2),new BitmapDrawable(res,tempBmp3),new BitmapDrawable(res,tempBmp4));
									break;
									
							case 1:
									tempBmp1=BitmapFactory.decodeResource(res,R.drawable.mask3grid_2_1);
									tempBmp2=BitmapFactory.decodeResource(res,R.drawable.mask3grid_2_2);
									tempBmp3=BitmapFactory.decodeResource(res,R.drawable.mask3grid_2_3);
									tempBmp4=BitmapFactory.decodeResource(res,R.drawable.pip3grid_2_1);
									createPipCollage(new BitmapDrawable(res,tempBmp1),new BitmapDrawable(res,tempBmp2),new BitmapDrawable(res,tempBmp3),new BitmapDrawable(res,tempBmp4));
									break;
							case 2:
									tempBmp1=BitmapFactory.decodeResource(res,R.drawable.mask3grid_3_1);
									tempBmp2=BitmapFactory.decodeResource(res,R.drawable.mask3grid_3_2);
									tempBmp3=BitmapFactory.decodeResource(res,R.drawable.mask3grid_3_3);
									tempBmp4=BitmapFactory.decodeResource(res,R.drawable.pip3grid_3_1);
									createPipCollage(new BitmapDrawable(res,tempBmp1),new BitmapDrawable(res,tempBmp2),new BitmapDrawable(res,tempBmp3),new BitmapDrawable(res,tempBmp4));
									break;
							case 3:
									tempBmp1=BitmapFactory.decodeResource(res,R.drawable.mask3grid_4_1);
									tempBmp2=BitmapFactory.decodeResource(res,R.drawable.mask3grid_4_2);
									tempBmp3=BitmapFactory.decodeResource(res,R.drawable.mask3grid_4_3);
									tempBmp4=BitmapFactory.decodeResource(res,R.drawable.pip3grid_4_1);
									createPipCollage(new BitmapDrawable(res,tempBmp1),new BitmapDrawable(res,tempBmp2),new BitmapDrawable(res,tempBmp3),new BitmapDrawable(res,tempBmp4));
									break;
							case 4:
									tempBmp1=BitmapFactory.decodeResource(res,R.drawable.mask3grid_5_1);
									tempBmp2=BitmapFactory.decodeResource(res,R.drawable.mask3grid_5_2);
									tempBmp3=BitmapFactory.decodeResource(res,R.drawable.mask3grid_5_3);
									tempBmp4=BitmapFactory.decodeResource(res,R.drawable.pip3grid_5_1);
									createPipCollage(new BitmapDrawable(res,tempBmp1),new BitmapDrawable(res,tempBmp2),new BitmapDrawable(res,tempBmp3),new BitmapDrawable(res,tempBmp4));
									break;
							case 5:
									tempBmp1=BitmapFactory.decodeResource(res,R.drawable.mask3grid_6_1);
									tempBmp2=BitmapFactory.decodeResource(res,R.drawable.mask3grid_6_2);
									tempBmp3=BitmapFactory.decodeResource(res,R.drawable.mask3grid_6_3);
									tempBmp4=BitmapFactory.decodeResource(res,R.drawable.pip3grid_6_1);
									createPipCollage(new BitmapDrawable(res,tempBmp1),new BitmapDrawable(res,tempBmp2),new BitmapDrawable(res,tempBmp3),new BitmapDrawable(res,tempBmp4));
									break;
							case 6:
									tempBmp1=BitmapFactory.decodeResource(res,R.drawable.mask3grid_7_1);
									tempBmp2=BitmapFactory.decodeResource(res,R.drawable.mask3grid_7_2);
									tempBmp3=BitmapFactory.decodeResource(res,R.drawable.mask3grid_7_3);
									tempBmp4=BitmapFactory.decodeResource(res,R.drawable.pip3grid_7_1);
									createPipCollage(new BitmapDrawable(res,tempBmp1),new BitmapDrawable(res,tempBmp2),new BitmapDrawable(res,tempBmp3),new BitmapDrawable(res,tempBmp4));
									break;
							case 7:
									tempBmp1=BitmapFactory.decodeResource(res,R.drawable.mask3grid_8_1);
									tempBmp2=BitmapFactory.decodeResource(res,R.drawable.mask3grid_8_2);
									tempBmp3=BitmapFactory.decodeResource(res,R.drawable.mask3grid_8_3);
									tempBmp4=BitmapFactory.decodeResource(res,R.drawable.pip3grid_8_1);
									createPipCollage(new BitmapDrawable(res,tempBmp1),new BitmapDrawable(res,tempBmp2),new BitmapDrawable(res,tempBmp3),new BitmapDrawable(res,tempBmp4));
									break;
							case 8:
									tempBmp1=BitmapFactory.decodeResource(res,R.drawable.mask3grid_9_1);
									tempBmp2=BitmapFactory.decodeResource(res,R.drawable.mask3grid_9_2);
									tempBmp3=BitmapFactory.decodeResource(res,R.drawable.mask3grid_9_3);
									tempBmp4=BitmapFactory.decodeResource(res,R.drawable.pip3grid_9_1);
									createPipCollage(new BitmapDrawable(res,tempBmp1),new BitmapDrawable(res,tempBmp2),new BitmapDrawable(res,tempBmp3),new BitmapDrawable(res,tempBmp4));
									break;
							case 9:
									tempBmp1=BitmapFactory.decodeResource(res,R.drawable.mask3grid_10_1);
									tempBmp2=BitmapFactory.decodeResource(res,R.drawable.mask3grid_10_2);
									tempBmp3=BitmapFactory.decodeResource(res,R.drawable.mask3grid_10_3);
									tempBmp4=BitmapFactory.decodeResource(res,R.drawable.pip3grid_10_1);
									createPipCollage(new BitmapDrawable(res,tempBmp1),new BitmapDrawable(res,tempBmp2),new BitmapDrawable(res,tempBmp3),new BitmapDrawable(res,tempBmp4));
									break;
							case 10:
									tempBmp1=BitmapFactory.decodeResource(res,R.drawable.mask3grid_11_1);
									tempBmp2=BitmapFactory.decodeResource(res,R.drawable.mask3grid_11_2);
									tempBmp3=BitmapFactory.decodeResource(res,R.drawable.mask3grid_11_3);
									tempBmp4=BitmapFactory.decodeResource(res,R.drawable.pip3grid_11_1);
									createPipCollage(new BitmapDrawable(res,tempBmp1),new BitmapDrawable(res,tempBmp2),new BitmapDrawable(res,tempBmp3),new BitmapDrawable(res,tempBmp4));
									break;
							case 11:
									tempBmp1=BitmapFactory.decodeResource(res,R.drawable.mask3grid_12_1);
									tempBmp2=BitmapFactory.decodeResource(res,R.drawable.mask3grid_12_2);
									tempBmp3=BitmapFactory.decodeResource(res,R.drawable.mask3grid_12_3);
									tempBmp4=BitmapFactory.decodeResource(res,R.drawable.pip3grid_12_1);
									createPipCollage(new BitmapDrawable(res,tempBmp1),new BitmapDrawable(res,tempBmp2),new BitmapDrawable(res,tempBmp3),new BitmapDrawable(res,tempBmp4));
									break;
							case 12:
									tempBmp1=BitmapFactory.decodeResource(res,R.drawable.mask3grid_13_1);
									tempBmp2=BitmapFactory.decodeResource(res,R.drawable.mask3grid_13_2);
									tempBmp3=BitmapFactory.decodeResource(res,R.drawable.mask3grid_13_3);
									tempBmp4=BitmapFactory.decodeResource(res,R.drawable.pip3grid_13_1);
									createPipCollage(new BitmapDrawable(res,tempBmp1),new BitmapDrawable(res,tempBmp2),new BitmapDrawable(res,tempBmp3),new BitmapDrawable(res,tempBmp4));
									break;
							default:
									break;
						}
					}catch (Exception e) {
						System.gc();
						e.printStackTrace();
					}
					// Recycles the older set only after createPipCollage has moved the masks onto
					// the new drawables. Recycling before the swap would leave the layouts drawing
					// recycled bitmaps.
					if(tempprevBmp1!=null && !tempprevBmp1.isRecycled())
					{
						tempprevBmp1.recycle();
						tempprevBmp1=null;
					}
					tempprevBmp1=tempBmp1;
					if(tempprevBmp2!=null && !tempprevBmp2.isRecycled())
					{
						tempprevBmp2.recycle();
						tempprevBmp2=null;
					}
					tempprevBmp2=tempBmp2;
					if(tempprevBmp3!=null && !tempprevBmp3.isRecycled())
					{
						tempprevBmp3.recycle();
						tempprevBmp3=null;
					}
					tempprevBmp3=tempBmp3;
					if(tempprevBmp4!=null && !tempprevBmp4.isRecycled())
					{
						tempprevBmp4.recycle();
						tempprevBmp4=null;
					}
					tempprevBmp4=tempBmp4;
				}
			});
		}
	}
	/**
	 * Applies three masks and a frame, then re-adds the same three SandboxViews to their cells.
	 * The photos keep their pan, zoom and rotation across frame changes, because the view objects,
	 * with their transform state, are reused.
	 */
	void createPipCollage(Drawable mask1,Drawable mask2,Drawable mask3,Drawable pipFrame)
	{
		maskedframelayout1.setmDrawableMask(mask1);
		maskedframelayout2.setmDrawableMask(mask2);
		maskedframelayout3.setmDrawableMask(mask3);
		framelayout4.setBackgroundDrawable(pipFrame);
		// removeAllViews runs before addView because a view can have only one parent; adding view1
		// while it is still attached would throw.
		maskedframelayout1.removeAllViews();
		maskedframelayout1.addView(view1);
		maskedframelayout2.removeAllViews();
		maskedframelayout2.addView(view2);
		maskedframelayout3.removeAllViews();
		maskedframelayout3.addView(view3);
	}
	
	/**
	 * Fills the background strip. Thumbnail 0 opens the image picker; thumbnails 1 through 15 show
	 * the matching full-size gradient in squareImageview.
	 */
	void setIconForChangeBackgroundGallery()
	{
		for(int i=0;i<backgroundSmallImages.length;i++)
		{
			View background_view=getLayoutInflater().inflate(R.layout.galleryinflate_layout,null);
		    ImageView imageView=(ImageView)background_view.findViewById(R.id.lookup_img); 
		    imageView.setId(i);
		    imageView.setImageResource(backgroundSmallImages[i]);
		    LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		    imageView.setLayoutParams(params);
		    BackgroundGallery.addView(background_view);
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Remembers the shown gradient so it can be recycled once a new one replaces
					// it. When thumbnail 0 is tapped, currBmp does not change, prevBmp equals
					// currBmp, and nothing is recycled.
					prevBmp=currBmp;
					switch(v.getId())
					{
							case 0:
									chooseImage();
									break;
							case 1:
									currBmp=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig1);
									squareImageview.setImageBitmap(currBmp);
									break;
							case 2:
									currBmp=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig2);
									squareImageview.setImageBitmap(currBmp);
									break;
							case 3:
									currBmp=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig3);
									squareImageview.setImageBitmap(currBmp);
									break;
							case 4:
									currBmp=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig4);
									squareImageview.setImageBitmap(currBmp);
									break;
							case 5:
									currBmp=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig5);
									squareImageview.setImageBitmap(currBmp);
									break;
							case 6:
									currBmp=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig6);
									squareImageview.setImageBitmap(currBmp);
									break;
							case 7:
									currBmp=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig7);
									squareImageview.setImageBitmap(currBmp);
									break;
							case 8:
									currBmp=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig8);
									squareImageview.setImageBitmap(currBmp);
									break;
							case 9:
									currBmp=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig9);
									squareImageview.setImageBitmap(currBmp);
									break;
							case 10:
									currBmp=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig10);
									squareImageview.setImageBitmap(currBmp);
									break;
							case 11:
									currBmp=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig11);
									squareImageview.setImageBitmap(currBmp);
									break;
							case 12:
									currBmp=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig12);
									squareImageview.setImageBitmap(currBmp);
									break;
							case 13:
									currBmp=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig13);
									squareImageview.setImageBitmap(currBmp);
									break;
							case 14:
									currBmp=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig14);
									squareImageview.setImageBitmap(currBmp);
									break;
							case 15:
									currBmp=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig15);
									squareImageview.setImageBitmap(currBmp);
									break;
							default:
									break;
					}
					// Recycles the old gradient only if a different bitmap is now shown; recycling
					// the one still displayed would break drawing.
					if(prevBmp!=null && prevBmp!=currBmp)
					{
						if(prevBmp!=null && !prevBmp.isRecycled())
						{
							prevBmp.recycle();
							prevBmp=null;
						}
					}
				}
			});
		}
	}
	/**
	 * Returns the centred square of the bitmap, with a side equal to the shorter edge. For
	 * 400x300: newWidth 300, newHeight 300, cropW (400-300)/2 = 50, cropH (300-400)/2 = -50,
	 * clamped to 0, giving a 300x300 crop from x 50.
	 */
	public static Bitmap cropToSquare(Bitmap bitmap)
	{
	     int width  = bitmap.getWidth();
	     int height = bitmap.getHeight();
	     int newWidth = (height > width) ? width : height;
	     // When height is greater than width this reduces to width, otherwise it is height, so
	     // both sides always match newWidth.
	     int newHeight = (height > width)? height - ( height - width) : height;
	     int cropW = (width - height) / 2;
	     cropW = (cropW < 0)? 0: cropW;
	     int cropH = (height - width) / 2;
	     cropH = (cropH < 0)? 0: cropH;
	     return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
	}
	/**
	 * Reads the string, size, colour and font that TextActivity keeps in static fields and adds
	 * the rendered text as a ClipArt overlay. It is called only after a RESULT_OK from the text
	 * request.
	 */
	void getText()
	{
		AddBitmapOnFramelayout(EditorActivity_3Grid.this, textAsBitmap(TextActivity.edit_text_str,TextActivity.textsize,TextActivity.textcolor,TextActivity.externalFont));
	}
	/**
	 * Renders a single line of text into a bitmap just large enough to hold it. With ascent -37.1
	 * and descent 9.8, the baseline is 37.1 and the height is (int)(37.1+9.8+0.5) = 47. Empty text
	 * measures to width 0 and returns null, which AddBitmapOnFramelayout ignores.
	 */
	public Bitmap textAsBitmap(String text,float textsize,int textcolor,Typeface externalfont)
	{
	    Paint paint = new Paint();
	    paint.setTextSize(textsize);
	    paint.setColor(textcolor);
	    paint.setTypeface(externalfont);
	    paint.setTextAlign(Paint.Align.LEFT);
	    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	    // ascent is negative above the baseline, so its absolute value is the distance from the
	    // top of the bitmap to where the glyphs sit.
	    float baseline = Math.abs(paint.ascent());
	    int width = (int) (paint.measureText(text) + 0.5f); // round
	    int height = (int) (baseline + paint.descent() + 0.5f);
	    Bitmap image = null;
	    if(width==0)
	    {
	    	image=null;
	    }
	    else
	    {
	    	image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(image);
		    canvas.drawText(text, 0, baseline, paint);
		    // The last rendered text is kept in textImage so onBackPressed can recycle it.
		    textImage=image;
	    }
	    return image;
	}
	/**
	 * Wraps a bitmap in a ClipArt overlay sized against the screen and adds it on top of the
	 * collage. Each overlay gets a fresh id from count, and tapping it calls disableall on every
	 * overlay. A null bitmap adds nothing.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)@SuppressWarnings({ "deprecation" })
	public void AddBitmapOnFramelayout(Context context,Bitmap bmp)
	{
		int realWidth = 0;
	    int realHeight = 0;
	    if(bmp!=null)
	    {
		    try
		    {
		    	// On API 17 and later, the width and height come from displaywidth and
		    	// Display.getHeight. Earlier devices use getRawWidth and getRawHeight through
		    	// reflection. If that lookup or call fails, the size stays at 0 and ClipArt still
		    	// gets created.
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		    	{
		    		realWidth = displaywidth;
		    		realHeight = screenDisplay.getHeight();
		    	}
		    	else
		    	{
		    		Method mGetRawH = Display.class.getMethod("getRawHeight");
		    	    Method mGetRawW = Display.class.getMethod("getRawWidth");
			        try
			        {
			        	realWidth = (Integer) mGetRawW.invoke(screenDisplay);
					    realHeight = (Integer) mGetRawH.invoke(screenDisplay);
			        }
			        catch (IllegalArgumentException e)
			        {
			        	e.printStackTrace();
			        }
			        catch (IllegalAccessException e)
			        {
			        	e.printStackTrace();
			        }
			        catch (InvocationTargetException e)
			        {
			        	e.printStackTrace();
			        }
		    	}
		    }
		    catch (NoSuchMethodException e)
		    {
		    	e.printStackTrace();
		    }
		    ClipArt clipArt = new ClipArt(context,bmp,realWidth,realHeight);
		    mainframelayout.addView(clipArt);
		    // The id is set after addView and increases for each overlay, starting at 1000, which
		    // keeps overlay ids away from the low ids given to gallery thumbnails.
		    clipArt.setId(count++);
		    clipArt.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) {
					disableall();
				}
			});
	    }
	}
	/**
	 * The picker's answer returns in onActivityResult under CHOOSE_IMAGE_REQUEST_CODE, with the
	 * chosen path in the NewImagePath extra.
	 */
	private void chooseImage()
	{
		Intent intent=new Intent(this,MyImagePickerActivity.class);
		startActivityForResult(intent,CHOOSE_IMAGE_REQUEST_CODE);
	}
	/**
	 * Routes by request code. A picked image becomes a blurred background through GetImageAsync. A
	 * text result resets the text icon and adds the text only on RESULT_OK. A return from the
	 * share screen clears the save cooldown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==CHOOSE_IMAGE_REQUEST_CODE && resultCode==Activity.RESULT_OK)
		{
			String imgPath = data.getStringExtra("NewImagePath");
			// The image is resized to screen width on the UI thread; only the crop and blur run in
			// the background task.
			resizedBitmap=new ResizeImage(getApplicationContext()).getBitmap(imgPath, displaywidth);
			if(resizedBitmap!=null)
				new GetImageAsync().execute(resizedBitmap);
			else
			   Toast.makeText(context,getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
		}
		if(requestCode==ADD_TEXT_REQUEST_CODE)
		{	
			Text_image.setBackgroundResource(R.drawable.text);
			if(resultCode==Activity.RESULT_OK)
			{
				getText();
			}		
		}
		if(requestCode==OPEN_SHAREKIT_REQUEST_CODE)
		{
			// Resetting to 0 lets the user save again as soon as they come back from sharing,
			// without waiting out the 10 second cooldown.
			mLastClickTime = 0;
			save.setBackgroundResource(R.drawable.save);
		}
	}
	/**
	 * Snapshots the layout's drawing cache and writes it to filepath as PNG. Only the fixed "PIP
	 * Collage" folder is created, so filepath should lie inside it. A failed write deletes the
	 * file, and the caller checks that the file exists.
	 */
	public  Bitmap saveFrameLayout(FrameLayout frameLayout,String filepath)
	{
		// The drawing cache must be enabled and built before getDrawingCache, or there is no
		// snapshot to write.
		frameLayout.setDrawingCacheEnabled(true);
		frameLayout.buildDrawingCache();
		// The previous snapshot is kept here and recycled at the end of the method, if it is a
		// different bitmap from the new one.
		prevSaveShareBitmap=saveShareBitmap;
		saveShareBitmap=frameLayout.getDrawingCache();
		try
		{
		    // The folder is created on each save. mkdirs returns false without throwing when the
		    // folder already exists, so repeated saves go on normally.
		    String folderPath = Environment.getExternalStorageDirectory()+File.separator+"PIP Collage"+File.separator;
			File customPath = new File(folderPath);
			customPath.mkdirs();
			// The stream is closed whether or not the write succeeds.
			try(FileOutputStream fos=new FileOutputStream(filepath))
			{
			    if(!saveShareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
			    	throw new IOException("PNG not written: "+filepath);
			    fos.flush();
			}
		}
		// A failed write leaves no partial file, so nothing broken is scanned or shared.
		catch (Exception e) {new File(filepath).delete();}
		finally{
			frameLayout.destroyDrawingCache();
		}
		if(prevSaveShareBitmap!=null && prevSaveShareBitmap!=saveShareBitmap)
		{
			if(prevSaveShareBitmap!=null && !prevSaveShareBitmap.isRecycled())
			{
				prevSaveShareBitmap.recycle();
				prevSaveShareBitmap=null;
			}
		}
		System.gc();
		return saveShareBitmap;
	}
	/**
	 * Sends the PNG through the system share chooser, with a subject and an SMS body text.
	 */
	private void shareimage_sharekit(Uri uri)
	 {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra("sms_body","Pip Collage");
	    intent.setType("image/png");
	    intent.putExtra(Intent.EXTRA_SUBJECT,"Pip Collage");
	    intent.putExtra(Intent.EXTRA_STREAM,uri);
		startActivity(Intent.createChooser(intent, "Share image by..."));
		System.gc();
	 }
	 /**
	  * Opens the share screen for the saved file. Using startActivityForResult with
	  * OPEN_SHAREKIT_REQUEST_CODE is what brings control back to onActivityResult to reset the
	  * save cooldown.
	  */
	 private void opensharekit(Uri uri)
	 {
			Intent shareIntent = new Intent(EditorActivity_3Grid.this,Photoshare.class);
			shareIntent.setData(uri);
			String adId="";
			shareIntent.putExtra("NativeAdId",adId);
			startActivityForResult(shareIntent,OPEN_SHAREKIT_REQUEST_CODE);
	 }
	 /**
	  * Shows a loaded interstitial and opens the share screen once it closes, requesting the next
	  * ad at that point. If no ad is loaded, the share screen opens at once.
	  */
	 public void ShowAd(final Uri uri)
	 {
		if (mInterstitialAd.isLoaded()) 
		{
			mInterstitialAd.show();
			mInterstitialAd.setAdListener(new AdListener() 
			{
				public void onAdClosed()
				{
					requestNewInterstitial();
					opensharekit(uri);
				}				
			});
		}
		else
		{
			opensharekit(uri);
		}
	 }
	/**
	 * Saves the collage, has the file indexed and then offers it for sharing. The snapshot and PNG
	 * write happen in onPreExecute, the media scan request in doInBackground, and the check for a
	 * saved file in onPostExecute.
	 */
	private class SaveImageAsync extends AsyncTask<String, Void, String>
	{
		ProgressDialog dialog;
		File imageFile;
		public SaveImageAsync()
		{
			// The dialog is built in the constructor, which runs on the UI thread, so onPreExecute
			// can show it straight away.
			dialog = new ProgressDialog(EditorActivity_3Grid.this);
		}
		@Override
		protected void onPreExecute()
		{
			dialog.setCancelable(false);
			dialog.setMessage("Saving your image...");
			dialog.show();
			// The layout is drawn here, on the UI thread that draws it on screen.
			String finalImageSavedName = UUID.randomUUID().toString()+".png";
			saveFrameLayout(mainframelayout,Environment.getExternalStorageDirectory()+"/PIP Collage/"+finalImageSavedName);
			imageFile=new File( Environment.getExternalStorageDirectory()+"/PIP Collage/"+finalImageSavedName);
		}
		@Override
		protected String doInBackground(String... urls)
		{
	 		// Asks the media scanner to index the new PNG so gallery apps list it. The completion
	 		// callback is empty, and the task returns without waiting for the scan.
	 		MediaScannerConnection.scanFile(EditorActivity_3Grid.this.context, new String[] { imageFile.toString() }, null,
	 		        new MediaScannerConnection.OnScanCompletedListener()
	 		        {
	 		            public void onScanCompleted(String path, Uri uri){}
	 		        });
		  
			return null;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			dialog.dismiss();
			System.gc();
			// saveFrameLayout deletes the file when the write fails, so whether the file exists
			// decides whether sharing follows.
			if(imageFile.exists())
			{
				Uri uri = Uri.fromFile(imageFile);
				if(uri!=null)
					ShowAd(uri);
			}
			else
				Toast.makeText(context, "Image could not be saved", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Calls disableAll on every ClipArt directly inside mainframelayout. Other children, such as
	 * the background and collage, are skipped by the instanceof check.
	 */
	public void disableall()
	{
		for(int i=0;i<mainframelayout.getChildCount();i++)
		{
			if(mainframelayout.getChildAt(i) instanceof ClipArt)
			{
				((ClipArt) mainframelayout.getChildAt(i)).disableAll();
			}
		}
	}
	/**
	 * Shows one photo that the user can drag with one finger and pinch to scale and rotate with
	 * two. The view keeps its own position, scale and angle and rebuilds the draw matrix from them
	 * on every frame.
	 */
	public class SandboxView extends View implements OnTouchListener 
	{
		private final Bitmap bitmap;
		private final int width;
		private final int height;
		private Matrix transform = new Matrix();
		Paint paint;
		private Vector2D position = new Vector2D();
		private float scale = 1.0f;
		private float angle = 0.0f;
		/**
		 * Tracks up to two pointers; getPressCount of 1 pans and 2 pans, zooms and rotates.
		 */
		public TouchManager touchManager = new TouchManager(2);
		/**
		 * The start position needs the view's laid-out size, so it is set on the first onDraw, not
		 * in the constructor.
		 */
		private boolean isInitialized = false;
		private Vector2D vca = null;
		private Vector2D vcb = null;
		private Vector2D vpa = null;
		private Vector2D vpb = null;
		
		public SandboxView(Context context,Bitmap bitmap) 
		{
			super(context);
			this.bitmap = bitmap;
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			setOnTouchListener(this);
			paint=new Paint();
		    paint.setFilterBitmap(true);
		    paint.setAntiAlias(true);
		    paint.setDither(true);
		}
		private float getDegreesFromRadians(float angle) 
		{
		    return (float) (angle * 180d / Math.PI);
		}
		@Override
		protected void onDraw(Canvas canvas) 
		{
			super.onDraw(canvas);
			// Places the bitmap's centre at the view's centre on first draw. A 600x400 photo in a
			// 1080x1080 cell at scale 1 is drawn with its top-left at (240, 340).
			if (!isInitialized) 
			{
			    int w = getWidth();
			    int h = getHeight();
			    position.set(w / 2, h / 2);
			    isInitialized = true;
			}
			// The order matters: the bitmap is centred on the origin, rotated and scaled about its
			// own centre, and only then moved to position. Translating first would make it rotate
			// around the cell's corner.
			transform.reset();
			transform.postTranslate(-width / 2f, -height / 2f);
			transform.postRotate(getDegreesFromRadians(angle));
			transform.postScale(scale, scale);
			transform.postTranslate(position.getX(), position.getY());
		    canvas.drawBitmap(bitmap, transform, paint);
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Calls disableall on every ClipArt overlay before the photo handles the touch.
			disableall();
			// Touches outside the view or on a transparent mask pixel are not handled
			if(v.getId()==sandboxViewId3)
			{
				positionX=(int) event.getX();
				positionY=(int) event.getY();
				// The check is strict: x or y equal to 0, or equal to the width or height, counts
				// as outside. Pixels at or beyond the width or height would be out of the bitmap's
				// range for getPixel.
				if(positionX<=0 || positionY<=0 || positionX>=v.getWidth() || positionY>=v.getHeight())
				{
					return false;
				}
				int pixel=maskedframelayout3.getMaskBitmap().getPixel(positionX,positionY);
				// A pixel value of 0 is fully transparent, so only the opaque area of each mask
				// takes touches for its photo.
				if(pixel==0)
				{
					return false;
				}
			}
			if(v.getId()==sandboxViewId2)
			{
				positionX=(int) event.getX();
				positionY=(int) event.getY();
				if(positionX<=0 || positionY<=0 || positionX>=v.getWidth() || positionY>=v.getHeight())
				{
					return false;
				}
				int pixel=maskedframelayout2.getMaskBitmap().getPixel(positionX,positionY);
				if(pixel==0)
				{
					return false;
				}
			}
			if(v.getId()==sandboxViewId1)
			{
				positionX=(int) event.getX();
				positionY=(int) event.getY();
				if(positionX<=0 || positionY<=0 || positionX>=v.getWidth() || positionY>=v.getHeight())
				{
					return false;
				}
				int pixel=maskedframelayout1.getMaskBitmap().getPixel(positionX,positionY);
				if(pixel==0)
				{
					return false;
				}
			}
			// Clears the per-event point references; only the branch for the current pointer count
			// fills them in.
			vca = null;
		    vcb = null;
		    vpa = null;
		    vpb = null;
		    try 
		    {
			    touchManager.update(event);
			    if (touchManager.getPressCount() == 1)
			    {
			      vca = touchManager.getPoint(0);
			      vpa = touchManager.getPreviousPoint(0);
			      position.add(touchManager.moveDelta(0));
			    } else if (touchManager.getPressCount() == 2) 
			    {
			      vca = touchManager.getPoint(0);
			      vpa = touchManager.getPreviousPoint(0);
			      vcb = touchManager.getPoint(1);
			      vpb = touchManager.getPreviousPoint(1);
			      Vector2D current = touchManager.getVector(0, 1);
			      Vector2D previous = touchManager.getPreviousVector(0, 1);
			      float currentDistance = current.getLength();
			      float previousDistance = previous.getLength();
			      if (previousDistance != 0) 
			      {
			        // Scale changes by the ratio of finger spacing; going from 200 px apart to 250
			        // px multiplies scale by 1.25. A zero previous distance is skipped to avoid
			        // dividing by zero.
			        scale *= currentDistance / previousDistance;
			      }
			      // The signed angle between the current and previous finger vectors is subtracted
			      // from angle, which the matrix then turns into degrees.
			      angle -= Vector2D.getSignedAngleBetween(current, previous);
			    }
		    	invalidate();
		    } catch (Throwable e) {}
			// Returning true claims the gesture, so the view keeps receiving the following move
			// and up events for it.
			return true;
		}
	}
	/**
	 * Crops a photo to a square and blurs it, radius 35, in the background, then shows it as the
	 * collage background. The cropped and blurred bitmaps stay in fields so onBackPressed can
	 * recycle them.
	 */
	private class GetImageAsync extends AsyncTask<Bitmap, Void, String>
	{
		ProgressDialog dialog;
		public GetImageAsync()
		{
			dialog = new ProgressDialog(EditorActivity_3Grid.this);
		}
		@Override
		protected void onPreExecute()
		{
			dialog.setCancelable(false);
			dialog.setMessage("Loading...");
			dialog.show();
		}
		@Override
		protected String doInBackground(Bitmap... bitmaps)
		{
			croppedBitmap=cropToSquare(bitmaps[0]);
			FastBlur fb=new FastBlur();
			blurredBitmap=fb.fastblur(croppedBitmap,35);
			return null;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			dialog.dismiss();
			// Runs on the UI thread, which is required for touching squareImageview.
			squareImageview.setImageBitmap(blurredBitmap);
			new Util().customToast(EditorActivity_3Grid.this);
		}
	}
	/**
	 * Handles the toolbar. Each tab shows its green icon and resets the others, matching the state
	 * set in initViews.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.save:
				Pipframe_image.setBackgroundResource(R.drawable.pipframe);
				ChangeBackground_image.setBackgroundResource(R.drawable.changebackground);
				Sticker_image.setBackgroundResource(R.drawable.sticker);
				Mirror_image.setBackgroundResource(R.drawable.mirror);
			    Text_image.setBackgroundResource(R.drawable.text);
			    save.setBackgroundResource(R.drawable.savegreen);
			    // Saves are spaced at least 10000 ms apart. A second tap 4 seconds after an
			    // accepted save returns early, with the save icon left green.
			    if (SystemClock.elapsedRealtime() - mLastClickTime < 10000)
				{
					return;
				}
				else
				{
					mLastClickTime = SystemClock.elapsedRealtime();
					// disableall runs on every overlay before the snapshot is taken.
					disableall();
					new SaveImageAsync().execute();
				}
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
				StickerFragment stickerFragment=new StickerFragment();
				stickerFragment.setOnStickerGridClickListner(this);
				// Replacing the fragment in stickerFragmentHolder, instead of adding it, keeps one
				// sticker grid at a time; its picks arrive through stickerOnClick.
				getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment").commit();
				Pipframe_image.setBackgroundResource(R.drawable.pipframe);
				ChangeBackground_image.setBackgroundResource(R.drawable.changebackground);
				Sticker_image.setBackgroundResource(R.drawable.stickergreen);
				Mirror_image.setBackgroundResource(R.drawable.mirror);
			    Text_image.setBackgroundResource(R.drawable.text);
			    save.setBackgroundResource(R.drawable.save);
				break;
			case R.id.Mirror_btn:
				// flipcount alternates between 0 and 1. scaleX -1 mirrors only the collage layout,
				// so stickers and text in mainframelayout are not flipped.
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
			    disableall();
			    // TextActivity's result comes back under ADD_TEXT_REQUEST_CODE, where getText
			    // reads the static fields it set.
			    Intent textIntent=new Intent(EditorActivity_3Grid.this,TextActivity.class);
				startActivityForResult(textIntent, ADD_TEXT_REQUEST_CODE);
				break;
			default:
				break;
		}
	}
	/**
	 * Sends the event to the frame's first child when it is a SandboxView, so the photo's own
	 * onTouch handles it. Otherwise the frame itself dispatches the event.
	 */
	private void dispatchEventToView( FrameLayout frame, MotionEvent event) 
	{
		if ( frame.getChildAt(0) instanceof SandboxView) 
		{
			frame.getChildAt(0).dispatchTouchEvent(event);
		}
		else
		{
			frame.dispatchTouchEvent(event);
		}
	}
	/**
	 * Forwards the event to layout 2 when layout 3 holds a SandboxView, or else to layout 1 when
	 * layout 2 holds one. It returns false, so the event is never counted as consumed here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if(maskedframelayout3.getChildCount()>0 && maskedframelayout3.getChildAt(0) instanceof SandboxView)
		{
			dispatchEventToView(maskedframelayout2, event);
		}
		else if(maskedframelayout2.getChildCount()>0 && maskedframelayout2.getChildAt(0) instanceof SandboxView)
		{
			dispatchEventToView(maskedframelayout1, event);
		}
		return false;
	}
	/**
	 * super.onBackPressed runs first, then every bitmap field is recycled and nulled, and the view
	 * tree is unbound from the root to release drawable references.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		if(blurredBitmap!=null && !blurredBitmap.isRecycled())
		{
			blurredBitmap.recycle();
			blurredBitmap=null;
		}
		if(croppedBitmap!=null && !croppedBitmap.isRecycled())
		{
			croppedBitmap.recycle();
			croppedBitmap=null;
		}
		if(resizedBitmap1!=null && !resizedBitmap1.isRecycled())
		{
			resizedBitmap1.recycle();
			resizedBitmap1=null;
		}
		if(resizedBitmap2!=null && !resizedBitmap2.isRecycled())
		{
			resizedBitmap2.recycle();
			resizedBitmap2=null;
		}
		if(resizedBitmap3!=null && !resizedBitmap3.isRecycled())
		{
			resizedBitmap3.recycle();
			resizedBitmap3=null;
		}
		if(tempBmp1!=null && !tempBmp1.isRecycled())
		{
			tempBmp1.recycle();
			tempBmp1=null;
		}
		if(tempBmp2!=null && !tempBmp2.isRecycled())
		{
			tempBmp2.recycle();
			tempBmp2=null;
		}
		if(tempBmp3!=null && !tempBmp3.isRecycled())
		{
			tempBmp3.recycle();
			tempBmp3=null;
		}
		if(tempBmp4!=null && !tempBmp4.isRecycled())
		{
			tempBmp4.recycle();
			tempBmp4=null;
		}
		if(tempprevBmp1!=null && !tempprevBmp1.isRecycled())
		{
			tempprevBmp1.recycle();
			tempprevBmp1=null;
		}
		if(tempprevBmp2!=null && !tempprevBmp2.isRecycled())
		{
			tempprevBmp2.recycle();
			tempprevBmp2=null;
		}
		if(tempprevBmp3!=null && !tempprevBmp3.isRecycled())
		{
			tempprevBmp3.recycle();
			tempprevBmp3=null;
		}
		if(tempprevBmp4!=null && !tempprevBmp4.isRecycled())
		{
			tempprevBmp4.recycle();
			tempprevBmp4=null;
		}
		if(currBmp!=null && !currBmp.isRecycled())
		{
			currBmp.recycle();
			currBmp=null;
		}
		if(prevBmp!=null && !prevBmp.isRecycled())
		{
			prevBmp.recycle();
			prevBmp=null;
		}
		if(saveShareBitmap!=null && !saveShareBitmap.isRecycled())
		{
			saveShareBitmap.recycle();
			saveShareBitmap=null;
		}
		if(prevSaveShareBitmap!=null && !prevSaveShareBitmap.isRecycled())
		{
			prevSaveShareBitmap.recycle();
			prevSaveShareBitmap=null;
		}
		if(textImage!=null && !textImage.isRecycled())
		{
			textImage.recycle();
			textImage=null;
			System.gc();
		}
		if(resizedBitmap!=null && !resizedBitmap.isRecycled())
		{
			resizedBitmap.recycle();
			resizedBitmap=null;
		}
		// Nulling the SandboxView fields drops the activity's references to the photo views.
		view1=null;view2=null;view3=null;
		unbindDrawables(findViewById(R.id.parent));
		System.gc();
	}
	/**
	 * Builds an ad request that marks the listed device for test ads and starts loading. ShowAd
	 * calls this again after each ad closes, so one is ready for the next save.
	 */
	private void requestNewInterstitial() 
	{
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
			.build();
		mInterstitialAd.loadAd(adRequest);
	}	
	/**
	 * Walks the tree depth first, clearing each background's callback and then emptying each
	 * ViewGroup after its children are handled.
	 */
	private void unbindDrawables(View view)
	{
	    if (view.getBackground() != null)
	    {
	    	view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) 
	    {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
	        {
	        	unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        // AdapterView subclasses throw UnsupportedOperationException from removeAllViews; the
	        // catch lets the walk go on past them.
	        try{
	        	((ViewGroup) view).removeAllViews();
	        }
	        catch (UnsupportedOperationException e) 
	        {	    	    
			}
	    }
	}
	/**
	 * Decodes the three photos at screen width off the UI thread. It then builds the SandboxViews,
	 * applies the starting layout, fills both galleries and starts blurring the first photo for
	 * the background. If any decode returns null, the activity shows a toast and finishes.
	 */
	class GetResizedBitmaps extends AsyncTask<String, Void, String>
	   {
			ProgressDialog dialog;
			public GetResizedBitmaps()
			{
				dialog = new ProgressDialog(EditorActivity_3Grid.this);
			}
			@Override
			protected String doInBackground(String... params) 
			{
				resizedBitmap1=new ResizeImage(context).getBitmap(imagePath1, displaywidth);
				resizedBitmap2=new ResizeImage(context).getBitmap(imagePath2, displaywidth);
				resizedBitmap3=new ResizeImage(context).getBitmap(imagePath3, displaywidth);
				return null;
			}	
			@Override
			protected void onPreExecute()
			{
				dialog.setCancelable(false);
				dialog.setMessage("Loading...");
				dialog.show();
			}
			@Override
			protected void onPostExecute(String result)
			{
				dialog.dismiss();
				if(resizedBitmap1!=null && resizedBitmap2!=null && resizedBitmap3!=null)
				{
					view1=new SandboxView(context,resizedBitmap1);
					view2=new SandboxView(context,resizedBitmap2);
					view3=new SandboxView(context,resizedBitmap3);
					// On API 17 and later, generateViewId gives ids that do not clash with the
					// layout's ids. Earlier devices fall back to 1, 2 and 3. These ids are what
					// SandboxView.onTouch matches to pick a mask.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					{
						sandboxViewId1=View.generateViewId();
						view1.setId(sandboxViewId1);
						sandboxViewId2=View.generateViewId();
						view2.setId(sandboxViewId2);
						sandboxViewId3=View.generateViewId();
						view3.setId(sandboxViewId3);
					}
					else
					{
						view1.setId(1);
						sandboxViewId1=1;
						view2.setId(2);
						sandboxViewId2=2;
						view3.setId(3);
						sandboxViewId3=3;
					}
					// positionOfImageInGrid indexes all four parallel arrays, so the starting
					// layout matches the one chosen before this screen opened.
					tempBmp1=BitmapFactory.decodeResource(res,maskImageOne[positionOfImageInGrid]);
					tempBmp2=BitmapFactory.decodeResource(res,maskImageTwo[positionOfImageInGrid]);
					tempBmp3=BitmapFactory.decodeResource(res,maskImageThree[positionOfImageInGrid]);
					tempBmp4=BitmapFactory.decodeResource(res,pipImages[positionOfImageInGrid]);
					createPipCollage(new BitmapDrawable(res,tempBmp1),new BitmapDrawable(res,tempBmp2),new BitmapDrawable(res,tempBmp3),new BitmapDrawable(res,tempBmp4));
					// On the first run the tempprev fields are still null, so nothing is recycled;
					// they just take the starting set for the next gallery click to release.
					if(tempprevBmp1!=null && !tempprevBmp1.isRecycled())
					{
						tempprevBmp1.recycle();
						tempprevBmp1=null;
					}
					tempprevBmp1=tempBmp1;
					if(tempprevBmp2!=null && !tempprevBmp2.isRecycled())
					{
						tempprevBmp2.recycle();
						tempprevBmp2=null;
					}
					tempprevBmp2=tempBmp2;
					if(tempprevBmp3!=null && !tempprevBmp3.isRecycled())
					{
						tempprevBmp3.recycle();
						tempprevBmp3=null;
					}
					tempprevBmp3=tempBmp3;
					if(tempprevBmp4!=null && !tempprevBmp4.isRecycled())
					{
						tempprevBmp4.recycle();
						tempprevBmp4=null;
					}
					tempprevBmp4=tempBmp4;
					setIconForPipGallery();
					setIconForChangeBackgroundGallery();
					// The background starts as a blurred copy of the first photo until the user
					// picks another.
					if(resizedBitmap1!=null)
					   new GetImageAsync().execute(resizedBitmap1);
				}
				else
				{
					Toast.makeText(context,getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
	   }
	/**
	 * Called by StickerFragment with a drawable id. The sticker is decoded at its resource size
	 * and added as a ClipArt overlay, and the sticker tab icon returns to its normal state.
	 */
	@Override
	public void stickerOnClick(int resourceId) 
	{
		AddBitmapOnFramelayout(EditorActivity_3Grid.this,BitmapFactory.decodeResource(getResources(), resourceId));
		Sticker_image.setBackgroundResource(R.drawable.sticker);
	}
}
