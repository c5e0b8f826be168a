/*
 * Hands out sequential view ids starting at 1; reset restarts the count, so ids can repeat after
 * it.
 */
package com.obdavik.tech.utils;

import android.util.Log;

public class CViewIdManager {
	
	private int m_currentId;
	
	public CViewIdManager(){
		reset();
	}

	public void reset() {
		m_currentId = 1;
	}
	public int getNewId() {
		int newId = m_currentId++;
		Log.i("CViewIdManager", "ids-check newId=" + newId);
		return newId;
	}

}
