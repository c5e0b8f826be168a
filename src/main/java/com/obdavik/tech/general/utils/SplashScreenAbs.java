/*
 * Abstract splash activity whose subclasses give the orientation, the delay and the step that
 * follows. onCreate hides the title and status bar and shows the cover. It also fetches the ad
 * mediator for subclasses to use. Then it posts OnLoadComplete on a Handler of the creating
 * thread.
 */
package com.obdavik.tech.general.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obdavik.tech.families1.lib.R;
import com.obdavik.tech.monetization.AdsMediator;

/**
 * A full-screen splash showing the cover. OnLoadComplete is called once GetLoadingDelay()
 * milliseconds have passed.
 */
public abstract class SplashScreenAbs extends Activity {

	protected AdsMediator m_adsMediator;

	public abstract void OnLoadComplete();

	public abstract int GetOrientation();

	public abstract int GetLoadingDelay();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(GetOrientation());

		View cover = new View(this);
		cover.setBackgroundResource(R.drawable.cover_bg);
		setContentView(cover);

		m_adsMediator = AdsMediator.getInstance(this);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				OnLoadComplete();
			}
		}, GetLoadingDelay());
	}
}
