/*
 * Clips its children to a mask drawable. The drawable is drawn once per layout size into a cached
 * bitmap. dispatchDraw paints the children into an offscreen layer and then draws that bitmap over
 * them in DST_IN mode. Changing the mask drops the cache, and getMaskBitmap rebuilds it on the
 * next draw or query.
 */
package com.brasazo.pipcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children show only where the mask drawable is opaque. The mask is stretched
 * to the layout's own size.
 */
public class MaskFrameLayout extends FrameLayout {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Drawable mDrawableMask;
	private Bitmap maskBitmap;

	public MaskFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// DST_IN keeps what the children drew, scaled by the mask's alpha, and leaves out the
		// mask's own colours.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	/**
	 * Replaces the mask. The layout keeps no reference to the previous one, so callers may recycle
	 * its bitmap.
	 */
	public void setmDrawableMask(Drawable drawableMask) {
		mDrawableMask = drawableMask;
		if (maskBitmap != null) {
			// Recycling here makes any bitmap returned earlier by getMaskBitmap unusable.
			maskBitmap.recycle();
			maskBitmap = null;
		}
		invalidate();
	}

	/**
	 * The mask drawn at this layout's size, so a child's view coordinates index its pixels. Null
	 * before a mask is set or before layout.
	 */
	public Bitmap getMaskBitmap() {
		if (mDrawableMask == null || getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		// Rebuilt whenever the layout's size changes, since the mask's pixels must line up one to
		// one with view coordinates.
		if (maskBitmap == null || maskBitmap.getWidth() != getWidth()
				|| maskBitmap.getHeight() != getHeight()) {
			if (maskBitmap != null) {
				maskBitmap.recycle();
			}
			maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			mDrawableMask.setBounds(0, 0, getWidth(), getHeight());
			mDrawableMask.draw(new Canvas(maskBitmap));
		}
		return maskBitmap;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		Bitmap mask = getMaskBitmap();
		if (mask == null) {
			super.dispatchDraw(canvas);
			return;
		}
		// The layer keeps DST_IN to the children; drawn straight onto the canvas, the mask would
		// also erase what the parent painted beneath them.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.dispatchDraw(canvas);
		canvas.drawBitmap(mask, 0, 0, maskPaint);
		canvas.restoreToCount(layer);
	}
}
