/*
 * Checks the start path under Robolectric: the launcher intent opens the splash screen, which
 * later starts the families menu and finishes itself, and the menu then builds its main layout.
 */
package com.obdavik.tech.families1.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashThenMainMenu() {
		Game.reset();
		Intent launch = Game.app().getPackageManager().getLaunchIntentForPackage(Game.app().getPackageName());
		ActivityController<CSplashScreen> splash = Robolectric.buildActivity(CSplashScreen.class, launch).setup();

		// Moves the paused main looper's clock on by 5 seconds so delayed work from the splash
		// runs; the next started activity is only recorded if the splash hands over within that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(CFamilies.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		CFamilies menu = Robolectric.buildActivity(CFamilies.class, next).setup().get();
		assertTrue(menu.findViewById(R.id.main_layout) != null);
	}
}
