package com.obdavik.tech.families1.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * What the tests share: a fresh start of the app, as after a new process, and a child's view of
 * the screen: what it shows, taps on it, and what it played.
 */
public class Game {

	/**
	 * Every sound player the app made, in order. The app makes one for each sound it plays.
	 */
	public static List<MediaPlayer> s_players = new ArrayList<MediaPlayer>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A new process: the app's singletons go, its saved settings stay. Sounds are 250 ms long, the
	 * music an hour.
	 */
	public static void restart() {
		clear("com.obdavik.tech.utils.CApplicationController", "m_instance");
		clear("com.obdavik.tech.general.utils.LanguageService", "s_instance");
		clear("com.obdavik.tech.general.utils.ApplicationUtils", "s_instance");
		clear("com.obdavik.tech.general.utils.ApplicationUtils", "s_music");
		clear("com.obdavik.tech.monetization.AdsMediator", "s_instance");
		clear("com.obdavik.tech.billing.BillingDataSource", "s_instance");
		DataSource music = DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.background_music);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(music) ? 3600000 : 250, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> s_players.add(player));
	}

	/**
	 * A fresh install: installed just now, nothing saved, nothing played.
	 */
	public static void reset() {
		restart();
		s_players.clear();
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).firstInstallTime =
				System.currentTimeMillis();
	}

	public static void clear(String className, String fieldName) {
		set(null, className, fieldName, null);
	}

	public static void set(Object object, String className, String fieldName, Object value) {
		try {
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(object, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static Object get(Object object, String fieldName) {
		try {
			Field field = object.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static CFamilies menu() {
		return Robolectric.buildActivity(CFamilies.class).setup().get();
	}

	/**
	 * The app started from its launcher, as a new process: the splash, then the main menu.
	 */
	public static CFamilies launch() {
		restart();
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		CSplashScreen splash = Robolectric.buildActivity(CSplashScreen.class, launcher).setup().get();
		idle(5000);
		return Robolectric.buildActivity(CFamilies.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * A tap, then the time a child takes before the next one.
	 */
	public static void tap(View view) {
		view.performClick();
		idle(600);
	}

	public static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	public static View screen(Dialog dialog) {
		return dialog.getWindow().getDecorView();
	}

	/**
	 * The first shown view whose background or image is the drawable, or null.
	 */
	public static View find(View root, int drawableId) {
		return find(root, view -> shows(view, drawableId));
	}

	public static View find(View root, Predicate<View> test) {
		List<View> views = findAll(root, test);
		return views.isEmpty() ? null : views.get(0);
	}

	public static List<View> findAll(View root, int drawableId) {
		return findAll(root, view -> shows(view, drawableId));
	}

	/**
	 * The shown views that pass the test, parents before their children.
	 */
	public static List<View> findAll(View root, Predicate<View> test) {
		List<View> views = new ArrayList<View>();
		collect(root, test, views);
		return views;
	}

	private static void collect(View view, Predicate<View> test, List<View> views) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (test.test(view))
			views.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), test, views);
	}

	private static boolean shows(Drawable drawable, Drawable.ConstantState state) {
		return drawable != null && drawable.getConstantState() == state;
	}

	public static boolean shows(View view, int drawableId) {
		Drawable.ConstantState state = app().getResources().getDrawable(drawableId).getConstantState();
		return shows(view.getBackground(), state)
				|| (view instanceof ImageView && shows(((ImageView) view).getDrawable(), state));
	}

	/**
	 * The raw resources played since the last reset, in order.
	 */
	public static List<Integer> played() {
		List<Integer> sounds = new ArrayList<Integer>();
		for (MediaPlayer player : s_players)
			sounds.add(((ShadowMediaPlayer) Shadow.extract(player)).getSourceResId());
		return sounds;
	}

	public static boolean purchaseFailed() {
		return ShadowLog.getLogsForTag("AnalyticsLogger").stream().anyMatch(log -> log.msg.equals("IAP-Failure"));
	}

	public static boolean musicPlaying() {
		for (MediaPlayer player : s_players) {
			ShadowMediaPlayer shadow = Shadow.extract(player);
			if (shadow.getSourceResId() == R.raw.background_music && shadow.getState() == ShadowMediaPlayer.State.STARTED)
				return true;
		}
		return false;
	}
}
