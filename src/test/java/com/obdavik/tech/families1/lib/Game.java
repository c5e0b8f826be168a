package com.obdavik.tech.families1.lib;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * What the tests share: a fresh start of the app, as after a new process.
 */
class Game {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Clears the app's singletons, which outlive a test in the same JVM.
	 */
	static void reset() {
		clear("com.obdavik.tech.utils.CApplicationController", "m_instance");
		clear("com.obdavik.tech.general.utils.LanguageService", "s_instance");
		clear("com.obdavik.tech.general.utils.ApplicationUtils", "s_instance");
		clear("com.obdavik.tech.general.utils.ApplicationUtils", "s_music");
		clear("com.obdavik.tech.monetization.AdsMediator", "s_instance");
		clear("com.obdavik.tech.billing.BillingDataSource", "s_instance");
	}

	private static void clear(String className, String fieldName) {
		try {
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
