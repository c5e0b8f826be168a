/*
 * Stand-in for the maker's cross-promotion services, which cannot be had here. The game builds it
 * and calls nothing on it.
 */
package com.obdavik.tech.adsutils;

import android.content.Context;

public class ObdavikAdsServices {

	public ObdavikAdsServices(Context context) {
	}
}
