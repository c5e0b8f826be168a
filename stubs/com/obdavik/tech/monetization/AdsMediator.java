/*
 * Stand-in for the maker's ad mediation library, which cannot be had here. No ad network is
 * reachable, so no ad is ever shown: a full-page ad request tells its listener onOpen() and then
 * onClose() at once, so that the app moves on as it would after an ad. Banners and native ads show
 * nothing.
 */
package com.obdavik.tech.monetization;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.FullPageAdListener;

public class AdsMediator {

	private static AdsMediator s_instance = null;

	public static AdsMediator getInstance(Context context) {
		if (s_instance == null)
			s_instance = new AdsMediator();
		return s_instance;
	}

	public void disableAds() {
	}

	public void loadFullPageAd(FullPageAdListener listener) {
		if (listener != null) {
			listener.onOpen();
			listener.onClose();
		}
	}

	/**
	 * percent is the chance that an ad is asked for; with no network the result is the same.
	 */
	public void randomlyLoadFullPageAd(FullPageAdListener listener, int percent) {
		loadFullPageAd(listener);
	}

	public void createBanner(RelativeLayout layout, boolean top) {
	}

	public void createAdaptiveBanner(RelativeLayout layout, boolean top, int height) {
	}

	public void loadNativeAds(ViewGroup adView) {
	}
}
