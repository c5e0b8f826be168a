package com.obdavik.tech.general.utils;

/**
 * Told when a full-page ad opens and closes; callers move on from onClose.
 */
public interface FullPageAdListener {
	public void onOpen();
	public void onClose();
}
