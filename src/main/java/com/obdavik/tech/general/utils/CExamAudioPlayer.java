/*
 * Plays short sounds through a new MediaPlayer for each call, but only while a sound switch kept
 * in shared preferences is on. A named sound goes through the language service, which turns the
 * name into a raw resource id, and then to playRawAudioFile, which creates, starts and later
 * releases the player. The context and the switch are static, so isSoundOn and the turn methods
 * work only after at least one instance has been constructed.
 */
package com.obdavik.tech.general.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Plays the game's sounds while the sound setting is on. Each sound is looked up by name in the
 * current language, so a language may have its own recording.
 */
public class CExamAudioPlayer {

	private static final String PREFERENCES = "exam_audio_player";
	private static final String SOUND_ON = "sound_on";
	/**
	 * Static and overwritten by each constructor, so every static call uses the application
	 * context of the most recently built instance.
	 */
	private static Context s_context;
	private LanguageService m_languageService;

	public CExamAudioPlayer(Context context, LanguageService languageService) {
		s_context = context.getApplicationContext();
		m_languageService = languageService;
	}

	public static boolean isSoundOn() {
		return s_context.getSharedPreferences(PREFERENCES, 0).getBoolean(SOUND_ON, true);
	}

	public static void turnSoundOn() {
		s_context.getSharedPreferences(PREFERENCES, 0).edit().putBoolean(SOUND_ON, true).commit();
	}

	public static void turnSoundOff() {
		s_context.getSharedPreferences(PREFERENCES, 0).edit().putBoolean(SOUND_ON, false).commit();
	}

	/**
	 * Returns the player, which releases itself when the sound ends, or null when nothing plays.
	 */
	public MediaPlayer playRawAudioFile(Integer id) {
		return playRawAudioFile(id, null);
	}

	private MediaPlayer playRawAudioFile(Integer id, final Runnable onEnd) {
		// An id of 0 is what the language lookup gives when no resource of that name exists, so a
		// missing sound plays nothing instead of failing.
		if (!isSoundOn() || id == null || id == 0)
			return null;
		MediaPlayer player = MediaPlayer.create(s_context, id);
		// create gives null when the resource cannot be prepared, and then nothing plays.
		if (player == null)
			return null;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The player is released on completion, so a player this method returned must not
				// be used after its sound ends.
				mp.release();
				if (onEnd != null)
					onEnd.run();
			}
		});
		player.start();
		return player;
	}

	/**
	 * Plays the sounds one after another, gapMillis apart.
	 */
	public void playRawAudioFiles(final Integer[] ids, final long gapMillis) {
		// Each step plays the first id, waits for it to end plus gapMillis, then recurses on the
		// rest: {a, b, c} plays a, waits, then plays {b, c}. If a sound does not play, onEnd never
		// runs and the rest of the chain is not played.
		if (ids.length == 0)
			return;
		final Integer[] rest = java.util.Arrays.copyOfRange(ids, 1, ids.length);
		playRawAudioFile(ids[0], new Runnable() {
			public void run() {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						playRawAudioFiles(rest, gapMillis);
					}
				}, gapMillis);
			}
		});
	}

	/**
	 * Looks up the current language's version of the sound, falling back to the plain name.
	 */
	private MediaPlayer play(String name) {
		return playRawAudioFile(m_languageService.audio(name));
	}

	public void playSimpleClickSound() { play("click"); }

	public void playClickExit() { play("click_exit"); }

	public void playClickSectionIcon() { play("click_section"); }

	public void playClickQuestionIcon() { play("click_question"); }

	public void playBeep() { play("beep"); }

	public void playApplause() { play("applause"); }

	public void playCorrectAnswer() { play("correct_answer"); }

	public void playCorrectDrop() { play("correct_drop"); }

	/**
	 * This is the only named sound that hands its player back to the caller.
	 */
	public MediaPlayer playIncorrectPeeb() { return play("incorrect_peep"); }

	public void playTimeOutAlarm() { play("time_out_alarm"); }

	public void playFirstQuestionStart() { play("first_question_start"); }
}
