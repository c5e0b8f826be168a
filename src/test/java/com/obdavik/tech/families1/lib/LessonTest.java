/*
 * Drives the match lesson under Robolectric the way a child would. Each test starts from a
 * just-reset app with the main menu set up, reaches a lesson through the menu's play and section
 * buttons, then taps question buttons, cells and cards, or sends touches. It then checks the
 * screen, the dialogs, the stars saved in the application controller and the sounds recorded by
 * Game. The helpers find views by drawable, by view id or by the card's drag flags. place() and
 * playQuestion() advance the main looper after each move, so assertions see the state after sounds
 * and card changes have run.
 */
package com.obdavik.tech.families1.lib;

import static com.obdavik.tech.families1.lib.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.obdavik.tech.utils.CApplicationController;
import com.obdavik.tech.utils.CApplicationController.SectionType;
import com.obdavik.tech.utils.CDragableImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {

	/**
	 * Kept beside the activity so tests can pause, stop and restart the menu and see what it
	 * redraws or plays on resume.
	 */
	private ActivityController<CFamilies> m_menuController;
	private CFamilies m_menu;

	@Before
	public void setUp() {
		// Runs before the menu is built, so the menu and the controller it creates start with no
		// singletons and an empty list of players.
		reset();
		m_menuController = Robolectric.buildActivity(CFamilies.class).setup();
		m_menu = m_menuController.get();
	}

	/**
	 * The controller where tests preset stars and flags before opening a lesson and read back what
	 * the lesson saved.
	 */
	private CApplicationController controller() {
		return CApplicationController.instance(m_menu);
	}

	/**
	 * Play, then the section's icon: the lesson the menu starts.
	 */
	private ActivityController<CMatchLesson> openSection(int section) {
		// The sections page appears on the menu's own screen after play, so both taps search the
		// same decor view.
		View screen = screen(m_menu);
		tap(find(screen, R.drawable.play_button));
		// The section number picks its icon from the array: section 2 taps sec_2.
		tap(find(screen, new int[] { R.drawable.sec_1, R.drawable.sec_2, R.drawable.sec_3 }[section - 1]));
		// Robolectric does not start activities on its own, so the lesson is built from the intent
		// the menu sent and is fully set up.
		return Robolectric.buildActivity(CMatchLesson.class, shadowOf(m_menu).getNextStartedActivity()).setup();
	}

	private static void openQuestion(Activity lesson, int question) {
		// Question buttons have ids of 100 plus the question number, as the stars test reads 101
		// for question 1.
		tap(lesson.findViewById(100 + question));
	}

	private static GridView grid(Activity lesson) {
		// Null when no question is open, which the back-button test relies on.
		return (GridView) lesson.findViewById(34);
	}

	private static FrameLayout cards(Activity lesson) {
		// The top card's parent holds the whole stack: nine children when a question opens, one
		// fewer for each card placed.
		return (FrameLayout) topCard(lesson).getParent();
	}

	/**
	 * The card on top of the stack, the only one that can be dragged.
	 */
	private static CDragableImageView topCard(Activity lesson) {
		// find walks parents before children and returns the first hit, so this depends on only
		// one card having m_enableDrag set.
		return (CDragableImageView) find(screen(lesson),
				view -> view instanceof CDragableImageView && ((CDragableImageView) view).m_enableDrag);
	}

	/**
	 * The grid position of the cell that matches the top card, or of one that does not.
	 */
	private static int cell(Activity lesson, boolean matching) {
		// The top card's drop id is compared with each cell's view id: equal means the cell
		// matches.
		int dropId = topCard(lesson).getDropId();
		GridView grid = grid(lesson);
		for (int i = 0; i < grid.getChildCount(); i++) {
			CDragableImageView cell = (CDragableImageView) grid.getChildAt(i);
			// Cells with m_acceptDrop cleared are skipped, so a cell that has already taken its
			// card is never picked again.
			if (cell.m_acceptDrop && (cell.getId() == dropId) == matching)
				return i;
		}
		// Reached when no cell fits, for example when no question is open or when no cell is left
		// to match.
		throw new AssertionError("no such cell");
	}

	private static void tapCell(Activity lesson, int position) {
		GridView grid = grid(lesson);
		// Goes through the grid's item click listener with the cell's own view and position, which
		// is how a tap drops the top card on that cell.
		grid.performItemClick(grid.getChildAt(position), position, 0);
	}

	/**
	 * Taps the top card's match and waits for its sounds and the next card.
	 */
	private static void place(Activity lesson) {
		// A drop counts only when it is later, on the real clock, than the question's start.
		try {
			// idle() moves only Robolectric's looper clock, so this sleep is what moves the real
			// clock.
			Thread.sleep(2);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		tapCell(lesson, cell(lesson, true));
		// Sounds last 250 ms each in these tests, so 2500 ms leaves room for the match sounds and
		// for the next card to come up.
		idle(2500);
	}

	private static void playQuestion(Activity lesson, int question) {
		openQuestion(lesson, question);
		// A question holds nine cards, so nine placements solve it.
		for (int card = 0; card < 9; card++)
			place(lesson);
	}

	private static int litGifts(View page) {
		int lit = 0;
		// Each gift from gift1_1 to gift1_16 counts once if its drawable is shown anywhere on the
		// page.
		for (int gift = 1; gift <= 16; gift++)
			if (find(page, app().getResources().getIdentifier("gift1_" + gift, "drawable", app().getPackageName())) != null)
				lit++;
		return lit;
	}

	@Test
	public void sectionsPageShowsSectionsAndLockedMedalsAndTheAppsPage() {
		// Starts from a freshly set-up menu; play switches that same screen to the sections page.
		View screen = screen(m_menu);
		tap(find(screen, R.drawable.play_button));
		for (int section : new int[] { R.drawable.sec_1, R.drawable.sec_2, R.drawable.sec_3 })
			assertNotNull(find(screen, section));
		// One locked medal per section, so three while no section is finished.
		assertEquals(3, findAll(screen, R.drawable.md_x).size());
		ImageView medal = (ImageView) find(screen, R.drawable.md_x);
		tap(medal);
		// Tapping a locked medal swaps its still image for an animation.
		assertTrue(medal.getDrawable() instanceof AnimationDrawable);

		// The more-apps icon is the animated one.
		tap(find(screen, view -> view.getBackground() instanceof AnimationDrawable));
		// Tapping the animated icon opens the apps page in a dialog, which is dismissed so the
		// back button can be reached.
		assertNotNull(dialog());
		dialog().dismiss();

		tap(find(screen, R.drawable.fd_back));
		assertNotNull(find(screen, R.drawable.play_button));
	}

	@Test
	public void sectionOpensItsLevelsPageWithTheSavedStars() {
		// Gives question 3 two stars before the section opens; the levels page reads them when it
		// is built.
		controller().setQuestionStars(SectionType.LEVEL_2, 1, 3, 2);
		CMatchLesson lesson = openSection(2).get();
		for (int question = 1; question <= 12; question++)
			assertTrue(shows(lesson.findViewById(100 + question), question == 3 ? R.drawable.locked_2_stars : R.drawable.locked_0_stars));
		assertTrue(shows(lesson.findViewById(101), R.drawable.locked_0_stars));
	}

	@Test
	public void wrongCellIsMarkedAndMatchingCellsTakeTheCardsUntilTheStarsAreSaved() {
		CMatchLesson lesson = openSection(2).get();
		openQuestion(lesson, 1);
		FrameLayout cards = cards(lesson);

		// A non-matching cell is used first, so the card stays on the stack and this tap counts as
		// a try.
		int wrong = cell(lesson, false);
		tapCell(lesson, wrong);
		assertTrue(shows(grid(lesson).getChildAt(wrong), R.drawable.incorrect_answer_bg));
		// Still nine cards: a wrong tap places nothing.
		assertEquals(9, cards.getChildCount());
		idle(1000);
		// After a second the cell goes back to its plain white card.
		assertTrue(shows(grid(lesson).getChildAt(wrong), R.drawable.card_white_4));

		// A car-completion card: its cell shows the pair's third, completed image.
		CDragableImageView card = topCard(lesson);
		String name = app().getResources().getResourceEntryName(card.getId());
		// The drawable number after the fourth character of the card's name, plus one, names the
		// result image: a name ending in 4 expects cr2_5.
		int result = app().getResources().getIdentifier("cr2_" + (Integer.parseInt(name.substring(4)) + 1), "drawable",
				app().getPackageName());
		// Taken before place(), because once the cell has its card it is no longer counted as
		// matching.
		int right = cell(lesson, true);
		place(lesson);
		assertEquals(8, cards.getChildCount());
		assertTrue(shows(grid(lesson).getChildAt(right), result));

		// Dragged with the finger: down on the card, moves over the drag layer, up on its cell.
		View cell = grid(lesson).getChildAt(cell(lesson, true));
		// from starts 10 px inside the card's corner, so the down lands on the card; to is moved
		// to the centre of the cell.
		int[] from = new int[2];
		int[] to = new int[2];
		topCard(lesson).getLocationOnScreen(from);
		cell.getLocationOnScreen(to);
		from[0] += 10;
		from[1] += 10;
		to[0] += cell.getWidth() / 2;
		to[1] += cell.getHeight() / 2;
		long time = SystemClock.uptimeMillis();
		// Down and a first move at the start, one move halfway, one at the cell, then up there, 50
		// ms apart, all from the same down time.
		int[][] moves = { from, from, { (from[0] + to[0]) / 2, (from[1] + to[1]) / 2 }, to, to };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < moves.length; i++)
			lesson.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, actions[i], moves[i][0], moves[i][1], 0));
		idle(2500);
		// The touch drag placed a card just as a tap does.
		assertEquals(7, cards.getChildCount());

		// Cards two to eight are placed by tap, which leaves the stack empty.
		for (int placed = 2; placed < 9; placed++)
			place(lesson);
		// Gives the last sounds time to end and the feedback dialog time to appear.
		idle(2000);
		// One wrong tap and nine placements are ten tries: three stars.
		assertEquals(3, controller().getQuestionStars(SectionType.LEVEL_2, 1, 1));
		assertNotNull(find(screen(dialog()), R.drawable.feedback_pop_up));
	}

	@Test
	public void giftsPageLightsOneMoreGiftAndItsButtonsNavigate() {
		CMatchLesson lesson = openSection(1).get();
		// Solving the first question opens the gifts page as a dialog once the looper has run.
		playQuestion(lesson, 1);
		idle(2000);
		View page = screen(dialog());
		// One solved question lights exactly one gift.
		assertEquals(1, litGifts(page));
		assertNotNull(find(page, R.drawable.gift1_shadow_2));

		// Next: the second question, the cars.
		tap(find(page, R.drawable.fwd));
		// Next closes the gifts dialog before showing the new question.
		assertNull(dialog());
		String card = app().getResources().getResourceEntryName(topCard(lesson).getId());
		// The card's resource name is part of the failure message, so a wrong question shows which
		// card came up.
		assertTrue(card, card.startsWith("cr_"));

		for (int placed = 0; placed < 9; placed++)
			place(lesson);
		idle(2000);
		page = screen(dialog());
		// A second solved question lights a second gift.
		assertEquals(2, litGifts(page));
		// Reply opens the question just played again, so the top card is again a car.
		tap(find(page, R.drawable.reply));
		card = app().getResources().getResourceEntryName(topCard(lesson).getId());
		assertTrue(card, card.startsWith("cr_"));

		for (int placed = 0; placed < 9; placed++)
			place(lesson);
		idle(2000);
		tap(find(screen(dialog()), R.drawable.home));
		// Home leaves the question for the levels page, where the button for question 12 is shown.
		assertNotNull(lesson.findViewById(112));

		// The awards button shows the three gifts won and wins none.
		for (int look = 0; look < 2; look++) {
			tap(find(screen(lesson), R.drawable.awards_button));
			assertEquals(3, litGifts(screen(dialog())));
			tap(find(screen(dialog()), R.drawable.close));
			assertNull(dialog());
		}
	}

	@Test
	public void questionClockAdvancesSoundsItsAlarmAndRestartsTheQuestion() throws InterruptedException {
		// The timer setting is stored before the lesson opens, so the question starts with its
		// clock.
		controller().turnQuestionTimer(true);
		CMatchLesson lesson = openSection(1).get();
		// A 6 s clock in place of the lesson's 90 s: a frame every 500 ms, the alarm from frame 6.
		((CMultiLevelsLessonData) get(lesson, "m_data")).m_timeOut = 6;
		openQuestion(lesson, 1);
		View grid = grid(lesson);
		// Each frame is recorded once when it first appears; the check against the last entry
		// skips polls that see the same frame again.
		java.util.List<Integer> frames = new java.util.ArrayList<Integer>();
		int alarmFrame = -1;
		// The question clock runs on a java.util.Timer in real time, so the loop sleeps on the
		// real clock for up to ten seconds and stops early once a new grid replaces the captured
		// one.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && grid(lesson) == grid;) {
			Thread.sleep(50);
			// idle(0) runs the UI tasks that the timer's thread has posted to the main looper.
			idle(0);
			for (int frame = 0; frame <= 12 && grid(lesson) == grid; frame++)
				if (find(screen(lesson), app().getResources().getIdentifier("tmr_" + frame, "drawable", app().getPackageName())) != null
						&& (frames.isEmpty() || frames.get(frames.size() - 1) != frame))
					frames.add(frame);
			// alarmFrame is the frame that was shown when the alarm sound first appears among the
			// played sounds.
			if (alarmFrame < 0 && played().contains(R.raw.time_out_alarm))
				alarmFrame = frames.get(frames.size() - 1);
		}
		assertEquals(java.util.Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), frames);
		assertEquals(6, alarmFrame);
		// Back at frame 0 the question starts again.
		assertTrue(grid(lesson) != grid);
		// Finishing the lesson and running the looper stops the clock, so it does not keep running
		// into later tests.
		lesson.finish();
		idle(0);
	}

	@Test
	public void leavingTheLessonStopsItsClockAndIconAnimationTimers() {
		controller().turnQuestionTimer(true);
		ActivityController<CMatchLesson> lesson = openSection(1);
		openQuestion(lesson.get(), 1);
		// Both timers are read before leaving, because leaving may replace or null the fields.
		java.util.Timer[] timers = { (java.util.Timer) get(lesson.get(), "m_animationTaskTimer"),
				(java.util.Timer) get(get(lesson.get(), "m_data"), "m_currentQuestionTimer") };
		// Back closes the open question first; then the activity goes through pause, stop and
		// destroy.
		lesson.get().onBackPressed();
		lesson.pause().stop().destroy();
		for (java.util.Timer timer : timers)
			try {
				// Timer.schedule throws IllegalStateException once a timer has been cancelled, so
				// reaching the next line means the timer is still live.
				timer.schedule(new java.util.TimerTask() {
					public void run() {
					}
				}, 0);
				throw new AssertionError("the timer still runs");
			} catch (IllegalStateException cancelled) {
			}
	}

	@Test
	public void lastQuestionWithStarsFinishesTheSectionAndWinsAMedal() {
		// Questions 2 to 12 already have stars, so solving question 1 leaves none without stars.
		for (int question = 2; question <= 12; question++)
			controller().setQuestionStars(SectionType.LEVEL_1, 1, question, 1);
		ActivityController<CMatchLesson> lesson = openSection(1);
		playQuestion(lesson.get(), 1);
		idle(2000);
		// The lesson finishes on its own once every question has stars, and the controller records
		// the section.
		assertTrue(lesson.get().isFinishing());
		assertTrue(controller().isLessonFinished(SectionType.LEVEL_1));
		assertEquals(1, controller().getFinishedLessonsNumber());

		// The menu is stopped and restarted so it rebuilds the medals from the controller.
		m_menuController.pause().stop();
		lesson.pause().stop().destroy();
		m_menuController.restart().start().resume();
		// The first section's medal replaces one locked medal, which leaves two.
		assertNotNull(find(screen(m_menu), R.drawable.md_1));
		assertEquals(2, findAll(screen(m_menu), R.drawable.md_x).size());
	}

	@Test
	public void backButtonsLeaveTheQuestionThenTheLesson() {
		CMatchLesson lesson = openSection(3).get();
		// Question 5's button has id 105, checked below once the question is left.
		openQuestion(lesson, 5);
		tap(find(screen(lesson), R.drawable.fd_back));
		// The first back removes the question's grid but keeps the lesson on its levels page.
		assertNull(grid(lesson));
		assertNotNull(lesson.findViewById(105));
		assertFalse(lesson.isFinishing());
		tap(find(screen(lesson), R.drawable.fd_back));
		assertTrue(lesson.isFinishing());
	}

	@Test
	public void noAdsStickerStartsTheBillingFlowWhichFails() {
		CMatchLesson lesson = openSection(1).get();
		// Robolectric has no store, so the billing flow fails and the app logs IAP-Failure.
		tap(find(screen(lesson), R.drawable.no_ads_sticker));
		assertTrue(purchaseFailed());
		// A failed purchase leaves the app free.
		assertFalse(controller().isFullVersion());
	}

	@Test
	public void musicPlaysOnTheMenuAndInTheLessonUntilTheyStop() {
		// The menu starts the background music when it is set up.
		assertTrue(musicPlaying());
		m_menuController.pause().stop();
		// Stopping the menu pauses the music.
		assertFalse(musicPlaying());
		m_menuController.restart().start().resume();
		assertTrue(musicPlaying());
		ActivityController<CMatchLesson> lesson = openSection(1);
		// The music keeps playing when the lesson opens over the menu.
		assertTrue(musicPlaying());
		lesson.pause();
		// Pausing the lesson stops the music.
		assertFalse(musicPlaying());
	}

	/**
	 * English speaks a colour and a shape for each triangle-question card, German only the shape.
	 */
	@Test
	public void pairsSpeakTheChosenLanguage() {
		java.util.List<Integer> colours = java.util.Arrays.asList(R.raw.red, R.raw.blue, R.raw.green);
		java.util.List<Integer> shapes = java.util.Arrays.asList(R.raw.triangle, R.raw.circle, R.raw.square);
		for (boolean german : new boolean[] { false, true }) {
			if (german) {
				// The menu is still on its sections page from the first pass, so back returns to
				// the main page where the flag is.
				tap(find(screen(m_menu), R.drawable.fd_back));
				tap(find(screen(m_menu), R.drawable.flag_en));
				tap(find(screen(dialog()), R.drawable.flag_de));
			}
			CMatchLesson lesson = openSection(3).get();
			openQuestion(lesson, 2);
			// Clearing the players here leaves only the sounds of the one card placed below.
			s_players.clear();
			place(lesson);
			assertTrue(played().stream().anyMatch(shapes::contains));
			// A colour sound plays only in English; a shape sound plays in both languages.
			assertEquals(!german, played().stream().anyMatch(colours::contains));
			lesson.finish();
		}
	}
}
