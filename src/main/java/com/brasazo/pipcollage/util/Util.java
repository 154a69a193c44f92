/*
 * Shows a short toast that tells the user the editing gestures for a collage photo.
 */
package com.brasazo.pipcollage.util;

import android.app.Activity;
import android.widget.Toast;

public class Util {

	/** The hint shown once a collage is ready to edit. */
	public void customToast(Activity activity) {
		Toast.makeText(activity, "Drag a photo to move it, pinch to zoom and rotate",
				Toast.LENGTH_SHORT).show();
	}
}
