package com.obdavik.tech.general.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayService {

	private DisplayMetrics m_metrics;

	public DisplayService(Context context) {
		m_metrics = context.getResources().getDisplayMetrics();
	}

	public int getWidth() {
		return m_metrics.widthPixels;
	}

	public int getHeight() {
		return m_metrics.heightPixels;
	}

	/**
	 * The standard margin is 5% of the display width, 38 px on a 768 px display.
	 */
	public int getRegularSideMargin() {
		return getWidth() * 5 / 100;
	}
}
