/*
 * Runs a lesson that is split into levels of questions. It builds the horizontally scrolling
 * levels page, with one grid of question icons per level, and records stars for finished
 * questions. It also paces full-page ads, drives a 12-step countdown clock for each question,
 * plays star and balloon reward dialogs, and shows a purchase popup when a locked icon is tapped.
 * Loading questions, exiting and purchasing are handed to the ILesson passed in, while stars,
 * lesson completion and version flags go through CApplicationController. The static
 * s_currentSectionType must be set before any star is read or written. m_applicationIsActive, set
 * by resumeLesson and cleared by pauseLesson, gates the timer ticks and the reward dialogs.
 */
package com.obdavik.tech.families1.lib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.adsutils.ObdavikAdsServices;
import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.HorizontalPageScrollView;
import com.obdavik.tech.general.utils.IPageScrollListener;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.KidsFriendlyClickListener;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.monetization.AdsMediator;
import com.obdavik.tech.utils.CApplicationController;
import com.obdavik.tech.utils.CApplicationController.SectionType;
import com.obdavik.tech.utils.CApplicationController.TLessonType;
import com.obdavik.tech.utils.CTimeService;
import com.obdavik.tech.utils.CViewAnimationService;
import com.obdavik.tech.utils.CViewIdManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

public class CMultiLevelsLessonData implements IPageScrollListener {

	/**
	 * Ad listener for the levels-page back button: the lesson exits only when the mediator reports
	 * the full-page ad closed, so exiting depends on onClose being called.
	 */
	class LessonExitButtonClickListener implements FullPageAdListener {

		private View m_view;

		public LessonExitButtonClickListener(View view) {
			this.m_view = view;
		}

		@Override
		public void onOpen() {

		}

		@Override
		public void onClose() {
			m_lesson.exit();
		}

	}
	
	
	/**
	 * Ad listener for the in-question back button; once the ad closes it tells the lesson to leave
	 * the question at the level current at that moment.
	 */
	class QuestionExitAdListener implements FullPageAdListener {

		public QuestionExitAdListener() {

		}

		@Override
		public void onOpen() {

		}

		@Override
		public void onClose() {
			m_lesson.handleExitQuestion(m_currentLevel);
		}

	}


	private ObdavikAdsServices m_adsService;
	private AdsMediator m_adsMediator;
	/**
	 * Starts at 2 in the constructor and is overwritten by each loadLevelsPage call; finishLevel
	 * and areAllQuestionsFinished read it.
	 */
	public int m_levelsNum;
	public int m_freeLevelQuestionsNum;
	public int m_levelQuestionsNum;
	public TLessonType m_lessonType;
	/**
	 * Countdown length of one question in seconds; the timer splits it into 12 ticks (30 s gives
	 * 2500 ms per tick).
	 */
	public int m_timeOut;
	public Date m_levelStartTime;
	public RandomService m_randomService;
	/**
	 * Holds -1 from the constructor's startLevel(-1) until a level is started with a real number.
	 */
	public int m_currentLevel;
	/**
	 * Static, so it is shared by every instance; setCurrentSectionType must run before stars are
	 * stored or icons are built.
	 */
	public static SectionType s_currentSectionType;
	public static CViewAnimationService m_animationService = new CViewAnimationService();
	public int m_currentQuestionNumber;

	RelativeLayout m_questionIconsLayout;

	private boolean m_helpIsNeeded;
	private Dialog m_helpDialog;
	private int m_iconWidth;
	private int m_iconHeight;
	private static boolean m_showpPurchase = false;
	/**
	 * With 2, loadFullPageAddIfNeeded requests an ad after the 2nd, 4th, 6th… solved question.
	 */
	private int m_numberOfQuestionsToLoadAdAfter = 2;

	public CExamAudioPlayer m_examAudioPlayer;
	/**
	 * False until resumeLesson runs; while false, timer ticks are skipped, reward dialogs are not
	 * shown, and stars are not removed.
	 */
	public boolean m_applicationIsActive;
	public CApplicationController m_applicationController;
	public CTimeService m_timeServices;
	private ILesson m_lesson;

	/**
	 * Created with the no-argument Handler constructor, so messages are handled on the looper of
	 * the thread that built this object. The timer thread only changes the resource index, and
	 * this handler applies the image, sounds the alarm when the alarm frame comes up, and reports
	 * the timeout on the frame after tmr_12 (tmr_0).
	 */
	public Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (m_currentQuestionTimerImageResource
					.equals(m_timeToStartTimeOutAlarm))
				m_examAudioPlayer.playTimeOutAlarm();

			m_currentQuestionTimerImage
					.setBackgroundResource(m_currentQuestionTimerImageResource);
			if (m_currentQuestionTimerImageResource == R.drawable.tmr_0)
				m_lesson.handleTimeOut();
		}
	};
	private Integer m_currentQuestionTimerImageResource;
	private Integer m_timeToStartTimeOutAlarm;
	public ImageView m_currentQuestionTimerImage;

	private Timer m_currentQuestionTimer = null;

	public CViewIdManager m_idManager = new CViewIdManager();
	public DisplayService m_displayService;
	public LanguageService m_languageService;
	/**
	 * Eight entries, each colour twice; showStarsGift shuffles the array in place and drops one
	 * star per entry.
	 */
	Integer[] m_stars = new Integer[] { R.drawable.star_blue,
			R.drawable.star_gold, R.drawable.star_green, R.drawable.star_pink,
			R.drawable.star_blue, R.drawable.star_gold, R.drawable.star_green,
			R.drawable.star_pink };
	/**
	 * Fifteen entries, each of the five balloon images three times; showBalloonsGift shuffles it
	 * in place and releases one balloon per entry.
	 */
	Integer[] m_balloons = new Integer[] { R.drawable.bal_1, R.drawable.bal_2,
			R.drawable.bal_3, R.drawable.bal_4, R.drawable.bal_5,
			R.drawable.bal_1, R.drawable.bal_2, R.drawable.bal_3,
			R.drawable.bal_4, R.drawable.bal_5, R.drawable.bal_1,
			R.drawable.bal_2, R.drawable.bal_3, R.drawable.bal_4,
			R.drawable.bal_5 };

	/**
	 * Counted by finishQuestion and never reset here; it drives the ad cadence in
	 * loadFullPageAddIfNeeded.
	 */
	private int m_numberOfSolvedQuestions = 0;

	public CMultiLevelsLessonData(ILesson lesson, TLessonType lesson_type) {
		Activity context = lesson.getContext();
		m_applicationController = CApplicationController.instance(context);
		m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
		m_languageService = m_applicationController.m_languageService;
		m_displayService = new DisplayService(context);
		m_lesson = lesson;
		m_currentQuestionNumber = 0;
		m_levelsNum = 2;
		m_levelQuestionsNum = 12;
		m_freeLevelQuestionsNum = 6;
		m_lessonType = lesson_type;
		m_randomService = new RandomService();
		m_timeOut = 30;
		m_adsService = new ObdavikAdsServices(context);

		m_adsMediator = AdsMediator.getInstance(context);
		// Full-version installs have ads switched off before any page is built.
		if (m_applicationController.isFullVersion())
			m_adsMediator.disableAds();

		startLevel(-1);
	}

	public void loadFullPageAddIfNeeded(boolean needed) {
		// Parsed as needed || (count != 0 && count % 2 == 0) with the default step, so a forced
		// request always passes, and otherwise 0 solved questions never triggers an ad. In both
		// cases an ad is only requested in the ads version.
		if (needed || m_numberOfSolvedQuestions != 0
				&& m_numberOfSolvedQuestions
						% m_numberOfQuestionsToLoadAdAfter == 0)
			if (m_applicationController.isAdsVersion())
				m_adsMediator.loadFullPageAd(null);
	}

	/**
	 * Retries loading when an Error (not an Exception) is thrown, waiting 200 ms between attempts.
	 * With 2 retries the question is tried three times, and after the third failure the levels
	 * page for the level is reloaded. The retry count must start non-negative to reach the
	 * fallback.
	 */
	public void safeLoadQuestion(final int level, final int questionNumber,
			int numberOfRetriesTries) {
		try {
			m_lesson.loadQuestion(level, questionNumber);
		} catch (Error e) {
			if (numberOfRetriesTries == 0) {
				m_lesson.loadLevelsPage(level, false);
				return;
			}

			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					safeLoadQuestion(level, questionNumber,
							numberOfRetriesTries - 1);

				}
			}, 200);
		}
	}

	/**
	 * Lays out one level grid and chains it to the right of prevLevel. It needs rows and cols of
	 * at least 2, because the spacing divides by rows-1 and cols-1. Example: width 1000, 4 cols,
	 * height 600, 3 rows gives icons of 237×190, sepWidth (1000-948)/3 = 17 and sepHeight
	 * (600-570)/2 = 15.
	 */
	private RelativeLayout addLevelGrid(int level, RelativeLayout levelsLayout,
			int rows, int cols, int width, int height, int topMargin,
			int bottomMargin, RelativeLayout prevLevel) {
		int sideMargin = m_displayService.getRegularSideMargin();

		int stepWH = width * 95 / 100 / cols;
		int stepHT = height * 95 / 100 / rows;

		// icons are at most 6/5 as high as they are wide
		if (stepHT > stepWH * 6 / 5)
			stepHT = stepWH * 6 / 5;

		m_iconWidth = stepWH;
		m_iconHeight = stepHT;

		// The spacing is whatever is left after the icons, spread over the gaps; sepHeight is then
		// capped to sepWidth so rows are never further apart than columns.
		int sepWidth = (width - m_iconWidth * cols) / (cols - 1);
		int sepHeight = (height - m_iconHeight * rows) / (rows - 1);

		if (sepHeight > sepWidth)
			sepHeight = sepWidth;

		RelativeLayout matrix = new RelativeLayout(m_lesson.getContext());
		// Grid ids are level+20, unique per level, so the next grid can use RIGHT_OF on this id.
		matrix.setId(level + 20);

		CLevelMatrix questionsMatrix = new CLevelMatrix(m_lesson, matrix,
				level, m_applicationController, rows, cols, m_iconWidth,
				m_iconHeight, sepWidth, sepHeight);
		questionsMatrix.addQuestionIcons();

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		rl.width = width;
		rl.height = height;
		// The first level gets a double left margin and later levels a single one, matching the
		// extra side margins counted into the page width in loadLevelsPage.
		rl.setMargins(level == 1 ? sideMargin * 2 : sideMargin, topMargin, 0, bottomMargin);

		if (prevLevel != null)
			rl.addRule(RelativeLayout.RIGHT_OF, prevLevel.getId());

		levelsLayout.addView(matrix, rl);

		return matrix;
	}

	public int getBackLayoutHeight() {
		// Header band height is 10% of the display height.
		return m_displayService.getHeight() * 10 / 100;
	}

	public int getBackHeight() {
		// The back image starts one side margin down, so this height makes it end exactly at the
		// bottom of the header band.
		return getBackLayoutHeight() - getBackSideMargin();
	}

	public int getBackSideMargin() {
		return m_displayService.getRegularSideMargin();
	}

	private ImageView addHeaderBackImage(RelativeLayout backLayout) {
		Context context = backLayout.getContext();
		int backHeight = getBackHeight();
		ImageView backImageView = new ImageView(context);
		backImageView.setImageResource(R.drawable.fd_back);
		int sideMargin = getBackSideMargin();

		// The width is scaled from the drawable so the back arrow keeps its aspect ratio at the
		// chosen height.
		int backWidth = ImageService.getScalledWidth(context, R.drawable.fd_back,
				backHeight);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				backWidth, backHeight);
		params.setMargins(sideMargin, sideMargin, 0, 0);
		backLayout.addView(backImageView, params);
		return backImageView;
	}

	/**
	 * Rebuilds the whole levels page inside levelsLayout: a header with the back button, a
	 * horizontal pager holding one grid per level, a bottom band, the prizes button, the no-ads
	 * sticker and, in the ads version, a banner. A levelsNum of 0 or less returns before anything
	 * is cleared.
	 */
	public void loadLevelsPage(RelativeLayout levelsLayout,
			final Integer backgroundImageResource, int levelsNum, int rows,
			int cols, int startPage, boolean helpIsNeeded, boolean animate) {
		if (levelsNum <= 0)
			return;

		m_helpIsNeeded = helpIsNeeded;
		m_levelsNum = levelsNum;

		int sideMargin = m_displayService.getRegularSideMargin();
		// Drawables of the previous content are unbound before the page is refilled.
		layoutCleanup(levelsLayout);
		levelsLayout.setBackgroundResource(backgroundImageResource);

		Activity context = m_lesson.getContext();

		final int displayWidth = m_displayService.getWidth();
		final int displayHeight = m_displayService.getHeight();

		// Example: display 1280 wide, margin 20, gives grids 1200 wide, page steps of 1220, and
		// for 2 levels a scroll content width of 60 + 2440 = 2500.
		int levelsWidth = displayWidth - 4 * sideMargin;
		int levelPageWidth = levelsWidth + sideMargin;
		int backLayoutHeight = getBackLayoutHeight();

		int bottomHeight = displayHeight * 13 / 100;
		// The grid gets what remains of the height after the 10% header, the 13% bottom band and
		// one top margin.
		int gridHeight = displayHeight - backLayoutHeight - bottomHeight - sideMargin;

		// BACKGROUND PAGE ------------------

		RelativeLayout backLayout = new RelativeLayout(context);

		RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(
				displayWidth, backLayoutHeight);

		// The fixed ids 25, 26 and 27 let the RelativeLayout rules below refer to these views.
		backLayout.setId(25);
		levelsLayout.addView(backLayout, backLayoutParams);

		ImageView backButton = addHeaderBackImage(backLayout);
		// Plays the exit click, fades the button, and 160 ms later asks for a full-page ad;
		// leaving the lesson happens in the listener's onClose.
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				m_examAudioPlayer.playClickExit();
				CViewAnimationService.fade(v, 1, .5f, 80, 1, 0);
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						m_adsMediator
						.loadFullPageAd(new LessonExitButtonClickListener(v));

					}
				}, 160);

			}

		});

		// HORIZONTAL SCROLL VIEW ---------------
		final HorizontalPageScrollView scrollPane = new HorizontalPageScrollView(
				context, this, m_levelsNum, levelPageWidth);
		scrollPane.setId(26);

		scrollPane.setHorizontalScrollBarEnabled(false);

		// The content is 3 side margins wider than the level pages, covering the extra left margin
		// of level 1 and the right padding of the icons layout.
		int pageWidth = sideMargin * 3 + m_levelsNum * levelPageWidth;
		RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(
				pageWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pageParams.addRule(RelativeLayout.BELOW, backLayout.getId());

		RelativeLayout pageLayOut = new RelativeLayout(context);
		scrollPane.addView(pageLayOut,
				new RelativeLayout.LayoutParams(pageWidth,
						RelativeLayout.LayoutParams.WRAP_CONTENT));

		// matrix stuff

		m_questionIconsLayout = new RelativeLayout(m_lesson.getContext());
		RelativeLayout.LayoutParams questions_rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		m_questionIconsLayout.setPadding(0, 0, sideMargin, 0);
		m_questionIconsLayout.setId(27);

		RelativeLayout prevLevelLayout = null;
		for (int i = 1; i <= m_levelsNum; i++) {
			prevLevelLayout = addLevelGrid(i, m_questionIconsLayout, rows,
					cols, levelsWidth, gridHeight, sideMargin, 0, prevLevelLayout);
		}

		pageLayOut.addView(m_questionIconsLayout, questions_rl);

		levelsLayout.addView(scrollPane, pageParams);

		// Page 1 flies in from the right and any other start page from the left; the pager is then
		// scrolled to that page.
		Integer flyin = startPage == 1 ? R.anim.flyin_from_right
				: R.anim.flyin_from_left;
		scrollPane.startAnimation(AnimationUtils.loadAnimation(
				m_lesson.getContext(), flyin));
		scrollPane.scrollToPage(startPage);

		RelativeLayout downLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams downLayoutParams = new RelativeLayout.LayoutParams(
				displayWidth, bottomHeight);
		downLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		levelsLayout.addView(downLayout, downLayoutParams);
		
		
		// These are added after the scroll pane, so they are drawn above it.
		m_lesson.addPrisesButton(levelsLayout);

		addNoAdsSticker(levelsLayout);
		
		if (m_applicationController.isAdsVersion())
			m_adsMediator.createBanner(levelsLayout, true);
	}

	private void layoutCleanup(View layout) {
		MemoryManagement.unbindDrawables(layout);
	}

	/**
	 * Returns the index of the frame the view's AnimationDrawable is showing, or -1 if none
	 * matches. The background must be an AnimationDrawable, otherwise the cast throws.
	 */
	private int getAnimationFrameNumber(View view) {
		AnimationDrawable ad = (AnimationDrawable) view.getBackground();
		Drawable cu = ad.getCurrent();
		for (int i = 0; i < ad.getNumberOfFrames(); i++)
			if (ad.getFrame(i) == cu)
				return i;

		return -1;
	}

	private void addNoAdsSticker(RelativeLayout levelsLayout) {
		int displayWidth = m_displayService.getWidth();
		if (m_applicationController.isAdsVersion()) {
			// Example: on a 768 px wide screen the sticker is 250*4/10 = 100 px wide; with margin
			// 20 its left offset is 768-120 = 648, so it ends one margin from the right edge.
			int noAdsStickerWidth = displayWidth * 250 / 768 * 4 / 10;
			int rmarg = displayWidth
					- (m_displayService.getRegularSideMargin() + noAdsStickerWidth);

			int id = R.drawable.no_ads_sticker;

			ImageView noAds = ImageService.addImageWithWidthToLayout(id,
					noAdsStickerWidth, levelsLayout, rmarg, 0, 0, 0,
					-1, null);
			noAds.setOnClickListener(new KidsFriendlyClickListener(
					new Callable<Void>() {
						public Void call() {
							m_examAudioPlayer.playSimpleClickSound();
							m_lesson.purchaseFullVersion();
							return null;
						}
					}));
		}
	}

	/**
	 * Only MATCH lessons map to a section view id; every other type gives -1.
	 */
	private Integer getSectionId() {
		if (m_lessonType == TLessonType.MATCH)
			return R.id.match_layout;

		return -1;
	}

	/**
	 * Only MATCH lessons map to a layout; every other type yields -1, and the gift dialogs pass
	 * this value to setContentView.
	 */
	private Integer getSectionLayoutId() {
		if (m_lessonType == TLessonType.MATCH)
			return R.layout.match;

		return -1;
	}

	/**
	 * Resets the question counter and stamps the level start time; it does not touch the timer or
	 * the UI.
	 */
	public void startLevel(int level) {
		m_currentQuestionNumber = 0;
		m_currentLevel = level;
		m_levelStartTime = new Date();

	}

	public int getCurrentLevel() {
		return m_currentLevel;
	}

	public int getCurrentQuestion() {
		return m_currentQuestionNumber;
	}

	public Date getCurrentLevelStartTime() {
		return m_levelStartTime;
	}

	/**
	 * Each call counts toward the ad cadence, even when the same question is finished again.
	 */
	public void finishQuestion(int level, int question, int stars) {
		m_numberOfSolvedQuestions++;
		m_applicationController.setQuestionStars(s_currentSectionType, level,
				question, stars);
	}

	private boolean isLastLevel(int level) {
		return level == m_levelsNum;
	}

	public void playStartSection() {
		m_examAudioPlayer.playFirstQuestionStart();
	}

	/**
	 * On the last level nothing happens here; otherwise the levels page for the next level is
	 * opened.
	 */
	public void finishLevel(int level) {
		if (!isLastLevel(level))
			m_lesson.loadLevelsPage(level + 1, true);
	}

	/**
	 * The level argument is ignored; with 12 questions per level, 12 does not exceed and 13 does.
	 */
	public boolean isQuestionNumberExceedingLevelQuestionsNumber(int level,
			int question) {
		return question > m_levelQuestionsNum;
	}

	/***********************************
	 * TIMER SCHEDULING
	 ************************************/

	private Integer getClockImageToStartTimeOutAlarm() {
		// Picks the clock frame at which the alarm sounds. With 30 s: ceil((30-3)/2.5) =
		// ceil(10.8) = 11, so "tmr_11", which the timer shows at 25 s. An index of 12 is lowered
		// to 11. The name is resolved at runtime, and getIdentifier returns 0 when no such
		// drawable exists.
		int time_in_seconds = m_timeOut;
		int index = (int) Math.ceil((time_in_seconds - 3.0)
				/ (time_in_seconds / 12.0f));

		String id_name = "tmr_"
				+ (index == 12 ? index - 1 : index);
		Context cntx = m_lesson.getContext();
		return cntx.getResources().getIdentifier(id_name, "drawable",
				cntx.getPackageName());

	}

	/**
	 * Advances the clock one frame, tmr_0 through tmr_12; tmr_12 and any unknown value wrap to
	 * tmr_0, which the handler treats as the timeout.
	 */
	private Integer getNextTimerImageResource() {
		if (m_currentQuestionTimerImageResource == R.drawable.tmr_0)
			return R.drawable.tmr_1;
		else if (m_currentQuestionTimerImageResource == R.drawable.tmr_1)
			return R.drawable.tmr_2;
		else if (m_currentQuestionTimerImageResource == R.drawable.tmr_2)
			return R.drawable.tmr_3;
		else if (m_currentQuestionTimerImageResource == R.drawable.tmr_3)
			return R.drawable.tmr_4;
		else if (m_currentQuestionTimerImageResource == R.drawable.tmr_4)
			return R.drawable.tmr_5;
		else if (m_currentQuestionTimerImageResource == R.drawable.tmr_5)
			return R.drawable.tmr_6;
		else if (m_currentQuestionTimerImageResource == R.drawable.tmr_6)
			return R.drawable.tmr_7;
		else if (m_currentQuestionTimerImageResource == R.drawable.tmr_7)
			return R.drawable.tmr_8;
		else if (m_currentQuestionTimerImageResource == R.drawable.tmr_8)
			return R.drawable.tmr_9;
		else if (m_currentQuestionTimerImageResource == R.drawable.tmr_9)
			return R.drawable.tmr_10;
		else if (m_currentQuestionTimerImageResource == R.drawable.tmr_10)
			return R.drawable.tmr_11;
		else if (m_currentQuestionTimerImageResource == R.drawable.tmr_11)
			return R.drawable.tmr_12;

		return R.drawable.tmr_0;
	}

	/**
	 * Does nothing when the question timer is disabled. Otherwise it cancels any running timer and
	 * starts from tmr_0 with the first tick at once. With 30 s the ticks land at 0, 2.5, … 27.5 s
	 * showing tmr_1 to tmr_12, and the 13th tick at 30 s shows tmr_0 and fires handleTimeOut.
	 */
	protected void startTimer() {
		if (!m_applicationController.isQuestionTimerEnabled())
			return;

		endTimer();
		m_currentQuestionTimer = new Timer();
		m_currentQuestionTimerImageResource = R.drawable.tmr_0;

		m_timeToStartTimeOutAlarm = getClockImageToStartTimeOutAlarm();
		m_currentQuestionTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// Paused ticks are skipped without advancing, so time spent inactive does not
				// count down the clock.
				if (!m_applicationIsActive)
					return;

				m_currentQuestionTimerImageResource = getNextTimerImageResource();

				// Only the resource index is set on the timer thread; the views are changed in
				// m_handler.
				m_handler.obtainMessage(1).sendToTarget();
			}
		}, 0, m_timeOut * 1000 / 12);

	}

	/**
	 * Safe to call repeatedly; the null check makes later calls no-ops until startTimer runs
	 * again.
	 */
	public void endTimer() {
		if (m_currentQuestionTimer != null) {
			m_currentQuestionTimer.cancel();
			m_currentQuestionTimer.purge();
			m_currentQuestionTimer = null;
		}
	}

	/***********************************
	 * TIMER SCHEDULING END
	 ************************************/
	public void turnOnLessonMusic() {
		if (m_applicationController.isMusicEnabled()) {
			m_applicationController.turnMusicOn(false);
		}

	}

	public void resumeLesson() {
		turnOnLessonMusic();

		m_applicationIsActive = true;
	}

	public void pauseLesson() {
		m_applicationController.pauseMusic();
		m_applicationIsActive = false;
	}

	/**
	 * Unbinds drawables under the question layout and resets the view id counter so the next
	 * question's ids start fresh.
	 */
	public void clearWindow(View questionLayout) {
		layoutCleanup(questionLayout);
		m_idManager.reset();
	}

	/**
	 * Same header back image as the levels page; after the fade and 160 ms it may show an ad, and
	 * leaving the question is done by QuestionExitAdListener.onClose.
	 */
	public void addExitQuestionButton(RelativeLayout questionLayout) {
		ImageView backButton = addHeaderBackImage(questionLayout);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				CViewAnimationService.fade(v, 1, .5f, 80, 1, 0);
				m_examAudioPlayer.playClickExit();
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						m_adsMediator.randomlyLoadFullPageAd(
								new QuestionExitAdListener(), 100);

					}
				}, 160);

			}

		});
	}

	private void addClickAnimation(RelativeLayout pageLayOut, int version,
			int dpi) {
	}

	@Override
	public void startScrollToPage(int page) {

	}

	/**
	 * Blue, green and pink have their own animations; gold and any other id fall back to the gold
	 * animation.
	 */
	Integer getStarAnimation(Integer starResId) {
		if (starResId == R.drawable.star_blue)
			return R.drawable.star_blue_animation;
		else if (starResId == R.drawable.star_green)
			return R.drawable.star_green_animation;
		else if (starResId == R.drawable.star_pink)
			return R.drawable.star_pink_animation;
		else
			return R.drawable.star_gold_animation;

	}

	/**
	 * Shows a dimmed full-page dialog with the section layout and drops 8 shuffled stars across
	 * it. The first star appears at 200 ms and each later one 600–900 ms after the previous one,
	 * for example rand 5 gives 750 ms. The dialog is dismissed 4 s after the last star appears,
	 * provided the activity is still running and active.
	 */
	public void showStarsGift() {

		Handler soundHandler = new Handler();
		soundHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				m_examAudioPlayer.playApplause();

			}
		}, 700);

		final Activity context = m_lesson.getContext();

		final int displayWidth = m_displayService.getWidth();
		final int displayHeight = m_displayService.getHeight();

		final Dialog giftDialog = new Dialog(context, R.style.NoTitleDialog);
		ViewService.SetFullPage(giftDialog);

		final RelativeLayout levelLayout = new RelativeLayout(context);

		levelLayout.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);

		ViewGroup.LayoutParams properties = new ViewGroup.LayoutParams(
				displayWidth, displayHeight);

		RandomService.shuffle(m_stars);

		long lastPopTime = 200;
		for (int i = 0; i < m_stars.length; i++) {
			// For example, a 1000 px display and rand 9 give a 450 px star; xFinalPos keeps it
			// horizontally inside the screen.
			int sw = displayWidth * RandomService.rand(8, 10) / 20;
			final int xFinalPos = RandomService.rand(0, displayWidth - sw);

			final Integer starResId = m_stars[i];
			final Integer starAnimId = getStarAnimation(starResId);

			if (i != 0)
				lastPopTime += RandomService.rand(4, 6) * 150;

			final int starWidth = sw;

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {

					// The top margin of -starWidth places the star just above the visible area
					// before it falls.
					final ImageView star = ImageService
							.addImageWithWidthToLayout(starResId, starWidth,
									levelLayout, xFinalPos, -starWidth, 0, 0,
									RelativeLayout.ALIGN_PARENT_TOP, null);

					star.setBackgroundResource(starAnimId);

					int animationDuration = 6000;

					// The star falls to 1.5 times the display height over 6 s, which carries it
					// fully off screen.
					int yFinalPos = displayHeight * 15 / 10;

					isSprintStar();

					ObjectAnimator rise = ObjectAnimator.ofFloat(star,
							"translationY", new float[] { 0, yFinalPos });
					rise.setDuration(animationDuration);

					final AnimatorSet starMoveAnimation = new AnimatorSet();
					starMoveAnimation.play(rise);
					starMoveAnimation.start();

					// Tapping plays a sound, starts the star's frame animation and stops the fall,
					// so the star stays where it was tapped.
					star.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							m_examAudioPlayer
									.playRawAudioFile(R.raw.cartoon_sounds_gliss_01);
							((AnimationDrawable) star.getBackground()).start();
							starMoveAnimation.cancel();
						}

					});

					Handler h = new Handler();

					// removing the star once it has fallen off the screen
					h.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (context.isFinishing() || !m_applicationIsActive)
								return;

							MemoryManagement.removeView(star);

						}
					}, 6000 + 1000);

				}
			}, lastPopTime);

		}

		// lastPopTime now holds the delay of the last star, so the dialog closes 4 s after that
		// star appears.
		int totalDurations = (int) (lastPopTime + 4 * 1000);

		giftDialog.setContentView(getSectionLayoutId());
		WindowManager.LayoutParams lp = giftDialog.getWindow().getAttributes();
		lp.dimAmount = 0.4f;

		giftDialog.getWindow().setAttributes(lp);

		giftDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		giftDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		giftDialog.addContentView(levelLayout, properties);

		if (!context.isFinishing() && m_applicationIsActive)
			giftDialog.show();

		soundHandler.postDelayed(new Runnable() {
			public void run() {
				if (!context.isFinishing() && giftDialog.isShowing()
						&& m_applicationIsActive)
					giftDialog.dismiss();
			}
		}, totalDurations);
	}

	protected boolean isSprintStar() {
		return RandomService.rand(1, 100) < 20;
	}

	boolean isSprintballoon() {
		return RandomService.rand(1, 100) < 15;
	}

	/**
	 * Works like showStarsGift but with 15 shuffled balloons rising from the bottom with a lighter
	 * dim. The first balloon appears at 300 ms and each later one 150–600 ms after the previous
	 * one. Tapping a balloon hides it instead of animating it.
	 */
	public void showBalloonsGift() {

		Handler soundHandler = new Handler();
		soundHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				m_examAudioPlayer.playApplause();

			}
		}, 700);
		final Activity context = m_lesson.getContext();

		final int displayWidth = m_displayService.getWidth();
		final int displayHeight = m_displayService.getHeight();

		final Dialog giftDialog = new Dialog(context, R.style.NoTitleDialog);
		ViewService.SetFullPage(giftDialog);

		final RelativeLayout levelLayout = new RelativeLayout(context);

		levelLayout.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);

		ViewGroup.LayoutParams properties = new ViewGroup.LayoutParams(
				displayWidth, displayHeight);

		final ImageView[] balloons = new ImageView[m_balloons.length];

		RandomService.shuffle(m_balloons);

		long lastPopTime = 300;
		for (int i = 0; i < m_balloons.length; i++) {
			// For example, a 700 px display and rand 10 give a 200 px balloon.
			int sw = displayWidth * RandomService.rand(8, 10) / 35;
			final int xFinalPos = RandomService.rand(0, displayWidth - sw);

			final Integer balloonResId = m_balloons[i];

			if (i != 0)
				lastPopTime += RandomService.rand(1, 4) * 150;

			final int balloonWidth = sw;

			Handler handler = new Handler();
			final int balNumber = i;

			handler.postDelayed(new Runnable() {
				public void run() {

					final ImageView balloon = ImageService
							.addImageWithWidthToLayout(balloonResId,
									balloonWidth, levelLayout, xFinalPos, 0, 0,
									0, RelativeLayout.ALIGN_PARENT_BOTTOM, null);

					// Reordering the earlier entries relies on them having been filled first,
					// which the growing post delays arrange.
					balloons[balNumber] = balloon;

					// earlier balloons stay in front of the newer ones
					for (int i = balNumber - 1; i >= 0; i--)
						balloons[i].bringToFront();

					final boolean isSprint = isSprintballoon();

					// The rise starts 20% of the height below the bottom-aligned position and ends
					// 110% of the height above it, leaving the screen.
					int yStartPos = displayHeight * 2 / 10;
					int yFinalPos = -displayHeight * 11 / 10;

					PropertyValuesHolder balloonAppearAnimationX = PropertyValuesHolder
							.ofFloat("scaleX", 0.1f, 1f);
					PropertyValuesHolder balloonAppearAnimationY = PropertyValuesHolder
							.ofFloat("scaleY", 0.1f, 1f);
					ObjectAnimator.ofPropertyValuesHolder(balloon,
							balloonAppearAnimationX, balloonAppearAnimationY)
							.setDuration(isSprint ? 100 : 200).start();

					// Example: rand 90 gives 5400 ms; a sprint balloon with rand 7 then takes
					// 5400*7/10 = 3780 ms and also pops in over 100 ms instead of 200 ms.
					long baseDuration = 6000L * RandomService.rand(80, 100)
							/ 100;

					long animationDuration = isSprint ? baseDuration
							* RandomService.rand(6, 8) / 10 : baseDuration;

					ObjectAnimator rise = ObjectAnimator.ofFloat(balloon,
							"translationY", new float[] { yStartPos, yFinalPos });
					rise.setDuration(animationDuration);

					final AnimatorSet balloonMoveAnimation = new AnimatorSet();
					balloonMoveAnimation.play(rise);
					balloonMoveAnimation.start();

					balloon.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							m_examAudioPlayer
									.playRawAudioFile(R.raw.balloon_pop);

							balloon.setVisibility(View.INVISIBLE);

							balloonMoveAnimation.cancel();
						}

					});

				}
			}, lastPopTime);

		}

		int totalDurations = (int) (lastPopTime + 4 * 1000);

		giftDialog.setContentView(getSectionLayoutId());
		WindowManager.LayoutParams lp = giftDialog.getWindow().getAttributes();
		lp.dimAmount = 0.1f;

		giftDialog.getWindow().setAttributes(lp);

		giftDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		giftDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		giftDialog.addContentView(levelLayout, properties);

		if (!context.isFinishing() && m_applicationIsActive)
			giftDialog.show();

		soundHandler.postDelayed(new Runnable() {
			public void run() {
				if (!context.isFinishing() && giftDialog.isShowing()
						&& m_applicationIsActive)
					giftDialog.dismiss();
			}
		}, totalDurations);
	}

	public static void setCurrentSectionType(SectionType sectionType) {
		s_currentSectionType = sectionType;

	}

	public int image(String fileName) {
		return m_languageService.image(fileName);
	}

	public Integer audio(String fileName) {
		return m_languageService.audio(fileName);
	}

	public boolean isLevelFinished() {
		return m_applicationController.isLessonFinished(s_currentSectionType);
	}
	
	
	/**
	 * Needs stars on every question of every level, with the default 2 × 12 giving 24 lookups; the
	 * first question with 0 stars returns false.
	 */
	public boolean areAllQuestionsFinished() {
		for (int level = 1; level <= m_levelsNum; ++level)
			for (int question = 1; question <= m_levelQuestionsNum; ++question )
				if (m_applicationController.getQuestionStars(s_currentSectionType, level, question) == 0)
					return false;
		
		
		return true;
	}

	/**
	 * Marks the lesson finished and exits at once; the applause and congratulation sound are
	 * posted 500 ms ahead, so they play after exit has been called.
	 */
	public void finishSection() {
		m_applicationController.finishLesson(s_currentSectionType);

		Handler soundHandler = new Handler();
		soundHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				m_examAudioPlayer.playApplause();
				m_examAudioPlayer.playRawAudioFile(m_languageService
						.audio("congrats"));

			}
		}, 500);
		
		m_lesson.exit();
	}

	/**
	 * Only levels 1 and 2 get their own label; any other value, including 0 or negatives, gives
	 * "Collection 3".
	 */
	String levelIdNumberDiffecultyString(int level) {
		if (level == 1)
			return "Collection 1";
		else if (level == 2)
			return "Collection 2";

		return "Collection 3";
	}
	
	/**
	 * Builds the icon grid of one level inside the given layout: rows × columns cells, each
	 * holding the question image, a lock or star overlay and a tap handler that loads the question
	 * or opens the purchase popup.
	 */
	private class CLevelMatrix {
		private int m_rows;
		private int m_columns;
		private ILesson m_lesson;
		private int m_level;
		private CApplicationController m_levelManager;
		private int m_cellWidth;
		private int m_cellHeight;
		private RelativeLayout m_levelGrid;
		private int m_widthSpacing;
		private int m_heightSpacing;

		public CLevelMatrix(ILesson lesson, RelativeLayout layout, int level,
				CApplicationController levelManager, int rows, int columns,
				int cellWidth, int cellHeight, int widthSpacing,
				int heightSpacing) {
			m_rows = rows;
			m_columns = columns;
			m_lesson = lesson;
			m_level = level;
			m_levelManager = levelManager;
			m_cellWidth = cellWidth;
			m_cellHeight = cellHeight;
			m_widthSpacing = widthSpacing;
			m_heightSpacing = heightSpacing;
			m_levelGrid = layout;
		}

		/**
		 * Cell count of the grid, rows times columns.
		 */
		public int getCount() {
			return m_rows * m_columns;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Maps 0–3 stars to their overlay; any other count shows the 0-star overlay.
		 */
		Integer getStarsIcon(int i) {
			switch (i) {
			case 0:
				return R.drawable.locked_0_stars;
			case 1:
				return R.drawable.locked_1_stars;
			case 2:
				return R.drawable.locked_2_stars;

			case 3:
				return R.drawable.locked_3_stars;
			}

			return R.drawable.locked_0_stars;
		}

		/**
		 * Pulses the view around its centre after startTime ms. The interpolator is sin(π·2t) up
		 * to t = 1/3 and sin(π·(t+1)/2) after, which meets at 2/3π and is continuous. It peaks at
		 * 1 when t = 0.25, so the view reaches the full scale a quarter of the way through and is
		 * back to 1 at t = 1.
		 */
		public void pump(final View v, final float scale, final long duration,
				long startTime) {
			final int x = v.getLayoutParams().width;
			final int y = v.getLayoutParams().height;

			Interpolator interpolator = new Interpolator() {
				public float getInterpolation(float t) {
					return (float) Math.sin(Math.PI
							* (t < 0.33333334f ? t * 2 : (t + 1) / 2));
				}
			};

			final ScaleAnimation anim = new ScaleAnimation(1, scale, 1, scale,
					x / 2, y / 2);

			anim.setDuration(duration);
			anim.setInterpolator(interpolator);

			Handler h2 = new Handler();

			h2.postDelayed(new Runnable() {
				public void run() {
					v.startAnimation(anim);

				}
			}, startTime);

		}

		/**
		 * The icon is fitted into the cell minus 10% padding on each side, keeping its aspect
		 * ratio. For example, a 200×240 cell gives a 160×192 box, and an icon that would be 250
		 * high at 160 wide is limited to 192 high and narrowed to match.
		 */
		private View addQuestionIcon(Integer icon, int x, int y, int number,
				boolean locked, int stars) {
			Activity context = m_lesson.getContext();
			final FrameLayout frameLayot = new FrameLayout(context);

			final int p = m_cellWidth / 10;
			final int q = m_cellHeight / 10;

			ImageService.setBackground(frameLayot, R.drawable.bt10);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					m_cellWidth, m_cellHeight);
			frameLayot.setLayoutParams(layoutParams);

			RelativeLayout layout = new RelativeLayout(context);

			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
					m_cellWidth, m_cellHeight);

			ImageView imageView = new ImageView(context);
			ImageService.setImage(imageView, icon);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			int w1 = m_cellWidth - p * 2;
			int h1 = m_cellHeight - q * 2;

			int h2 = ImageService.getScalledHeight(context, icon, w1);

			if (h1 > h2)
				h1 = h2;
			else
				w1 = ImageService.getScalledWidth(context, icon, h1);

			RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(w1, h1);
			imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			layout.addView(imageView, imageViewParams);

			frameLayot.addView(layout, frameParams);

			m_lesson.setIconView(m_level, number, imageView);

			final ImageView onClickView = new ImageView(context);
			// The id encodes the question as number + level*100, for example level 2 question 5
			// gives 205; the tap handler subtracts level*100 to get it back, which holds while
			// numbers stay below 100.
			onClickView.setId(number + m_level * 100);

			ImageService.setImage(onClickView,
					locked ? R.drawable.locked : getStarsIcon(stars));

			frameLayot.addView(
					onClickView,
					new FrameLayout.LayoutParams(m_cellWidth, m_cellHeight));

			onClickView.setOnClickListener(new KidsFriendlyClickListener(
					new Callable<Void>() {
						public Void call() {
							
							int question = onClickView.getId() - m_level * 100;
							// The lock is checked again at tap time instead of using the value
							// from build time, so a purchase made since then takes effect without
							// rebuilding the grid.
							boolean locked = m_levelManager.isQuestionForPurchase(m_lessonType,
									m_level, question);

							if (locked) {
								m_examAudioPlayer.playBeep();
								loadPurchasePopup2();
								return null;
								
							}
							
							m_examAudioPlayer.playClickQuestionIcon();
							// The 300 ms delay lets the 280 ms pulse finish before the question
							// replaces the page.
							pump(frameLayot, 1.05f, 280, 0);

							Handler handler = new Handler();

							if (!locked)
								handler.postDelayed(new Runnable() {
									public void run() {
										m_lesson.loadQuestion(m_level,
												question);
									}
								}, 300);
							
							return null;
						}
					}));

			layoutParams.setMargins(x, y, 0, 0);
			m_levelGrid.addView(frameLayot, layoutParams);

			return frameLayot;
		}

		public void addQuestionIcon(int row, int column) {
			// Questions are numbered row by row from 1; with 4 columns, row 1 column 2 is question
			// 7, drawn at x = 2·(cellWidth+spacing).
			int number = m_columns * row + column + 1;
			boolean locked = m_levelManager.isQuestionForPurchase(m_lessonType, m_level, number);
			
			int stars = m_levelManager.getQuestionStars(s_currentSectionType, m_level, number);
					

			int x = column * (m_cellWidth + m_widthSpacing);
			int y = row * (m_cellHeight + m_heightSpacing);

			addQuestionIcon(m_lesson.getQuestionIcon(m_level, number), x, y, number, locked, stars);
		}

		public void addQuestionIcons() {
			for (int row = 0; row < m_rows; row++) {
				for (int column = 0; column < m_columns; column++) {
					addQuestionIcon(row, column);
				}
			}

		}

		/**
		 * Builds a dimmed popup, dismissable by touching outside, with the pop-up text image and,
		 * below it, either one offer button or two buttons side by side, plus a close button at
		 * the top right. Every button logs an analytics event and dismisses the dialog.
		 */
		public void loadPurchasePopup2() {

			int displayWidth = m_displayService.getWidth();
			int displayHeight = m_displayService.getHeight();

			Activity context = m_lesson.getContext();

			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.main_menu);

			final RelativeLayout backLayout = new RelativeLayout(context);

			backLayout
					.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);

			ViewGroup.LayoutParams properties = new ViewGroup.LayoutParams(
					displayWidth, displayHeight);

			int resourceId = R.drawable.pop_up;
			backLayout.setBackgroundResource(resourceId);

			Integer imageResource = m_languageService
					.image("pop_up_text");

			// On a 768 px wide screen: s1 = 691, m = 38 and topPadding = 691*650/768 + 38 = 622.
			int s1 = displayWidth * 9 / 10;
			int m = (displayWidth - s1) / 2;

			ImageService.addImageWithWidthToLayout(imageResource, s1, backLayout,
					m, m, 0, 0, -1, null);

			final AnalyticsLogger mLogger = new AnalyticsLogger(
					m_lesson.getContext());
			
			// the buttons are placed below the pop up text image
			int topPadding = s1 * 650 / 768 + m;

			int availableHeight = displayHeight - topPadding;

			int h6 = displayHeight * 3 / 100;

			int fitHeight = availableHeight - h6;
			
			int h1 = 550;
			int w1 = 350;

			// The default buttons are 350:550. Example with 768×1024: availableHeight 402,
			// fitHeight 372, step = min(350, 372*350/550 = 236) = 236.
			int step = Math.min(displayWidth * w1 / 768, fitHeight * w1 / h1);

			// A single button is used past 15 days or before 5 days since installation; in between
			// both offers are shown. On a 768×1024 screen the single button is min(667,
			// 372*667/608 = 408) = 408 px wide and centred at x 180.
			if (ShowAdsOnly() || ShowPurchaseOnly()) {
				resourceId = R.drawable.pop_up_free_big;

				h1 = 608;
				w1 = 667;
				int s = 768;

				step = Math.min(displayWidth * w1 / s, fitHeight * w1 / h1);

				int yPos = topPadding + (availableHeight - step * h1 / 677) / 2;

				m = (displayWidth - step) / 2;

				ImageService.addImageWithWidthToLayout(resourceId, step, backLayout,
						m, yPos, 0, 0, -1, null)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								
								// Past 15 days the tap opens the store page of the ads app
								// listing; before 5 days it starts the full-version purchase.
								if(ShowAdsOnly()){
									mLogger.logEvent("purchase_ads_version_only");
									m_applicationController.showAppAtMarket("com.obdavik.tech.families1.ads");
								}
								else{
									mLogger.logEvent("purchase_buy_version_only");
									m_lesson.purchaseFullVersion();
								}
								dialog.dismiss();
								
							}
						});
				
				
			} else {

				// With step 236 the buttons are 370 high and wmarg = (768-472)*2/5 = 118, so the
				// second button starts at 768-354 = 414.
				int h2 = step * h1 / w1;

				resourceId = m_languageService.image("buy_full");
				
				int wmarg = (displayWidth - step * 2) * 2 / 5;
				int yPos = topPadding + (availableHeight - h2) / 2;

				ImageService.addImageWithWidthToLayout(resourceId, step, backLayout,
						wmarg, yPos, 0, 0, -1, null)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								mLogger.logEvent("purchase_buy_version");
								m_lesson.purchaseFullVersion();
								dialog.dismiss();
							}
						});
				
				
				resourceId =  m_languageService
						.image("ads_free");

				ImageService.addImageWithWidthToLayout(resourceId, step, backLayout,
						displayWidth - (step + wmarg), yPos, 0, 0, -1, null)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								mLogger.logEvent("purchase_ads_version");
								m_applicationController.showAppAtMarket("com.obdavik.tech.families1.ads");
								dialog.dismiss();
							}
						});
			
			}

			// The close button is scaled with the screen width, 75 px on a 768 px wide display,
			// and pinned to the top right.
			int h4 = displayWidth * 75 / 768;

			int id = R.drawable.close;

			ImageService.addImageWithWidthToLayout(id, h4, backLayout, 0, 0, 0,
					0, RelativeLayout.ALIGN_PARENT_RIGHT, null)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							mLogger.logEvent("purchase_exit_click");
							dialog.dismiss();
						}
					});
			
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.dimAmount = 0.6f;

			dialog.getWindow().setAttributes(lp);

			dialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

			dialog.addContentView(backLayout, properties);

			dialog.show();

		}
		
		private boolean ShowAdsOnly(){
			int minutes = m_applicationController.GetMinutesSinceInstallation();
			
		    // 60*24*15 minutes is 15 days since installation.
		    return minutes > (60 * 24 * 15);
		}

		private boolean ShowPurchaseOnly(){
		
			int minutes = m_applicationController.GetMinutesSinceInstallation();
		   // 60*24*5 minutes is 5 days since installation; days 5 through 15 show both buttons.
		   return minutes < (60 * 24 * 5);
		}
	}

}
