/*
 * Full-screen start screen: tapping the start button or the gallery area opens
 * MainActivityGridList and, if one is already loaded, shows an AdMob interstitial, which is
 * reloaded after each close. The back key opens a custom exit dialog that either finishes the
 * activity or opens a store search first. On creation it also fills up to six cross-promotion
 * slots from a background Parse "promote" query, writing names, icons and urls into arrays that
 * the slot click listeners later read. A Facebook native ad path sizes a container and fills it,
 * and displayNativeAd must run before showNativeAd because the load callback uses the container
 * and inflater it sets.
 */
package com.brasazo.pipcollage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class FirstActivity extends Activity implements View.OnClickListener {
	private Context context;
	private ScrollView scrollView;
	private LinearLayout startlayout;
	/**
	 * Screen size in pixels, read in onCreate before the task-root check; displayNativeAd uses
	 * height to size the native ad container.
	 */
	private int width;
	private int height;
	private LinearLayout layoutGallery;
	private InterstitialAd mInterstitialAd;
	WebView webView;
	private String URL1 = "http://www.promo-host.example/BadgeAd/Android/startadsnew.php?id=com.example.pipcollage";
	private NativeAd nativeAd;
	private AdChoicesView adChoicesView;
	private final String FIRST_PAGE_NATIVE_ID = "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID";
	private LinearLayout nativeAdContainer;
	static ViewGroup.LayoutParams layoutParams;
	LayoutInflater inflater;
	private LinearLayout adView;

	//cross promotion visual components
	TextView[] textViewApp = new TextView[6];
	ImageView[] imageViewApp = new ImageView[6];
	int count=0;
	String[] appUrlArray = new String[6];
	LinearLayout one,two,three,four,five,six;
	LinearLayout appPromotionLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setContentView(R.layout.main_activity2);
		
		context=this;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		// A second instance started on top of an existing task closes at once, skipping all view,
		// ad and promotion setup.
		if(!isTaskRoot())
		{
			finish();
		} else {
		ImageButton btngallery = (ImageButton) findViewById(R.id.btnStart);
		btngallery.setOnClickListener(this);

		layoutGallery = (LinearLayout) findViewById(R.id.layoutGallery);

		layoutGallery.setOnClickListener(this);

		// prepare interstitial ad for gallery view
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
		requestNewInterstitial();
		// Reloading on close means the next tap has a fresh ad, since a shown interstitial cannot
		// be shown again.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		
		//workong on cross promotion Linear Layout
			crossPromotionwork();
		}
	}

	private void requestNewInterstitial() {
		// The test-device entry makes that one device receive test ads; other devices get normal
		// requests.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				"SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
		mInterstitialAd.loadAd(adRequest);

	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down event opens the dialog, so holding back does not stack dialogs;
		// returning true stops the default back handling from finishing the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			showExitDialog("Thanks for using this app",
					"Would you like to try more?", "No", "Yes", 4);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
public void showExitDialog(String title, String stringmessage, String closeLabel,
                           String moreAppsLabel, int id) {
	final AlertDialog.Builder dialogBuilder =
			new AlertDialog.Builder(this);
	LayoutInflater inflater = this.getLayoutInflater();

		View dialogView = inflater.inflate(R.layout.pic_reset_dialog, null);
		dialogBuilder.setView(dialogView);
		final AlertDialog alertDialog = dialogBuilder.create();
		TextView text = (TextView) dialogView.findViewById(R.id.pic_reset_txt);
		TextView alerttitle = (TextView) dialogView.findViewById(R.id.pic_reset_confirm);
		text.setText(stringmessage);
		alerttitle.setText(title);
	TextView closeButton = (TextView) dialogView.findViewById(R.id.pic_dialog_yes);
	TextView moreAppsButton = (TextView) dialogView.findViewById(R.id.pic_dialog_no);
	// The pic_dialog_yes view closes the app and pic_dialog_no opens the store search; the caller
	// labels them "No" and "Yes".
	closeButton.setText(closeLabel);
	moreAppsButton.setText(moreAppsLabel);
	// Closing dismisses the dialog before finishing so the dialog window does not outlive the
	// activity.
	closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				FirstActivity.this.finish();

			}
		});
	// The activity finishes whether or not the store opened, since actionView reports failure only
	// with a toast or not at all.
	moreAppsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				actionView("market://search?q=pub:Sample Publisher");
				FirstActivity.this.finish();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Both ids share one branch; the grid activity is started first and the interstitial, if
	 * ready, is shown over it, while an ad that is not yet loaded is simply skipped.
	 */
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		case R.id.btnStart:
		case R.id.layoutGallery: {
			intent = new Intent(FirstActivity.this,MainActivityGridList.class);
			startActivity(intent);
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}

		}
			break;


		}
	}
	/**
	 * Opens url only when some network reports connected; any exception from startActivity, such
	 * as no app handling the scheme, is swallowed with no message.
	 */
	private void actionView(String url){
		boolean connected=isConnectedToInternet();
		if(connected){
			try
			{
				final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
						
				viewIntent.setData(Uri.parse(url));
				startActivity(viewIntent);
			}
			catch(Exception ex)
			{

			}
		}
		else
		{
			Toast.makeText(FirstActivity.this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();

		}
		
        
        
	}
	/**
	 * Returns true as soon as any network reports CONNECTED, and false when the service or array
	 * is null, no network is connected, or the lookup throws.
	 */
	private boolean isConnectedToInternet()
	{
	     try
	     {
	          ConnectivityManager connectivity = (ConnectivityManager) 
	          getSystemService(Context.CONNECTIVITY_SERVICE);
	          if (connectivity != null)
	          {
	               NetworkInfo[] info = connectivity.getAllNetworkInfo();
	               if (info != null)
	               {
	                    for (int i = 0; i < info.length; i++)
	                    {
	                         if (info[i].getState() == NetworkInfo.State.CONNECTED)
	                         {
	                              return true;
	                         }
	                    }
	               }
	          }
	     }
	     catch(Exception ex)
	     {
	     }   
	     return false;
	}
	public void onResume() {
		super.onResume();
	}

	public void onPause() {

		super.onPause();
	}

	public void onDestroy() {


		super.onDestroy();
	}
	/**
	 * Uses nativeAdContainer and inflater, which are set only in displayNativeAd, so that method
	 * must run first.
	 */
	private void showNativeAd() 
	{
		
		nativeAd=new NativeAd(FirstActivity.this,FIRST_PAGE_NATIVE_ID);		
		nativeAd.setAdListener(new com.facebook.ads.AdListener() 
		{

			@Override
			public void onAdLoaded(Ad ad)
			{
				// Ignores callbacks for an ad object that has since been replaced in the field.
				if(nativeAd == null || nativeAd != ad)
				{ return; }
				// Clears the old view registration before inflateAd registers the container again.
				nativeAd.unregisterView();

				// Inflating with a non-null root attaches the layout and returns the root, so
				// adView is nativeAdContainer itself.
				adView=(LinearLayout)inflater.inflate(R.layout.ad_unit_new, nativeAdContainer);
				inflateAd(nativeAd, adView,context);
				
				// The AdChoices view is added once, at index 0 so it sits above the ad content,
				// and is kept across reloads.
				if(adChoicesView == null)
				{
					adChoicesView =new AdChoicesView(context, nativeAd);
					adView.addView(adChoicesView, 0);
				}
				
				nativeAd.setOnTouchListener(new View.OnTouchListener() 
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
						}
						// Returning false lets the touch continue to the ad's normal click
						// handling.
						return false;
					}
				});
			}

			@Override
			public void onError(Ad ad, AdError error){}

			@Override
			public void onAdClicked(Ad ad) {

			}
		});
		nativeAd.loadAd();
	}

	/**
	 * Fills the title, body, call-to-action and icon from the ad, sizes the media view from the
	 * cover image, then registers the view for clicks.
	 */
	public static void inflateAd(NativeAd nativeAd, View adView,
			Context context) 
	{		
		
		// Create native UI using the ad metadata.
		ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
		MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
		Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);

		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(View.VISIBLE);
		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());

		NativeAd.Image adIcon = nativeAd.getAdIcon();
		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

		NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
		int bannerWidth = adCoverImage.getWidth();
		int bannerHeight = adCoverImage.getHeight();

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		// scale the cover to screen width, capped at a third of the screen height
		int scaledHeight = (int) ((double) width / bannerWidth * bannerHeight);
		// Example: a 1080 by 1920 screen and a 1200 by 627 cover give 1080 / 1200 * 627 = 564.3,
		// cut to 564, below the cap of 1920 / 3 = 640; a 600 by 600 cover would scale to 1080 and
		// be capped at 640.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, Math.min(scaledHeight, height/3));

		nativeAdMedia.setLayoutParams(layoutParams);

		nativeAdMedia.setNativeAd(nativeAd);

		nativeAd.registerViewForInteraction(adView);
	}
	void displayNativeAd(){
		// Native Ad
		nativeAdContainer=(LinearLayout) findViewById(R.id.nativeAdContainer);
		layoutParams=nativeAdContainer.getLayoutParams();
		int ht = dpToPx(50);



		// Reserves the capped cover height plus 50 dp, 25 dp and 15 px; at density 3 on a 1920 px
		// tall screen that is 640 + 150 + 75 + 15 = 880 px.
		int adHeight = height/3 +ht+ht/2 + 15;
		layoutParams.height = adHeight;
		inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		showNativeAd();
	}


/**
 * Uses the system display density, not the activity's, and truncates; 50 dp at density 2.625 gives
 * 131.25, so 131.
 */
public static int dpToPx(int dp)
{
	
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
}

	//cross promotion work
	void crossPromotionwork(){
		// The promotion area stays invisible until the first slot is filled, so an empty, failed
		// or offline query leaves it hidden.
		appPromotionLayout = (LinearLayout) findViewById(R.id.pro_main);
		appPromotionLayout.setVisibility(View.INVISIBLE);
		imageViewApp[0]=(ImageView) findViewById(R.id.first_itemImage);
		imageViewApp[1]=(ImageView) findViewById(R.id.second_itemImage);
		imageViewApp[2]=(ImageView) findViewById(R.id.third_itemImage);
		imageViewApp[3]=(ImageView) findViewById(R.id.forth_itemImage);
		imageViewApp[4]=(ImageView) findViewById(R.id.fifth_itemImage);
		imageViewApp[5]=(ImageView) findViewById(R.id.sixth_itemImage);
		textViewApp[0]=(TextView) findViewById(R.id.first_itemName);
		textViewApp[1]=(TextView) findViewById(R.id.second_itemName);
		textViewApp[2]=(TextView) findViewById(R.id.third_itemName);
		textViewApp[3]=(TextView) findViewById(R.id.forth_itemName);
		textViewApp[4]=(TextView) findViewById(R.id.fifth_itemName);
		textViewApp[5]=(TextView) findViewById(R.id.sixth_itemName);
		one = (LinearLayout) findViewById(R.id.first_item);
		two = (LinearLayout) findViewById(R.id.second_item);
		three = (LinearLayout) findViewById(R.id.third_item);
		four = (LinearLayout) findViewById(R.id.forth_item);
		five = (LinearLayout) findViewById(R.id.fifth_item);
		six = (LinearLayout) findViewById(R.id.sixth_item);
		// Only the query depends on connectivity; the slot click listeners below are set in every
		// case.
		if (isConnectedToInternet()) {
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(
					"promote");
			query.findInBackground(new FindCallback<ParseObject>() {
				@Override
				public void done(final List<ParseObject> parseObjects, ParseException e) {
					if (parseObjects == null) {
						return;
					}
					// The icons are fetched on a worker thread; each filled slot is shown on the
					// UI thread. count is a field that is never reset, so slots fill in order and
					// stop at six. An object without an image, or whose image file fails to load,
					// is skipped without taking a slot.
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (final ParseObject p : parseObjects) {
								// only six promotion slots exist
								if (count >= textViewApp.length) {
									break;
								}
								try {
									// getFile fetches the file's data synchronously, which is why
									// this loop runs on a worker thread.
									ParseFile image = p.getParseFile("image");
									if (image == null) {
										continue;
									}
									final Bitmap imageIcon= BitmapFactory.decodeFile(image.getFile().getPath());
									// The slot index is copied before count advances, because the
									// UI runnable runs later and count may have moved on by then.
									final int slot = count;
									count = count + 1;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											textViewApp[slot].setText(p.getString("name"));
											appUrlArray[slot] = p.getString("url");
											// A file that BitmapFactory cannot decode gives a null
											// bitmap, which leaves the slot's image empty while
											// its name and url are still set.
											imageViewApp[slot].setImageBitmap(imageIcon);
											appPromotionLayout.setVisibility(View.VISIBLE);
										}
									});

									Log.e("file","loading frst wala");

								} catch (ParseException e1) {
									e1.printStackTrace();
								}
							}
						}
					}).start();

				}
			});
		}
		// A slot that no promotion filled has no url and opens nothing, and neither does a url
		// that no app can open.
		one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appUrlArray[0] == null) {
					return;
				}
				// startActivityForResult with request code 5 starts the viewer; a null url was
				// already rejected above.
				Intent moreintent = new Intent(Intent.ACTION_VIEW);
				moreintent.setData(Uri.parse(appUrlArray[0]));
				try {
					startActivityForResult(moreintent, 5);
				} catch (ActivityNotFoundException ex) {
				}

			}
		});
		// Same behaviour as the first slot, reading index 1.
		two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appUrlArray[1] == null) {
					return;
				}
				Intent moreintent = new Intent(Intent.ACTION_VIEW);
				moreintent.setData(Uri.parse(appUrlArray[1]));
				try {
					startActivityForResult(moreintent, 5);
				} catch (ActivityNotFoundException ex) {
				}
			}
		});
		// Same behaviour, reading index 2.
		three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appUrlArray[2] == null) {
					return;
				}
				Intent moreintent = new Intent(Intent.ACTION_VIEW);
				moreintent.setData(Uri.parse(appUrlArray[2]));
				try {
					startActivityForResult(moreintent, 5);
				} catch (ActivityNotFoundException ex) {
				}
			}
		});
		// Same behaviour, reading index 3.
		four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appUrlArray[3] == null) {
					return;
				}
				Intent moreintent = new Intent(Intent.ACTION_VIEW);
				moreintent.setData(Uri.parse(appUrlArray[3]));
				try {
					startActivityForResult(moreintent, 5);
				} catch (ActivityNotFoundException ex) {
				}
			}
		});
		// Same behaviour, reading index 4.
		five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appUrlArray[4] == null) {
					return;
				}
				Intent moreintent = new Intent(Intent.ACTION_VIEW);
				moreintent.setData(Uri.parse(appUrlArray[4]));
				try {
					startActivityForResult(moreintent, 5);
				} catch (ActivityNotFoundException ex) {
				}
			}
		});
		// Last slot, reading index 5, which is filled only when six promotions with images load.
		six.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appUrlArray[5] == null) {
					return;
				}
				Intent moreintent = new Intent(Intent.ACTION_VIEW);
				moreintent.setData(Uri.parse(appUrlArray[5]));
				try {
					startActivityForResult(moreintent, 5);
				} catch (ActivityNotFoundException ex) {
				}
			}
		});
	}
}
