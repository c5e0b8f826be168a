/*
 * Stand-in for the one member of the Google Mobile Ads SDK that the game calls, which is not served
 * here: the smart banner's height on this screen.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	/**
	 * 32 dp on a screen at most 400 dp high, 50 dp up to 720 dp, 90 dp above, in pixels.
	 */
	public int getHeightInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float screenDp = metrics.heightPixels / metrics.density;
		int bannerDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
		return (int) (bannerDp * metrics.density + 0.5f);
	}
}
