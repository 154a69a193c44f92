// Stand-in for the Facebook Audience Network SDK's NativeAd: a native ad that never loads, so the
// listener is never called and the ad has no content.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd() {
	}

	public void unregisterView() {
	}

	public void registerViewForInteraction(View view) {
	}

	public void setOnTouchListener(View.OnTouchListener listener) {
	}

	public String getAdCallToAction() {
		return null;
	}

	public String getAdTitle() {
		return null;
	}

	public String getAdBody() {
		return null;
	}

	public Image getAdIcon() {
		return null;
	}

	public Image getAdCoverImage() {
		return null;
	}

	/**
	 * Leaves imageView untouched, while the SDK fetches the image into it.
	 */
	public static void downloadAndDisplayImage(Image image, ImageView imageView) {
	}

	public static class Image {

		public int getWidth() {
			return 0;
		}

		public int getHeight() {
			return 0;
		}
	}
}
