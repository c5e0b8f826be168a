/*
 * Stand-in for the maker's cross-promotion pages, which cannot be had here. Load opens a plain
 * dialog in place of the maker's apps page; ShowPopUpAd shows one app's image, which opens the
 * app's store page when tapped. Both close with their close button.
 */
package com.obdavik.tech.adsutils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ObdavikAppAddsPage {

	private static final String KIDS_GARDEN = "obdavik.tech.shadow";

	private Context m_context;

	public ObdavikAppAddsPage(Context context, boolean showPaidApps) {
		m_context = context;
	}

	/**
	 * layoutRes names the page's layout in the maker's library; the stand-in builds its own.
	 */
	public void Load(int layoutRes, Context context) {
		TextView title = new TextView(context);
		title.setText("More apps");
		show(context, title);
	}

	public void ShowPopUpAd(int layoutRes, final AppAd ad) {
		ImageView image = new ImageView(m_context);
		image.setImageResource(ad.m_imageId);
		final Dialog dialog = show(m_context, image);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad.m_packageName)));
				dialog.dismiss();
			}
		});
	}

	public String GetKdgAd() {
		return KIDS_GARDEN;
	}

	private Dialog show(Context context, View content) {
		final Dialog dialog = new Dialog(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button close = new Button(context);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		layout.addView(close);
		layout.addView(content);
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}
}
