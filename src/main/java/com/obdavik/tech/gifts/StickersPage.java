/*
 * Builds a full-screen dialog holding a RelativeLayout board, with every image placed by absolute
 * margins. The back image sits at the top left, a fifth of the screen width wide. The stickers
 * fill four columns below it, and each is looked up by name for the current language. Both the
 * back tap and a sticker tap end in close, which dismisses the dialog before calling the finish
 * listener.
 */
package com.obdavik.tech.gifts;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.obdavik.tech.families1.lib.R;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.ViewService;

/**
 * A board of stickers with a back button. When a sticker was won, a tap on one keeps it in
 * preferences. Leaving the board, by back or by keeping a sticker, calls the finish listener.
 */
public class StickersPage {

	private static final String PREFERENCES = "stickers_page";

	private Activity m_activity;
	private StickersPageData m_data;
	private OnActivityFinishListener m_finishListener;
	private LanguageService m_languageService;

	public StickersPage(Activity activity, StickersPageData data, OnActivityFinishListener finishListener,
			LanguageService languageService) {
		m_activity = activity;
		m_data = data;
		m_finishListener = finishListener;
		m_languageService = languageService;
	}

	public void Show() {
		final Dialog dialog = new Dialog(m_activity, R.style.NoTitleDialog);
		ViewService.SetFullPage(dialog);
		RelativeLayout board = new RelativeLayout(m_activity);
		board.setBackgroundResource(m_data.m_background);
		DisplayService displayService = new DisplayService(m_activity);
		int width = displayService.getWidth();
		int margin = displayService.getRegularSideMargin();

		// Rule -1 adds no layout rule, so the position comes only from the margins.
		ImageService.addImageWithWidthToLayout(m_data.m_back, width / 5, board, margin, margin, 0, 0, -1, null)
				.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						close(dialog);
					}
				});

		int columns = 4;
		// Four columns share the width with five margins. With width 768 and margin 38, (768 -
		// 190) / 4 = 144 px per sticker.
		int stickerWidth = (width - margin * (columns + 1)) / columns;
		// The first row starts below the back image: two margins plus width / 5, which is 76 + 153
		// = 229 on a 768 px screen.
		int top = margin * 2 + width / 5;
		for (int sticker = 1; sticker <= m_data.m_count; sticker++) {
			final String name = m_data.m_prefix + sticker;
			// Sticker 5 lands in column 0, row 1, one step of 144 + 38 = 182 px below the first
			// row.
			int column = (sticker - 1) % columns;
			int row = (sticker - 1) / columns;
			View view = ImageService.addImageWithWidthToLayout(m_languageService.image(name), stickerWidth, board,
					margin + column * (stickerWidth + margin), top + row * (stickerWidth + margin), 0, 0, -1, null);
			// With choice true the board is only shown, and stickers get no listener.
			if (!m_data.m_choice)
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// The key is the sticker's own name, prefix plus its number, so picking a
						// sticker again only rewrites the same key. commit writes to disk before
						// the page closes.
						m_activity.getSharedPreferences(PREFERENCES, 0).edit().putBoolean(name, true).commit();
						close(dialog);
					}
				});
		}
		dialog.setContentView(board);
		dialog.show();
	}

	private void close(Dialog dialog) {
		// The dialog is dismissed before the listener finishes the activity, so the dialog window
		// does not outlive its activity.
		dialog.dismiss();
		m_finishListener.finishActivity();
	}
}
