package com.obdavik.tech.general.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.obdavik.tech.families1.lib.R;

/**
 * Tells the app's variant from its package name, and keeps the music setting and the one looping
 * background music player behind it.
 */
public class ApplicationUtils {

	private static final String PREFERENCES = "application_utils";
	private static final String MUSIC_ON = "music_on";
	private static ApplicationUtils s_instance = null;
	private static MediaPlayer s_music = null;
	private static Context s_context;

	public static ApplicationUtils instance(Context context) {
		if (s_instance == null)
			s_instance = new ApplicationUtils(context.getApplicationContext());
		return s_instance;
	}

	private ApplicationUtils(Context context) {
		s_context = context;
	}

	/**
	 * The paid variants' packages end in ".full_new", or ".full" in the other store.
	 */
	public boolean isProVersion() {
		String packageName = s_context.getPackageName();
		return packageName.endsWith(".full_new") || packageName.endsWith(".full");
	}

	public boolean isAdsApk() {
		return s_context.getPackageName().endsWith(".ads");
	}

	/**
	 * No package of this app is an all-in-one bundle.
	 */
	public boolean isAllInOneVersion() {
		return false;
	}

	public static boolean isMusicOn() {
		return s_context.getSharedPreferences(PREFERENCES, 0).getBoolean(MUSIC_ON, true);
	}

	/**
	 * Turns the setting on; restart starts the music afresh, else what plays goes on.
	 */
	public static void turnMusicOn(boolean restart) {
		s_context.getSharedPreferences(PREFERENCES, 0).edit().putBoolean(MUSIC_ON, true).commit();
		if (restart)
			stopMusic();
		if (s_music == null) {
			s_music = MediaPlayer.create(s_context, R.raw.background_music);
			if (s_music == null)
				return;
			s_music.setLooping(true);
		}
		if (!s_music.isPlaying())
			s_music.start();
	}

	public static void turnMusicOff() {
		s_context.getSharedPreferences(PREFERENCES, 0).edit().putBoolean(MUSIC_ON, false).commit();
		stopMusic();
	}

	public static void pauseMusic() {
		if (s_music != null && s_music.isPlaying())
			s_music.pause();
	}

	public static void stopMusic() {
		if (s_music != null) {
			s_music.stop();
			s_music.release();
			s_music = null;
		}
	}
}
