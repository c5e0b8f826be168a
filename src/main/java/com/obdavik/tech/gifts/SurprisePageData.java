package com.obdavik.tech.gifts;

/**
 * The images of the surprise page, and the gifts: onPrefix + N is gift N lit, offPrefix + N its
 * shadow, for N from 1 to count. viewOnly shows the gifts without winning one.
 */
public class SurprisePageData {
	int m_background;
	int m_popUp;
	int m_example;
	int m_next;
	int m_replay;
	int m_home;
	String m_onPrefix;
	String m_offPrefix;
	int m_count;
	boolean m_viewOnly;

	/**
	 * The tenth argument is true in every call and changes nothing here.
	 */
	public SurprisePageData(int background, int popUp, int example, int next, int replay, int home,
			String onPrefix, String offPrefix, int count, boolean reserved, boolean viewOnly) {
		m_background = background;
		m_popUp = popUp;
		m_example = example;
		m_next = next;
		m_replay = replay;
		m_home = home;
		m_onPrefix = onPrefix;
		m_offPrefix = offPrefix;
		m_count = count;
		m_viewOnly = viewOnly;
	}
}
