package com.obdavik.tech.general.utils;

public interface IPageScrollListener {
	/**
	 * Pages are counted from 1.
	 */
	public void startScrollToPage(int page);
}
