/*
 * Shows a section's gifts in a full-screen dialog and, unless the page is view-only, first records
 * one more won gift. The won count is read from and written to preferences under the section name,
 * capped at the gift count. That count decides which gifts are drawn with the lit prefix. The
 * dialog inflates a layout resource and finds the page in it by id. It then adds a centred pop-up
 * holding the example image, a four-column gift grid, and either three bottom buttons or a close
 * icon, all sized from the display width.
 */
package com.obdavik.tech.gifts;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.families1.lib.R;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.ViewService;

/**
 * The gifts of a section on a full-screen pop-up. Each page shown after a question wins the
 * section's next gift, kept in preferences under the section's name; once all are won they all
 * stay lit. A view-only page wins nothing and only closes.
 */
public class SurprisePage {

	private static final String PREFERENCES = "surprise_page";

	private String m_sectionName;
	private Activity m_activity;
	private LanguageService m_languageService;
	private int m_layoutId;
	private int m_layoutRes;
	private SurprisePageData m_data;
	private OnClickListener m_nextListener;
	private OnClickListener m_replayListener;
	private OnClickListener m_homeListener;

	public SurprisePage(String sectionName, Activity activity, LanguageService languageService,
			int layoutId, int layoutRes, SurprisePageData data,
			OnClickListener nextListener, OnClickListener replayListener, OnClickListener homeListener) {
		m_sectionName = sectionName;
		m_activity = activity;
		m_languageService = languageService;
		m_layoutId = layoutId;
		m_layoutRes = layoutRes;
		m_data = data;
		m_nextListener = nextListener;
		m_replayListener = replayListener;
		m_homeListener = homeListener;
	}

	public void Show() {
		SharedPreferences preferences = m_activity.getSharedPreferences(PREFERENCES, 0);
		// A missing key gives 0, meaning nothing has been won yet in this section.
		int wonGifts = preferences.getInt(m_sectionName, 0);
		if (!m_data.m_viewOnly) {
			// With 8 gifts, a saved 3 becomes 4 and a saved 8 stays 8. The count is saved before
			// drawing, so the new gift shows lit at once.
			wonGifts = Math.min(wonGifts + 1, m_data.m_count);
			preferences.edit().putInt(m_sectionName, wonGifts).commit();
		}

		final Dialog dialog = new Dialog(m_activity, R.style.NoTitleDialog);
		ViewService.SetFullPage(dialog);
		dialog.setContentView(m_layoutRes);
		// The layout resource must hold a view with this id, and that view must be a
		// RelativeLayout because it is cast to one.
		RelativeLayout page = (RelativeLayout) dialog.findViewById(m_layoutId);
		page.setBackgroundResource(m_data.m_background);

		DisplayService displayService = new DisplayService(m_activity);
		// The pop-up is 90% of the screen width, 691 px on a 768 px display, and its height keeps
		// the pop-up image's proportion.
		int popUpWidth = displayService.getWidth() * 9 / 10;
		int popUpHeight = ImageService.getScalledHeight(m_activity, m_data.m_popUp, popUpWidth);
		RelativeLayout popUp = new RelativeLayout(m_activity);
		popUp.setBackgroundResource(m_data.m_popUp);
		RelativeLayout.LayoutParams popUpParams = new RelativeLayout.LayoutParams(popUpWidth, popUpHeight);
		popUpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		page.addView(popUp, popUpParams);

		// The example image at the top, a grid of four gifts a row below it and the buttons at the
		// bottom.
		int margin = popUpHeight / 20;
		// The example image is 60% of the pop-up width, centred, one margin below the top.
		ImageView example = ImageService.addImageWithWidthToLayout(m_data.m_example, popUpWidth * 6 / 10, popUp,
				0, margin, 0, 0, RelativeLayout.CENTER_HORIZONTAL, null);
		int columns = 4;
		// Each gift is a sixth of the pop-up wide, and the gap between gifts is a quarter of that.
		// A 691 px pop-up gives gift 115, gap 28, and a left offset of (691 - 460 - 84) / 2 = 73
		// that centres the four columns.
		int giftWidth = popUpWidth / 6;
		int gap = giftWidth / 4;
		int left = (popUpWidth - columns * giftWidth - (columns - 1) * gap) / 2;
		// The layout height of the example was set from its scaled image height, so the grid
		// starts one margin below that image.
		int top = margin * 2 + example.getLayoutParams().height;
		for (int gift = 1; gift <= m_data.m_count; gift++) {
			// Gifts up to wonGifts are lit: with wonGifts 3, gifts 1 to 3 use the on prefix and
			// gift 4 onward the off prefix.
			String prefix = gift <= wonGifts ? m_data.m_onPrefix : m_data.m_offPrefix;
			int column = (gift - 1) % columns;
			int row = (gift - 1) / columns;
			ImageService.addImageWithWidthToLayout(m_languageService.image(prefix + gift), giftWidth, popUp,
					left + column * (giftWidth + gap), top + row * (giftWidth + gap), 0, 0, -1, null);
		}

		// The view-only page calls none of the three listeners. Both the close icon and a tap
		// anywhere on the page only dismiss the dialog.
		if (m_data.m_viewOnly) {
			OnClickListener close = new OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
				}
			};
			// The close icon is 75/768 of the screen width, 75 px on a 768 px display, and sits at
			// the page's top right.
			ImageService.addImageWithWidthToLayout(R.drawable.close, displayService.getWidth() * 75 / 768, page,
					0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_RIGHT, null).setOnClickListener(close);
			page.setOnClickListener(close);
		} else {
			int buttonWidth = popUpWidth / 5;
			// Three buttons, each a fifth of the pop-up wide, are separated by four equal gaps. A
			// 691 px pop-up gives width 138, gap (691 - 414) / 4 = 69, and left edges at 69, 276
			// and 483.
			int buttonGap = (popUpWidth - 3 * buttonWidth) / 4;
			addButton(dialog, popUp, m_data.m_home, m_homeListener, buttonGap, buttonWidth, margin);
			addButton(dialog, popUp, m_data.m_replay, m_replayListener, buttonGap * 2 + buttonWidth, buttonWidth, margin);
			addButton(dialog, popUp, m_data.m_next, m_nextListener, buttonGap * 3 + buttonWidth * 2, buttonWidth, margin);
		}
		dialog.show();
	}

	/**
	 * The button closes the page and then runs its listener.
	 */
	private void addButton(final Dialog dialog, RelativeLayout popUp, int image, final OnClickListener listener,
			int left, int width, int bottom) {
		// The bottom margin lifts each button one margin above the pop-up's bottom edge.
		ImageService.addImageWithWidthToLayout(image, width, popUp, left, 0, 0, bottom,
				RelativeLayout.ALIGN_PARENT_BOTTOM, null).setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						dialog.dismiss();
						listener.onClick(view);
					}
				});
	}
}
