/*
 * Calls the lesson's and the controller's rule methods directly instead of playing through the
 * screens. setUp swaps the ad singleton for a stub that only counts full-page ad requests, sets
 * the first section, then builds a lesson and takes its controller. Tests then call the drag
 * layer, the drag controller, the controller's counters and the lesson's data object, and compare
 * their results with worked counts of tries, shows and solved questions.
 */
package com.obdavik.tech.families1.lib;

import static com.obdavik.tech.families1.lib.Game.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.monetization.AdsMediator;
import com.obdavik.tech.utils.CApplicationController;
import com.obdavik.tech.utils.CApplicationController.SectionType;
import com.obdavik.tech.utils.CDragController;
import com.obdavik.tech.utils.CDragLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The rules the lesson rests on: stars, the drag controller's lookups, the controller's counters
 * and when the lesson asks for an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private CMatchLesson m_lesson;
	private CApplicationController m_controller;
	/**
	 * Counts loadFullPageAd calls made on the stub mediator.
	 */
	private int m_fullPageAds;

	@Before
	public void setUp() {
		reset();
		set(null, "com.obdavik.tech.monetization.AdsMediator", "s_instance", new AdsMediator() {
			@Override
			public void loadFullPageAd(FullPageAdListener listener) {
				m_fullPageAds++;
			}
		});
		// The section type is set before the build so the lesson is made for the first section.
		CMatchLesson.setCurrentSectionType(SectionType.LEVEL_1);
		m_lesson = Robolectric.buildActivity(CMatchLesson.class).setup().get();
		m_controller = CApplicationController.instance(m_lesson);
	}

	@Test
	public void starsFallWithTheTriesOfANineCardQuestion() {
		// Opens question 1, which creates the drag layer's nine-card question.
		tap(m_lesson.findViewById(101));
		CDragLayer layer = (CDragLayer) m_lesson.findViewById(R.id.match_drag_layer);
		// By tries: up to 10 (120% of 9) three stars, up to 12 (140%) two, then one.
		int[] stars = { 0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1 };
		for (int tries = 1; tries < stars.length; tries++) {
			// Each call counts one more try, and the stars are read after each one.
			layer.onDragEnd(false, true);
			assertEquals("tries " + tries, stars[tries], layer.getCurrentQuestionStars());
		}
	}

	@Test
	public void dragControllerLooksUpDropIdsResultsAndSoundsWithFallbacks() {
		CDragController drag = new CDragController(m_lesson);
		HashMap<Integer, Integer> drops = new HashMap<Integer, Integer>();
		drops.put(1, 2);
		drag.setDropMap(drops);
		assertEquals(Integer.valueOf(2), drag.getDropId(1));
		// An id with no entry in the drop map falls back to itself: 3 gives 3.
		assertEquals(Integer.valueOf(3), drag.getDropId(3));

		// Before anything is set, the result image is -1 and the sound list is empty, not null.
		assertEquals(Integer.valueOf(-1), drag.getDropResultTumbId(1));
		assertEquals(0, drag.getDropCompleteRawAudioFile(1).length);
		drag.setDropResultTumbId(1, 5);
		drag.setRawResource(1, new Integer[] { 7, 8 });
		assertEquals(Integer.valueOf(5), drag.getDropResultTumbId(1));
		// Setting the values for id 1 leaves id 2 at its defaults.
		assertEquals(Integer.valueOf(-1), drag.getDropResultTumbId(2));
		assertArrayEquals(new Integer[] { 7, 8 }, drag.getDropCompleteRawAudioFile(1));
		assertEquals(0, drag.getDropCompleteRawAudioFile(2).length);
	}

	@Test
	public void rateUsOnceShownIsNotDueAgainThoughTheDaysHavePassed() {
		// Three days after install the rate dialog is due.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).firstInstallTime =
				System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
		assertTrue(m_controller.shallShowRateUs());
		m_controller.registerRateUsShow();
		// Once the show is registered it is not due again, although the days have passed.
		assertFalse(m_controller.shallShowRateUs());
	}

	@Test
	public void appsPageOnBackCountsDownToZeroUntilTheNextStart() {
		for (int back = 0; back < 3; back++) {
			// The apps page is due on the first two backs and not on the third.
			assertEquals(back < 2, m_controller.shallShowObdavikAdOnBack());
			m_controller.obdavikAdWasShownOnBack();
		}
		assertFalse(m_controller.shallShowObdavikAdOnBack());
		// onAppStart starts the count again.
		m_controller.onAppStart();
		assertTrue(m_controller.shallShowObdavikAdOnBack());
	}

	@Test
	public void sharePopUpIsDueEveryTwelveQuestionsAtMostThreeTimes() {
		int played = 0;
		for (int share = 0; share < 3; share++) {
			// Each pass stores twelve more questions with no pop-up due; the next one after that
			// makes it due.
			while (played < (share + 1) * 12) {
				m_controller.setQuestionStars(SectionType.LEVEL_1, 1, 1, 3);
				played++;
				assertFalse(m_controller.showSharePopUp());
			}
			m_controller.setQuestionStars(SectionType.LEVEL_1, 1, 1, 3);
			played++;
			// The pop-up is due after questions 13, 25 and 37, each time once the show before it
			// has been registered.
			assertTrue(m_controller.showSharePopUp());
			m_controller.registerSharePopUp();
		}
		// The count goes on to 60 questions, and after three shows none is due again.
		for (; played < 60; played++)
			m_controller.setQuestionStars(SectionType.LEVEL_1, 1, 1, 3);
		assertFalse(m_controller.showSharePopUp());
	}

	@Test
	public void aSectionCountsOnceAmongTheFinishedLessons() {
		m_controller.finishLesson(SectionType.LEVEL_2);
		// Finishing the same section twice still counts one finished lesson.
		m_controller.finishLesson(SectionType.LEVEL_2);
		assertEquals(1, m_controller.getFinishedLessonsNumber());
		assertFalse(m_controller.isLessonFinished(SectionType.LEVEL_3));
		m_controller.finishLesson(SectionType.LEVEL_3);
		assertEquals(2, m_controller.getFinishedLessonsNumber());
	}

	@Test
	public void allQuestionsAreFinishedOnlyWhenEachHasStars() {
		CMultiLevelsLessonData data = (CMultiLevelsLessonData) get(m_lesson, "m_data");
		// Eleven of the twelve questions get stars, so not all questions are finished yet.
		for (int question = 1; question <= 11; question++)
			data.finishQuestion(1, question, 1);
		assertFalse(data.areAllQuestionsFinished());
		data.finishQuestion(1, 12, 2);
		assertTrue(data.areAllQuestionsFinished());
		// Zero stars set through the controller for question 7 count as unfinished again, so the
		// data reads its stars from the controller.
		m_controller.setQuestionStars(SectionType.LEVEL_1, 1, 7, 0);
		assertFalse(data.areAllQuestionsFinished());
	}

	@Test
	public void adIsAskedForWhenNeededOrAfterEverySecondSolvedQuestion() {
		CMultiLevelsLessonData data = (CMultiLevelsLessonData) get(m_lesson, "m_data");
		m_fullPageAds = 0;
		// With no question solved, false asks for no ad and true asks for one.
		data.loadFullPageAddIfNeeded(false);
		assertEquals(0, m_fullPageAds);
		data.loadFullPageAddIfNeeded(true);
		assertEquals(1, m_fullPageAds);
		// One solved question asks for no ad.
		data.finishQuestion(1, 1, 3);
		data.loadFullPageAddIfNeeded(false);
		assertEquals(1, m_fullPageAds);
		data.finishQuestion(1, 2, 3);
		// The second solved question asks for one ad.
		data.loadFullPageAddIfNeeded(false);
		assertEquals(2, m_fullPageAds);
	}
}
