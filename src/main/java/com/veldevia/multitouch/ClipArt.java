/*
 * Builds a sticker view from an inflated layout and drives it with three touch listeners and a
 * click listener. Dragging changes the view's X and Y translation. The rotate handle sets the
 * view's rotation from the finger's angle around the view's centre. The sacle handle resizes only
 * the image's layout params, keeping the aspect ratio. lastX and lastY carry the last raw screen
 * position between events of the image and sacle listeners.
 */
package com.veldevia.multitouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A sticker on the collage: a drag on the image moves it, the rotate handle turns it about its
 * centre, the sacle handle resizes the image, and del removes it from its parent. disableAll()
 * hides the border and handles until the image is touched again.
 */
public class ClipArt extends RelativeLayout {

	private ImageView image, del, rotate, sacle;
	/**
	 * Raw screen coordinates, refreshed on every event the image and sacle listeners get,
	 * including ACTION_DOWN, so the first move is measured from where the finger went down.
	 */
	private float lastX, lastY;
	/**
	 * Finger angle and view rotation in degrees, captured on the rotate handle's ACTION_DOWN.
	 */
	private float startAngle, startRotation;

	public ClipArt(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.clipart, this, true);
		image = (ImageView) findViewById(R.id.image);
		del = (ImageView) findViewById(R.id.del);
		rotate = (ImageView) findViewById(R.id.rotate);
		sacle = (ImageView) findViewById(R.id.sacle);
		setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows bitmap at its own size, at most half the screen width when the screen size is known
	 * (non-zero).
	 */
	public ClipArt(Context context, Bitmap bitmap, int screenWidth, int screenHeight) {
		this(context);
		image.setImageBitmap(bitmap);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (screenWidth > 0 && width > screenWidth / 2) {
			// Height is scaled before width changes, and multiplied before dividing to keep
			// precision. An 800x600 bitmap on a 480 px screen gets width 240 and height 600 * 240
			// / 800 = 180.
			height = height * (screenWidth / 2) / width;
			width = screenWidth / 2;
		}
		setImageSize(width, height);

		image.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					enableAll();
				} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
					// Raw coordinates are used because the view moves under the finger, which
					// would shift view-local coordinates.
					setX(getX() + event.getRawX() - lastX);
					setY(getY() + event.getRawY() - lastY);
				}
				lastX = event.getRawX();
				lastY = event.getRawY();
				return true;
			}
		});
		rotate.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float angle = angleFromCentre(event);
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					startAngle = angle;
					startRotation = getRotation();
				} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
					// The new rotation is the start rotation plus the angle the finger has swept
					// around the centre since it went down.
					setRotation(startRotation + angle - startAngle);
				}
				return true;
			}
		});
		sacle.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
					ViewGroup.LayoutParams params = image.getLayoutParams();
					// Height follows width through the current ratio, so 200x100 with a finger
					// moving 40 px right becomes 240x120. Width never drops below the handle's own
					// width.
					float ratio = (float) params.height / params.width;
					int newWidth = Math.max(sacle.getWidth(),
							params.width + (int) (event.getRawX() - lastX));
					setImageSize(newWidth, Math.max(1, (int) (newWidth * ratio)));
				}
				lastX = event.getRawX();
				lastY = event.getRawY();
				return true;
			}
		});
		del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) getParent()).removeView(ClipArt.this);
			}
		});
	}

	/** Hides the border and the del, rotate and sacle handles. */
	public void disableAll() {
		image.setBackgroundResource(0);
		del.setVisibility(View.INVISIBLE);
		rotate.setVisibility(View.INVISIBLE);
		sacle.setVisibility(View.INVISIBLE);
	}

	private void enableAll() {
		image.setBackgroundResource(R.drawable.border);
		del.setVisibility(View.VISIBLE);
		rotate.setVisibility(View.VISIBLE);
		sacle.setVisibility(View.VISIBLE);
	}

	private void setImageSize(int width, int height) {
		ViewGroup.LayoutParams params = image.getLayoutParams();
		params.width = width;
		params.height = height;
		image.setLayoutParams(params);
	}

	/** The angle in degrees of the touch point seen from this view's centre on screen. */
	private float angleFromCentre(MotionEvent event) {
		int[] location = new int[2];
		((View) getParent()).getLocationOnScreen(location);
		float centreX = location[0] + getX() + getWidth() / 2f;
		float centreY = location[1] + getY() + getHeight() / 2f;
		return (float) Math.toDegrees(Math.atan2(event.getRawY() - centreY,
				event.getRawX() - centreX));
	}
}
