/*
 * Checks four social apps by package name and builds plain-text ACTION_SEND intents aimed at each
 * one. An app counts as installed when the package manager returns info for its package, and as
 * absent when it throws NameNotFoundException. GetAvailableShareTools counts how many of the four
 * are installed, from 0 to 4.
 */
package com.obdavik.tech.general.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Finds the social apps installed on the device and builds the intents that share a link with
 * each.
 */
public class ShareService {

	private static final String FB = "com.facebook.katana";
	private static final String VK = "com.vkontakte.android";
	private static final String TWITTER = "com.twitter.android";
	private static final String WHATSAPP = "com.whatsapp";

	private Context m_context;

	public ShareService(Context context) {
		m_context = context;
	}

	private boolean isInstalled(String packageName) {
		try {
			// Flags 0 asks for no extra details, because only whether the package exists matters
			// here.
			m_context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean IsFBInstalled() { return isInstalled(FB); }

	public boolean IsVKInstalled() { return isInstalled(VK); }

	public boolean IsTwitterInstalled() { return isInstalled(TWITTER); }

	public boolean IsWhatsappInstalled() { return isInstalled(WHATSAPP); }

	public int GetAvailableShareTools() {
		int tools = 0;
		for (String packageName : new String[] { FB, VK, TWITTER, WHATSAPP })
			if (isInstalled(packageName))
				tools++;
		return tools;
	}

	private Intent getIntent(String packageName, String link) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, link);
		// setPackage sends the intent to that app alone. If the app is missing, no activity
		// matches and starting the intent throws, so callers check the matching Is*Installed
		// method first.
		intent.setPackage(packageName);
		return intent;
	}

	public Intent GetFBIntent(String link) { return getIntent(FB, link); }

	public Intent GetVKIntent(String link) { return getIntent(VK, link); }

	public Intent GetTwitterIntent(String link) { return getIntent(TWITTER, link); }

	public Intent GetWhatsappIntent(String link) { return getIntent(WHATSAPP, link); }
}
