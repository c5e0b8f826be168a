/*
 * Tests how LanguageService picks a flag and language-specific resources. Each test sets the JVM
 * default locale, passes the service's class and its s_instance field name to Game.clear, and then
 * asks instance() for a service built under that locale. tearDown puts back the locale saved when
 * the test object was made.
 */
package com.obdavik.tech.general.utils;

import static com.obdavik.tech.families1.lib.Game.app;
import static com.obdavik.tech.families1.lib.Game.clear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdavik.tech.families1.lib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageServiceTest {

	/**
	 * Order matters: the tests expect index 0 for flag_en_gb and index 5 for flag_fr.
	 */
	private static final Integer[] FLAGS = { R.drawable.flag_en_gb, R.drawable.flag_en, R.drawable.flag_de,
			R.drawable.flag_es, R.drawable.flag_ru, R.drawable.flag_fr, R.drawable.flag_it, R.drawable.flag_tr,
			R.drawable.flag_pt, R.drawable.flag_ar, R.drawable.flag_nl, R.drawable.flag_pl };
	/**
	 * JUnit builds a new test object for each test, so this holds the locale as it was before that
	 * test changed it.
	 */
	private final Locale m_locale = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(m_locale);
	}

	private static LanguageService start(Locale device) {
		Locale.setDefault(device);
		clear("com.obdavik.tech.general.utils.LanguageService", "s_instance");
		return LanguageService.instance(app(), FLAGS);
	}

	@Test
	public void beforeAnyChoiceTheDevicesLanguageIsTakenWhereItHasAFlag() {
		assertEquals(Integer.valueOf(R.drawable.flag_de), start(Locale.GERMANY).getCurrentLanguageFlagIcon());
		assertEquals(Integer.valueOf(R.drawable.flag_en), start(Locale.US).getCurrentLanguageFlagIcon());
		assertEquals(Integer.valueOf(R.drawable.flag_en_gb), start(Locale.UK).getCurrentLanguageFlagIcon());
		LanguageService japanese = start(Locale.JAPAN);
		// Japanese has no flag in FLAGS, so the service lands on index 0, flag_en_gb, which counts
		// as English.
		assertEquals(0, japanese.getCurrentflagIndex());
		assertTrue(japanese.isEnglish());
	}

	@Test
	public void theChosenFlagOutlastsTheDevicesLanguage() {
		start(Locale.GERMANY).setCurrentflag(R.drawable.flag_fr);
		// A freshly built service under the same German locale still reports French, so the choice
		// is kept beyond the cached instance.
		LanguageService restarted = start(Locale.GERMANY);
		assertTrue(restarted.isFrench());
		assertEquals(5, restarted.getCurrentflagIndex());
	}

	@Test
	public void resourcesFallBackToTheDefaultWhereTheLanguageHasNone() {
		LanguageService german = start(Locale.GERMANY);
		// German gets the _de drawable for title_bg but the plain one for play_button, while a UK
		// locale gets the plain title_bg.
		assertEquals(R.drawable.title_bg_de, german.image("title_bg"));
		assertEquals(R.drawable.play_button, german.image("play_button"));
		assertEquals(Integer.valueOf(R.raw.triangle), german.audio("triangle"));
		assertEquals(R.drawable.title_bg, start(Locale.UK).image("title_bg"));
	}
}
