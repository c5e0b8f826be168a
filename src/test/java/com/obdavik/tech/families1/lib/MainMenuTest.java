/*
 * Checks the main menu as people meet it. launch() starts the app from its launcher as a new
 * process, while menu() builds the menu activity directly in the same process. Tests find buttons
 * and pop-ups by drawable, tap them, then read the dialog shown, the intents the activity started,
 * the recorded sound players and the analytics log. reset() in setUp sets the install time to now
 * and clears the recorded players, so the rate dialog's timing starts fresh.
 */
package com.obdavik.tech.families1.lib;

import static com.obdavik.tech.families1.lib.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import com.obdavik.tech.billing.BillingDataSource;
import com.obdavik.tech.utils.CApplicationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Before
	public void setUp() {
		reset();
	}

	private static boolean rateDialogShows() {
		// Other dialogs, such as the apps page, also count as shown, so this checks for the rate
		// pop-up image inside the latest dialog.
		return dialog() != null && find(screen(dialog()), R.drawable.rate_pop_up) != null;
	}

	@Test
	public void menuShowsItsButtonsAndTheRateDialogOnceFromTheFourthLaunch() {
		// Each launch is a new process through the splash; the rate dialog stays hidden for the
		// first three.
		for (int launch = 1; launch <= 3; launch++) {
			View menu = screen(launch());
			assertNotNull(find(menu, R.drawable.cover_bg));
			for (int button : new int[] { R.drawable.title_bg, R.drawable.age_bg, R.drawable.play_button, R.drawable.settings,
					R.drawable.full_version, R.drawable.flag_en, R.drawable.share_btn, R.drawable.rate_us_btn })
				assertNotNull(find(menu, button));
			assertFalse(rateDialogShows());
		}
		launch();
		// The fourth launch brings the rate dialog up.
		assertTrue(rateDialogShows());
		dialog().dismiss();
		launch();
		// Once shown and dismissed, the rate dialog is not shown at the next launch.
		assertFalse(rateDialogShows());
	}

	@Test
	public void errorShowsOnTheMenuAndNotOnTheFinishedSplash() {
		CFamilies activity = launch();
		((CApplicationController) get(activity, "m_applicationController")).complain("no store");
		// The dialog's context wraps the menu activity, not the splash.
		assertSame(activity, ((ContextWrapper) dialog().getContext()).getBaseContext());
	}

	@Test
	public void rateDialogIsDueTwoDaysAfterInstalling() {
		// Moving the install time two days back makes the rate dialog due on the very first
		// launch.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).firstInstallTime =
				System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
		launch();
		assertTrue(rateDialogShows());
	}

	@Test
	public void chosenLanguageIsShownAndKept() {
		View menu = screen(menu());
		tap(find(menu, R.drawable.flag_en));
		View popUp = screen(dialog());
		// All twelve language flags must appear in the pop-up.
		int[] flags = { R.drawable.flag_en_gb, R.drawable.flag_en, R.drawable.flag_de, R.drawable.flag_es, R.drawable.flag_ru,
				R.drawable.flag_fr, R.drawable.flag_it, R.drawable.flag_tr, R.drawable.flag_pt, R.drawable.flag_ar,
				R.drawable.flag_nl, R.drawable.flag_pl };
		for (int flag : flags)
			assertNotNull(find(popUp, flag));
		// The current flag comes first, in the highlighted cell.
		assertTrue(find(popUp, R.drawable.choose_flag) == find(popUp, R.drawable.flag_en).getParent());

		// Choosing German closes the pop-up and changes both the flag and the title art on the
		// menu.
		tap(find(popUp, R.drawable.flag_de));
		assertNull(dialog());
		assertNotNull(find(menu, R.drawable.flag_de));
		assertNotNull(find(menu, R.drawable.title_bg_de));
		assertNull(find(menu, R.drawable.title_bg));

		// A new process still shows German, so the choice is saved and read again at start.
		menu = screen(launch());
		assertNotNull(find(menu, R.drawable.flag_de));
		assertNotNull(find(menu, R.drawable.title_bg_de));
	}

	@Test
	public void settingsSwitchesFlipAndTheAppObeysThem() {
		CFamilies activity = menu();
		View screen = screen(activity);
		assertTrue(musicPlaying());
		tap(find(screen, R.drawable.settings));
		assertNotNull(find(screen, R.drawable.settings_title));
		// Music and sound start on and the timer starts off.
		assertEquals(2, findAll(screen, R.drawable.button_on).size());
		assertEquals(1, findAll(screen, R.drawable.button_off).size());

		for (int line : new int[] { R.drawable.music, R.drawable.sound, R.drawable.timer })
			tap((View) find(screen, line).getParent());
		assertEquals(1, findAll(screen, R.drawable.button_on).size());
		assertEquals(2, findAll(screen, R.drawable.button_off).size());
		// Turning music off stops the playing music at once.
		assertFalse(musicPlaying());

		int soundsBefore = played().size();
		// The back tap would play a click if sound were on, so an unchanged player count shows
		// sound is off.
		tap(find(screen, R.drawable.fd_back));
		assertNotNull(find(screen, R.drawable.play_button));
		assertEquals("no click sound while sound is off", soundsBefore, played().size());

		activity.finish();
		// A new menu in the same process still reads music as off.
		menu();
		assertFalse(musicPlaying());
	}

	@Test
	public void buyingFailsWithoutAStoreAndTheAppStaysFree() {
		View screen = screen(menu());
		// The purchase is started by a long press on the full-version button.
		find(screen, R.drawable.full_version).performLongClick();
		assertTrue(purchaseFailed());
		// After a new launch the full-version button is still there, so the failed buy gave
		// nothing.
		assertNotNull(find(screen(launch()), R.drawable.full_version));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void paidVersionShowsRateInPlaceOfFullVersionAndNoPopUpAds() {
		// The first menu makes the billing instance that is looked up on the next line.
		menu();
		((Set<String>) get(BillingDataSource.getInstance(app(), null, null, null), "m_purchases")).add("full_families_1");
		// A second menu is built so the buttons are chosen again with the purchase present.
		View screen = screen(menu());
		assertNotNull(find(screen, R.drawable.rate_us));
		assertNull(find(screen, R.drawable.full_version));
		tap(find(screen, R.drawable.play_button));
		tap(find(screen, R.drawable.fd_back));
		// Going to the sections page and back brings up no dialog in the paid version.
		assertNull(dialog());
	}

	@Test
	public void shareDialogsMoreButtonSharesTheStoreLink() {
		CFamilies activity = menu();
		tap(find(screen(activity), R.drawable.share_btn));
		Dialog share = dialog();
		assertNotNull(find(screen(share), R.drawable.share_pop_up));
		tap(find(screen(share), R.drawable.share_more));
		// The more button starts a chooser, which Robolectric records as the next started
		// activity.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent sits inside the chooser's EXTRA_INTENT, and its text must be the store
		// link exactly.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://play.google.com/store/apps/details?id=obdavik.tech.families1&feature=search_result",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void ratePressShowsTheHintAndLongPressOpensTheStorePage() {
		CFamilies activity = menu();
		View screen = screen(activity);
		// A short press only shows the press-and-hold hint.
		find(screen, R.drawable.rate_us_btn).performClick();
		assertNotNull(find(screen, R.drawable.press_and_hold_2));
		// The hint is gone within 1.5 s.
		idle(1500);
		assertNull(find(screen, R.drawable.press_and_hold_2));

		// A long press opens the rate pop-up, and its button closes it and opens the app's page in
		// the store.
		find(screen, R.drawable.rate_us_btn).performLongClick();
		tap(find(screen(dialog()), R.drawable.rate_it));
		assertNull(dialog());
		assertEquals("market://details?id=obdavik.tech.families1",
				shadowOf(activity).getNextStartedActivity().getData().toString());
	}

	@Test
	public void backOpensTheAppsPageTwicePerStartThenLeaves() {
		for (int start = 0; start < 2; start++) {
			// Both a same-process menu and a fresh launch are checked, so the count of apps pages
			// is reset at each start.
			CFamilies activity = start == 0 ? menu() : launch();
			for (int back = 0; back < 2; back++) {
				activity.onBackPressed();
				assertNotNull(dialog());
				dialog().dismiss();
				assertFalse(activity.isFinishing());
			}
			// After two apps pages this start, back no longer shows one and the activity finishes.
			activity.onBackPressed();
			assertNull(dialog());
			assertTrue(activity.isFinishing());
		}
	}
}
