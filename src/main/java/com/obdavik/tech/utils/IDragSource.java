package com.obdavik.tech.utils;

import android.view.View;

/**
 * Something that can be dragged by the drag controller.
 */
public interface IDragSource {
	boolean allowDrag();
	int getThumbIdResource();
	void onDropCompleted(View target, boolean success);
	int getDropId();
}
