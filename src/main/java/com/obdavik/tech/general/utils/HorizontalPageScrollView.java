package com.obdavik.tech.general.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Scrolls in steps of one page. A drag released between pages settles on the nearest one and
 * tells the listener which.
 */
public class HorizontalPageScrollView extends HorizontalScrollView {

	private IPageScrollListener m_listener;
	private int m_pages;
	private int m_pageWidth;

	public HorizontalPageScrollView(Context context, IPageScrollListener listener, int pages, int pageWidth) {
		super(context);
		m_listener = listener;
		m_pages = pages;
		m_pageWidth = pageWidth;
	}

	/**
	 * Pages are counted from 1. The scroll waits for the layout, which gives the range to scroll
	 * in.
	 */
	public void scrollToPage(final int page) {
		post(new Runnable() {
			public void run() {
				smoothScrollTo((page - 1) * m_pageWidth, 0);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int page = Math.round((float) getScrollX() / m_pageWidth) + 1;
			page = Math.max(1, Math.min(m_pages, page));
			smoothScrollTo((page - 1) * m_pageWidth, 0);
			m_listener.startScrollToPage(page);
		}
		return handled;
	}
}
