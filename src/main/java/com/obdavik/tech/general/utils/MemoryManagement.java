package com.obdavik.tech.general.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class MemoryManagement {

	/**
	 * Drops the drawable callbacks of the whole tree and empties its groups, so that a page can be
	 * rebuilt in the same layout. An adapter view keeps its children, which its adapter owns.
	 */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i));
			if (!(view instanceof AdapterView))
				group.removeAllViews();
		}
	}

	public static void removeView(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null)
			parent.removeView(view);
	}
}
