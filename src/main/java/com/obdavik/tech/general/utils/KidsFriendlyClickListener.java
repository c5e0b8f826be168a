package com.obdavik.tech.general.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.concurrent.Callable;

/**
 * Runs its action on a click, and ignores a click that comes less than s_minInterval ms after the
 * last one it acted on, such as the second tap of a child's double tap.
 */
public class KidsFriendlyClickListener implements View.OnClickListener {

	private static final long s_minInterval = 500;
	private Callable<Void> m_action;
	private long m_lastClickTime = -s_minInterval;

	public KidsFriendlyClickListener(Callable<Void> action) {
		m_action = action;
	}

	@Override
	public void onClick(View view) {
		long now = SystemClock.uptimeMillis();
		if (now - m_lastClickTime < s_minInterval)
			return;
		m_lastClickTime = now;
		try {
			m_action.call();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
