package com.obdavik.tech.utils;

import android.graphics.Rect;

/**
 * A view that a dragged source can be dropped on. x and y are relative to the target's corner.
 */
public interface IDropTarget {
	boolean acceptDrop(IDragSource source, int x, int y, int xOffset, int yOffset, CDragView dragView, Object dragInfo);
	void onDrop(IDragSource source, int x, int y, int xOffset, int yOffset, CDragView dragView, Object dragInfo);
	void onDragEnter(IDragSource source, int x, int y, int xOffset, int yOffset, CDragView dragView, Object dragInfo);
	void onDragOver(IDragSource source, int x, int y, int xOffset, int yOffset, CDragView dragView, Object dragInfo);
	void onDragExit(IDragSource source, int x, int y, int xOffset, int yOffset, CDragView dragView, Object dragInfo);

	// The View methods the controller uses to find the target under the finger.
	void getHitRect(Rect outRect);
	void getLocationOnScreen(int[] location);
	int getLeft();
	int getTop();
}
