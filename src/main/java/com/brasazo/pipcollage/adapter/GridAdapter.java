/*
 * Backs a GridView with a fixed array of drawable resource ids, building one square ImageView per
 * cell and reusing recycled ones.
 */
package com.brasazo.pipcollage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Shows one drawable per grid cell, in the order of the given ids.
 */
public class GridAdapter extends BaseAdapter {

	private final int[] drawableIds;
	private final Context context;

	public GridAdapter(int[] drawableIds, Context context) {
		this.drawableIds = drawableIds;
		this.context = context;
	}

	@Override
	public int getCount() {
		return drawableIds.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the resource id itself, boxed as an Integer.
		return drawableIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Converts 72 density-independent pixels to pixels, giving 144 at a density of 2.
			// Layout params and scale type are set only when a view is created, since recycled
			// views already carry them.
			int size = (int) (72 * context.getResources().getDisplayMetrics().density);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageResource(drawableIds[position]);
		return imageView;
	}
}
