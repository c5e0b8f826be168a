/*
 * Stand-in for the maker's cross-promotion library: one app to promote. An app that is not
 * installed on the device sorts before an installed one.
 */
package com.obdavik.tech.adsutils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppAd implements Comparable<AppAd> {

	String m_id;
	int m_imageId;
	String m_packageName;
	boolean m_installed;

	public AppAd(String id, int imageId, String packageName, Context context) {
		m_id = id;
		m_imageId = imageId;
		m_packageName = packageName;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			m_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			m_installed = false;
		}
	}

	@Override
	public int compareTo(AppAd other) {
		return Boolean.compare(m_installed, other.m_installed);
	}
}
