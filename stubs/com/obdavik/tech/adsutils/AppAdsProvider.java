/*
 * Stand-in for the maker's cross-promotion library: it keeps the apps to promote, each with its
 * weight, the size of their icons and the store badge shown on them.
 */
package com.obdavik.tech.adsutils;

import android.content.Context;
import android.util.Pair;

import java.util.List;

public class AppAdsProvider {

	List<Pair<AppAd, Integer>> m_ads;
	int m_width;
	int m_height;
	int m_playBadgeId;
	boolean m_fullVersion;

	public AppAdsProvider(List<Pair<AppAd, Integer>> ads, int width, int height, int playBadgeId,
			Context context, boolean fullVersion) {
		m_ads = ads;
		m_width = width;
		m_height = height;
		m_playBadgeId = playBadgeId;
		m_fullVersion = fullVersion;
	}

	public void setPlayBadge(int playBadgeId) {
		m_playBadgeId = playBadgeId;
	}
}
