/*
 * Callback pair that reports success or failure, each carrying any number of result values.
 */
package com.obdavik.tech.general.utils;

public interface ActionResult {
	public void onSuccess(Object... result);
	public void onFail(Object... result);
}
