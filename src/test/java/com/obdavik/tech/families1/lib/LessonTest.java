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

	private CFamilies m_menu;

	@Before
	public void setUp() {
		reset();
		m_menu = menu();
	}

	private CApplicationController controller() {
		return CApplicationController.instance(m_menu);
	}

	/**
	 * Play, then the section's icon: the lesson the menu starts.
	 */
	private ActivityController<CMatchLesson> openSection(int section) {
		View screen = screen(m_menu);
		tap(find(screen, R.drawable.play_button));
		tap(find(screen, new int[] { R.drawable.sec_1, R.drawable.sec_2, R.drawable.sec_3 }[section - 1]));
		return Robolectric.buildActivity(CMatchLesson.class, shadowOf(m_menu).getNextStartedActivity()).setup();
	}

	private static void openQuestion(Activity lesson, int question) {
		tap(lesson.findViewById(100 + question));
	}

	private static GridView grid(Activity lesson) {
		return (GridView) lesson.findViewById(34);
	}

	private static FrameLayout cards(Activity lesson) {
		return (FrameLayout) topCard(lesson).getParent();
	}

	private static CDragableImageView topCard(Activity lesson) {
		return topCard(screen(lesson));
	}

	private static CDragableImageView topCard(View view) {
		if (view instanceof CDragableImageView && ((CDragableImageView) view).m_enableDrag)
			return (CDragableImageView) view;
		if (view instanceof android.view.ViewGroup && !(view instanceof GridView))
			for (int i = ((android.view.ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				CDragableImageView card = topCard(((android.view.ViewGroup) view).getChildAt(i));
				if (card != null)
					return card;
			}
		return null;
	}

	/**
	 * The grid position of the cell that matches the top card, or of one that does not.
	 */
	private static int cell(Activity lesson, boolean matching) {
		int dropId = topCard(lesson).getDropId();
		GridView grid = grid(lesson);
		for (int i = 0; i < grid.getChildCount(); i++) {
			CDragableImageView cell = (CDragableImageView) grid.getChildAt(i);
			if (cell.m_acceptDrop && (cell.getId() == dropId) == matching)
				return i;
		}
		throw new AssertionError("no such cell");
	}

	private static void tapCell(Activity lesson, int position) {
		GridView grid = grid(lesson);
		grid.performItemClick(grid.getChildAt(position), position, 0);
	}

	/**
	 * Taps the top card's match and waits for its sounds and the next card.
	 */
	private static void place(Activity lesson) {
		tapCell(lesson, cell(lesson, true));
		idle(2500);
	}

	private static void playQuestion(Activity lesson, int question) {
		openQuestion(lesson, question);
		for (int card = 0; card < 9; card++)
			place(lesson);
	}

	private static View animated(View view) {
		if (view.getBackground() instanceof AnimationDrawable)
			return view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = animated(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static int litGifts(View page) {
		int lit = 0;
		for (int gift = 1; gift <= 16; gift++)
			if (find(page, app().getResources().getIdentifier("gift1_" + gift, "drawable", app().getPackageName())) != null)
				lit++;
		return lit;
	}

	@Test
	public void sectionsPageShowsSectionsAndLockedMedalsAndTheAppsPage() {
		View screen = screen(m_menu);
		tap(find(screen, R.drawable.play_button));
		for (int section : new int[] { R.drawable.sec_1, R.drawable.sec_2, R.drawable.sec_3 })
			assertNotNull(find(screen, section));
		assertEquals(3, findAll(screen, R.drawable.md_x).size());
		ImageView medal = (ImageView) find(screen, R.drawable.md_x);
		tap(medal);
		assertTrue(medal.getDrawable() instanceof AnimationDrawable);

		// The more-apps icon is the animated one.
		tap(animated(screen));
		assertNotNull(dialog());
		dialog().dismiss();

		tap(find(screen, R.drawable.fd_back));
		assertNotNull(find(screen, R.drawable.play_button));
	}

	@Test
	public void sectionOpensItsLevelsPageWithTheSavedStars() {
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

		int wrong = cell(lesson, false);
		tapCell(lesson, wrong);
		assertTrue(shows(grid(lesson).getChildAt(wrong), R.drawable.incorrect_answer_bg));
		assertEquals(9, cards.getChildCount());
		idle(1000);
		assertTrue(shows(grid(lesson).getChildAt(wrong), R.drawable.card_white_4));

		// A car-completion card: its cell shows the pair's third, completed image.
		CDragableImageView card = topCard(lesson);
		String name = app().getResources().getResourceEntryName(card.getId());
		int result = app().getResources().getIdentifier("cr2_" + (Integer.parseInt(name.substring(4)) + 1), "drawable",
				app().getPackageName());
		int right = cell(lesson, true);
		place(lesson);
		assertEquals(8, cards.getChildCount());
		assertTrue(shows(grid(lesson).getChildAt(right), result));

		// Dragged with the finger: down on the card, moves over the drag layer, up on its cell.
		View cell = grid(lesson).getChildAt(cell(lesson, true));
		int[] from = new int[2];
		int[] to = new int[2];
		topCard(lesson).getLocationOnScreen(from);
		cell.getLocationOnScreen(to);
		from[0] += 10;
		from[1] += 10;
		to[0] += cell.getWidth() / 2;
		to[1] += cell.getHeight() / 2;
		long time = SystemClock.uptimeMillis();
		int[][] moves = { from, from, { (from[0] + to[0]) / 2, (from[1] + to[1]) / 2 }, to, to };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < moves.length; i++)
			lesson.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, actions[i], moves[i][0], moves[i][1], 0));
		idle(2500);
		assertEquals(7, cards.getChildCount());

		for (int placed = 2; placed < 9; placed++)
			place(lesson);
		idle(2000);
		// One wrong tap and nine placements are ten tries: three stars.
		assertEquals(3, controller().getQuestionStars(SectionType.LEVEL_2, 1, 1));
		assertNotNull(find(screen(dialog()), R.drawable.feedback_pop_up));
	}
}
