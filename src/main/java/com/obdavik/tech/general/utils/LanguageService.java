package com.obdavik.tech.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app's language is one of its flags. A flag's code is its resource name after "flag_", such
 * as "de" or "en_gb", and a resource named name_code stands for name in that language.
 */
public class LanguageService {

	private static final String PREFERENCES = "language_service";
	private static final String CURRENT_FLAG = "current_flag";
	private static LanguageService s_instance = null;

	private Context m_context;
	private Integer[] m_flags;
	private int m_currentFlagIndex;

	public static LanguageService instance(Context context, Integer[] flags) {
		if (s_instance == null)
			s_instance = new LanguageService(context.getApplicationContext(), flags);
		return s_instance;
	}

	/**
	 * The flag chosen last, else the device's language where it has a flag, else the first flag.
	 */
	private LanguageService(Context context, Integer[] flags) {
		m_context = context;
		m_flags = flags;
		String chosen = context.getSharedPreferences(PREFERENCES, 0).getString(CURRENT_FLAG, null);
		Locale locale = Locale.getDefault();
		String device = locale.getLanguage().equals("en") && !locale.getCountry().equals("US")
				? "en_gb" : locale.getLanguage();
		for (int i = flags.length - 1; i >= 0; i--) {
			String name = m_context.getResources().getResourceEntryName(flags[i]);
			if (name.equals(chosen) || (chosen == null && name.equals("flag_" + device)))
				m_currentFlagIndex = i;
		}
	}

	private String code() {
		return m_context.getResources().getResourceEntryName(m_flags[m_currentFlagIndex]).substring("flag_".length());
	}

	public Integer[] getFlags() {
		return m_flags.clone();
	}

	public int getCurrentflagIndex() {
		return m_currentFlagIndex;
	}

	public Integer getCurrentLanguageFlagIcon() {
		return m_flags[m_currentFlagIndex];
	}

	public void setCurrentflag(Integer flagId) {
		m_currentFlagIndex = java.util.Arrays.asList(m_flags).indexOf(flagId);
		SharedPreferences.Editor editor = m_context.getSharedPreferences(PREFERENCES, 0).edit();
		editor.putString(CURRENT_FLAG, m_context.getResources().getResourceEntryName(flagId));
		editor.commit();
	}

	public boolean isEnglish() { return code().startsWith("en"); }

	public boolean isUsaEnglish() { return code().equals("en"); }

	public boolean isGerman() { return code().equals("de"); }

	public boolean isSpanish() { return code().equals("es"); }

	public boolean isRussian() { return code().equals("ru"); }

	public boolean isFrench() { return code().equals("fr"); }

	public boolean isItalian() { return code().equals("it"); }

	public boolean isTurkish() { return code().equals("tr"); }

	public boolean isPortuguese() { return code().equals("pt"); }

	public boolean isArabic() { return code().equals("ar"); }

	public boolean isDutch() { return code().equals("nl"); }

	public boolean isPolish() { return code().equals("pl"); }

	public int image(String name) {
		return resource(name, "drawable");
	}

	public Integer audio(String name) {
		return resource(name, "raw");
	}

	/**
	 * The resource named name_code where the current language has one, else the one named name.
	 */
	private int resource(String name, String type) {
		String packageName = m_context.getPackageName();
		int id = m_context.getResources().getIdentifier(name + "_" + code(), type, packageName);
		return id != 0 ? id : m_context.getResources().getIdentifier(name, type, packageName);
	}
}
