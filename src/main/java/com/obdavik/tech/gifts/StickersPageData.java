package com.obdavik.tech.gifts;

/**
 * The board's images, and its stickers: prefix + N for N from 1 to count. With choice false a
 * sticker was won and one is to be picked; with choice true the board is only shown.
 */
public class StickersPageData {
	int m_background;
	int m_back;
	String m_prefix;
	int m_count;
	boolean m_choice;

	/**
	 * The fifth argument is true in every call and changes nothing here.
	 */
	public StickersPageData(int background, int back, String prefix, int count, boolean reserved, boolean choice) {
		m_background = background;
		m_back = back;
		m_prefix = prefix;
		m_count = count;
		m_choice = choice;
	}
}
