/*
 * Stand-in for the remote configuration service, which cannot be reached here: no remote values
 * arrive, so every key has its default, 0.
 */
package com.obdavik.tech.general.utils;

import android.content.Context;

public class RemoteConfig {

	private static RemoteConfig s_instance = null;

	public static RemoteConfig getInstance(Context context) {
		if (s_instance == null)
			s_instance = new RemoteConfig();
		return s_instance;
	}

	public long getConfigLongVarValue(String key) {
		return 0;
	}
}
