/*
 * Static helpers that add ImageViews with resource backgrounds to layouts and size them from the
 * drawables' own proportions. Sizes come from a drawable's intrinsic width and height, with an
 * animation list measured by its first frame. A view of a chosen width therefore gets the height
 * that keeps the image's aspect ratio. The OnBackground methods scale an image by the same factor
 * that stretches a background image across the screen.
 */
package com.obdavik.tech.general.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ImageService {

	/**
	 * Adds an image, shown as the view's background, of the given width and the height that keeps
	 * its proportion. A negative rule adds no rule; with an anchor the rule is relative to it.
	 */
	public static ImageView addImageWithWidthToLayout(int id, int width, RelativeLayout layout,
			int left, int top, int right, int bottom, int rule, View anchor) {
		ImageView imageView = new ImageView(layout.getContext());
		imageView.setBackgroundResource(id);
		// The height comes from the drawable's proportion, so the width alone fixes the view's
		// size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
				getScalledHeight(layout.getContext(), id, width));
		params.setMargins(left, top, right, bottom);
		// The test is >= 0 and not > 0 because 0 is itself a valid RelativeLayout verb, LEFT_OF. A
		// negative rule is the way to ask for no rule.
		if (rule >= 0) {
			// An anchored rule refers to the anchor by its id.
			if (anchor != null)
				params.addRule(rule, anchor.getId());
			else
				params.addRule(rule);
		}
		layout.addView(imageView, params);
		return imageView;
	}

	public static ImageView addImageToLayout(int id, int width, int height, int left, int top,
			int right, int bottom, LinearLayout layout) {
		ImageView imageView = new ImageView(layout.getContext());
		imageView.setBackgroundResource(id);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.setMargins(left, top, right, bottom);
		layout.addView(imageView, params);
		return imageView;
	}

	/**
	 * An animation list measures by its first frame.
	 */
	private static Drawable getDrawable(Context context, int id) {
		Drawable drawable = context.getResources().getDrawable(id);
		if (drawable instanceof AnimationDrawable)
			drawable = ((AnimationDrawable) drawable).getFrame(0);
		return drawable;
	}

	public static int getScalledHeight(Context context, int id, int width) {
		Drawable drawable = getDrawable(context, id);
		// Multiplying before dividing keeps integer precision: width 300 of a 400 by 200 image
		// gives 300 * 200 / 400 = 150.
		return width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
	}

	public static int getScalledWidth(Context context, int id, int height) {
		Drawable drawable = getDrawable(context, id);
		// The inverse of getScalledHeight: height 150 of a 400 by 200 image gives 150 * 400 / 200
		// = 300.
		return height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
	}

	/**
	 * The image's width once its background is stretched across screenWidth.
	 */
	public static int getImageWidthOnBackground(Context context, int id, int backgroundId, int screenWidth) {
		// The image keeps its share of the background's width: a 100 px image on a 1000 px
		// background with an 800 px screen gives 100 * 800 / 1000 = 80.
		return getDrawable(context, id).getIntrinsicWidth() * screenWidth
				/ getDrawable(context, backgroundId).getIntrinsicWidth();
	}

	public static int getImageHeightOnBackground(Context context, int id, int backgroundId, int screenHeight) {
		return getDrawable(context, id).getIntrinsicHeight() * screenHeight
				/ getDrawable(context, backgroundId).getIntrinsicHeight();
	}

	public static void setBackground(View view, int id) {
		view.setBackgroundResource(id);
	}

	public static void setImage(ImageView imageView, int id) {
		imageView.setImageResource(id);
	}

	public static int getImageThumbId(Context context, String name) {
		// getIdentifier gives 0 when the package has no drawable of that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
