/*
 * Runs a picture-matching lesson as an Android activity. Each question shows a stack of nine
 * shuffled picture cards above a three-by-three grid of target pictures, and the child drags the
 * top card, or taps a grid cell, to place that card on its match. matchDragDropIds fills two maps
 * between drag-side and drop-side image ids and registers per-card sounds and result images on the
 * drag controller. fillQuestions chooses twelve question image sets for the section type held
 * statically in CMultiLevelsLessonData, and loadQuestion turns one set into the grid, the card
 * stack and the drag layer's current question. onCreate must wire the drag controller before the
 * maps are built, because the registration helpers call into it, and must build the maps before
 * setDropMap hands them over. A timer thread picks random question icons to animate and posts to a
 * main-thread Handler, while finishing a question leads through a feedback page and an optional
 * full-page ad back to loadQuestion or the levels page.
 */
package com.obdavik.tech.families1.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.KidsFriendlyClickListener;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.gifts.StickersPage;
import com.obdavik.tech.gifts.StickersPageData;
import com.obdavik.tech.gifts.SurprisePage;
import com.obdavik.tech.gifts.SurprisePageData;
import com.obdavik.tech.monetization.AdsMediator;
import com.obdavik.tech.utils.CApplicationController;
import com.obdavik.tech.utils.CApplicationController.SectionType;
import com.obdavik.tech.utils.CApplicationController.TLessonType;
import com.obdavik.tech.utils.CDragController;
import com.obdavik.tech.utils.CDragLayer;
import com.obdavik.tech.utils.CDragableImageView;
import com.obdavik.tech.utils.CViewAnimationService;
import com.obdavik.tech.utils.IDragSource;
import com.google.android.gms.ads.AdSize;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * The activity is itself the lesson handed to the drag layer through setLesson and to the
 * CMultiLevelsLessonData constructor. It also serves as the touch, click and long-click listener
 * for every drag card made in addDragImages, and as the item-click listener for the drop grid
 * built in loadQuestion.
 */
public class CMatchLesson extends Activity implements ILesson, OnTouchListener, OnLongClickListener, OnClickListener, AdapterView.OnItemClickListener, OnActivityFinishListener
{
	/**
	 * Prefixes handed to SurprisePageData as the "on" file name on the feedback and prizes pages.
	 * Both prefix arrays are indexed by s_lessonIndex, so their entries must stay aligned by
	 * position, and each array needs at least three entries because setCurrentSectionType can set
	 * the index to 0, 1 or 2.
	 */
	private static String[] s_prisesOnPrefix = 
	{
		"gift1_",
		"gift2_",
		"gift3_",
	};
	/**
	 * Counterpart prefixes passed as the "off" file name, picked with the same s_lessonIndex as
	 * s_prisesOnPrefix so the two names always come from the same row.
	 */
	private static String[] s_prisesOffPrefix = 
	{
		"gift1_shadow_",
		"gift2_shadow_",
		"gift3_shadow_",
	};

	/**
	 * Ceiling for the icon-animation timer task, which stops posting once m_playedAnimationCounter
	 * exceeds it. The counter only grows in playIconAnimation, so posting continues while the
	 * counter is 0 through 9 and stops once a tenth successful play raises it to 10.
	 */
	private static int s_maxAnimatioPlays = 9;
	/**
	 * Base gap between icon animations in milliseconds (1000 * 10 = 10000), compared against
	 * Date.getTime differences in the timer task. playIconAnimation multiplies it by
	 * RandomService.rand(1,2) to set m_delayToNextAnimation.
	 */
	private static int s_minDelayBetweenAnimations = 1000 * 10;
	/**
	 * Question sets indexed [level - 1][question - 1]. fillQuestions sizes the array from m_data's
	 * level and question counts, but only level 1 receives entries there.
	 */
	private CMatchShapes[][] m_matchShapes;
	private CMultiLevelsLessonData m_data;
	private CDragController m_dragController;
	private CDragLayer m_dragLayer;

	/**
	 * Number of cards and grid cells per question, matching the three-column, three-row grid in
	 * loadQuestion. Every set passed to createQuestion needs at least this many ids, because
	 * loadQuestion copies the first nine after shuffling; a longer set makes each attempt draw a
	 * different nine.
	 */
	static private int s_numberOfShapesInQuestion = 9;
	/**
	 * Reverse map from drop-side id to drag-side id, written together with m_imageIdToDropId by
	 * addDragDropPair and read by getDragImage.
	 */
	private HashMap<Integer, Integer> m_imageIdToDragId;
	/**
	 * Forward map from drag-side id to drop-side id. getDropImage reads it to pick the grid image
	 * for each card, and onCreate passes it to the drag controller through setDropMap.
	 */
	private HashMap<Integer, Integer> m_imageIdToDropId;
	/**
	 * Frame holding the stacked drag cards of the question on screen, replaced by every
	 * loadQuestion. onItemClick treats its last child as the active card and returns early when
	 * the frame has no children left.
	 */
	private FrameLayout m_currentQuestionDragLayout;
	
	/**
	 * Set when a question is laid out and cleared by handleExitQuestion. getLastQuestionStartTime
	 * returns it and questionWasStartedAtLeastBefore compares against it.
	 */
	private Date m_currentQuestionStartTime;
	private AdsMediator m_adsMediator;
	private AnalyticsLogger m_analyticsLogger;
	
	/**
	 * Selection gate shared by card touches and grid taps. startSelection sets it and a Handler
	 * post clears it 100 ms later through endSelection, so events arriving inside that window are
	 * dropped.
	 */
	private boolean m_clickIsStillHandled;
	/**
	 * True between ACTION_DOWN and ACTION_UP on the drop grid. onTouch refuses to start a card
	 * drag on ACTION_DOWN while it is set, and loadQuestion resets it for each new question.
	 */
	private boolean m_touchDownIsActive;
	
	/**
	 * Gift choice made per question in loadQuestion and read by LoadQuestionsInBetweenPageOld:
	 * balloons when m_addBalloonGift is set, the rocket when m_addRocketGift is set, stars
	 * otherwise.
	 */
	boolean m_addBalloonGift = false;
	int m_polarityOfBalloonShows = 0;
	/**
	 * Replaced by startAnimationTask, because a cancelled java.util.Timer cannot schedule again.
	 * onDestroy cancels it so the task stops posting to m_handler.
	 */
	Timer m_animationTaskTimer = new Timer(); 
	/**
	 * Stays null until the first animation runs, which lets the first eligible timer tick post
	 * without waiting for any delay.
	 */
	private Date m_lastAnimationPlayTime = null;
	/**
	 * Level and question whose icon last animated, with -1 meaning none yet. The timer skips a
	 * random pick equal to this pair, so the same icon does not animate twice in a row.
	 */
	private int m_lastPlayedAnimationLevel = -1;
	private int m_lastPlayedAnimationQuestion = -1;
	
	/**
	 * Hand-off from the timer thread to m_handler. The task writes the randomly chosen level and
	 * question here just before sending the message, and handleMessage reads them back on the main
	 * thread.
	 */
	private int m_playAnimationIconLevel;
	private int m_playAnimationIconQuestion;
	/**
	 * Counts successful animations and is compared against s_maxAnimatioPlays; the only write
	 * besides the initial zero is the increment in playIconAnimation.
	 */
	private int m_playedAnimationCounter = 0;
	/**
	 * Milliseconds the timer waits after the last play. It is 0 before any play, then
	 * RandomService.rand(1,2) times s_minDelayBetweenAnimations after each one.
	 */
	private int m_delayToNextAnimation = 0;
	/**
	 * Per-question arrays parallel to m_matchShapes and indexed the same way. They hold the
	 * feedback image read by LoadQuestionsInBetweenPageOld, the levels-page icon, an optional
	 * opening sound that stays null unless createQuestionWithOpeningSound sets it, and the icon's
	 * ImageView registered through setIconView.
	 */
	private Integer[][] m_questionFeedback;
	private Integer[][] m_questionIcon;
	private Integer[][] m_questionSound;
	private ImageView[][] m_questionIconView;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper, and
	 * the timer task can ask for an animation without touching views off the main thread. The
	 * message content is ignored; the target comes from m_playAnimationIconLevel and
	 * m_playAnimationIconQuestion.
	 */
	public Handler m_handler =new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(playIconAnimation(m_playAnimationIconLevel, m_playAnimationIconQuestion))
			{
				// The time is recorded only on a successful play. A pick whose icon has no view or
				// no animation is therefore retried on the next tick without any delay.
				m_lastAnimationPlayTime = new Date();
			}
		}
	};

	private boolean m_addRocketGift;
	
	/**
	 * Static so it can be set before the activity starts, because fillQuestions in onCreate reads
	 * the section type this forwards to CMultiLevelsLessonData. It also picks s_lessonIndex, the
	 * prize-prefix row: LEVEL_1 gives 0, LEVEL_2 gives 1, LEVEL_3 gives 2, and any other type
	 * falls back to 0.
	 */
	public static void setCurrentSectionType(SectionType sectionType)
	{
		CMultiLevelsLessonData.setCurrentSectionType(sectionType);
		
		switch(sectionType)
		{
		case LEVEL_1:
				s_lessonIndex = 0;
				break;
		case LEVEL_2:
				s_lessonIndex = 1;
				break;
		case LEVEL_3:
				s_lessonIndex = 2;
				break;
		default:
				s_lessonIndex = 0;
				break;
		}
	}

	/**
	 * Index into s_prisesOnPrefix and s_prisesOffPrefix, kept within 0..2 by
	 * setCurrentSectionType.
	 */
	private static int s_lessonIndex = 0;

	/**
	 * Constant 0; setComplexityLevel has an empty body and does not change it.
	 */
	public int getComplexityLevel() 
	{
		return 0;
	}

	/**
	 * Turkish and Arabic exclude every pig pair and pig image. matchDragDropIds skips the pig
	 * registrations and fillQuestions picks the pig-free arrays using this same test, so the two
	 * stay consistent.
	 */
	private boolean addPig(){ return !isTurkish() && !isArabic();}
	
	/**
	 * Looks up a spoken-word clip by name through the lesson data, so m_data must exist first; in
	 * onCreate, matchDragDropIds runs after it is created.
	 */
	private Integer audio(String name){return m_data.audio(name);}
	
	/**
	 * Each language predicate below is an OR over m_data's language-service checks.
	 * matchDragDropIds uses them to decide which pairs get spoken names, and fillQuestions uses
	 * the same ones to pick matching question sets, so editing one changes both the voicing and
	 * the chosen sets. isJapanese and isKorean return false in this class, so their terms add
	 * nothing.
	 */
	private boolean HasAllVegetables()
	{
		return isEnglish() || isGerman() || isDutch() || isPortuguese() || isSpanish() || isTurkish() || isArabic() || isRussian() || isFrench();
	}

	private boolean HasAllAnimals()
	{
		return isEnglish() || isGerman() || isSpanish() || isArabic() || isDutch() || isPortuguese() || isPolish() || isTurkish() || isSpanish() || isRussian();
	}
	
	boolean hasShapesAndColors(){return isEnglish() || isRussianOrPorto() || isGerman() || isFrench() || isItalian() || isArabic() || isJapanese() || isKorean() || isDutch() || isPolish() || isTurkish() || isSpanish();}
	
	boolean hasAllStandingAnimalNames(){return isSpanish() || isGerman() || isRussianOrPorto() || isFrench() || isItalian() || isJapanese() || isKorean() || isDutch() || isPolish() || isTurkish() || isSpanish();}
	
	private boolean hasColors(){return isGerman() || isSpanish() || isEnglish() || isArabic() || isRussianOrPorto() || isFrench() || isItalian() || isArabic() || isJapanese() || isKorean() || isDutch() || isPolish() || isTurkish();}

	private boolean hasAnimalFaceNames(){return isEnglish() || isRussianOrPorto() || isFrench() || isItalian() || isArabic() || isJapanese() || isGerman()  || isKorean() || isDutch() || isPolish() || isTurkish() || isSpanish();}

	private boolean hasSizes(){return isEnglish() || isRussianOrPorto() || isGerman() || isFrench() || isItalian() || isArabic() || isJapanese() || isKorean() || isDutch() || isPolish() || isTurkish() || isSpanish();}

	private boolean hasFruitNamesWithoutWatermelon(){return isRussianOrPorto();}
	
	private boolean hasWatermelon(){return isSpanish() || isGerman() || isFrench() || isEnglish() || isItalian() || isArabic() || isJapanese() || isKorean() || isDutch() || isTurkish() || isPolish();}

	private boolean hasFunnyFruitNames(){return isEnglish() || isRussianOrPorto() || isFrench() || isItalian() || isArabic() || isJapanese() || isKorean() || isDutch() || isTurkish() || isPolish() || isGerman() || isTurkish() || isSpanish();}

	/**
	 * The pair helpers come in two argument orders: names starting addDrag take the drag id first,
	 * and names starting addDrop take the drop id first. Swapping the arguments silently reverses
	 * which image is the card and which is the grid cell. Single clips are wrapped into
	 * one-element arrays, and every variant ends in addDropDragPairWithSound with an array and a
	 * Long.
	 */
	private void addDropDragPairWithSound(int dropId, int dragId, int resourceId)
	{
		addDropDragPairWithSound(dropId, dragId, new Integer[]{resourceId});
	}
	
	private void addDragDropPairWithSound(int dragId, int dropId, int resourceId)
	{
		addDragDropPairWithSound(dragId, dropId, new Integer[]{resourceId});
	}
	
	private void addDropDragPairWithSound(int dropId, int dragId, Integer[] resources)
	{
		addDragDropPairWithSound(dragId, dropId, resources, 300L);
	}
	private void addDragDropPairWithSound(int dragId, int dropId, Integer[] resources)
	{
		addDragDropPairWithSound(dragId, dropId, resources, 300L);
	}
	private void addDragDropPairWithSound(int dragId, int dropId, Integer[] resources, Long triggerAt)
	{
		addDropDragPairWithSound(dropId, dragId, resources, triggerAt);
	}

	/**
	 * Registers the pair in both maps, then attaches the clip array to the drag id on the
	 * controller. The clips follow the order passed in, for example a colour name before a shape
	 * name for the English cc pairs.
	 */
	private void addDropDragPairWithSound(int dropId, int dragId, Integer[] resources, Long triggerAt)
	{
		addDropDragPair(dropId, dragId);
		m_dragController.setRawResource(dragId, resources);
	}

	private void addDropDragPairWithSound(int dropId, int dragId, Integer resourceId, Long triggerAt)
	{
		addDropDragPairWithSound(dropId, dragId, new Integer[]{resourceId}, triggerAt);
	}

	private void addDropDragPairWithSound(int dropId, int dragId, Integer resourceId, Integer resourceId2, Long triggerAt)
	{
		addDropDragPairWithSound(dropId, dragId, new Integer[]{resourceId, resourceId2}, triggerAt);
	}
	
	private void addDragDropPairWithSound(int dragId, int dropId, Integer resourceId, Integer resourceId2, Long triggerAt)
	{
		addDropDragPairWithSound(dropId, dragId, resourceId, resourceId2, triggerAt);
	}

	private void addDragDropPairWithSound(int dragId, int dropId, Integer resourceId, Integer resourceId2)
	{
		addDragDropPairWithSound(dragId, dropId, resourceId, resourceId2, 300L);
	}

	/**
	 * Rebuilds both maps from scratch, so calling it again drops all earlier pairs. Language
	 * predicates choose, per image group, between pairs with spoken clips and plain pairs; ids
	 * with no registration at all fall back to themselves in getDropImage and getDragImage.
	 * m_dragController and m_data must already exist, because the sound and result helpers call
	 * into the controller.
	 */
	public void matchDragDropIds()
	{
		m_imageIdToDropId = new HashMap<Integer, Integer>();
		m_imageIdToDragId = new HashMap<Integer, Integer>();
		
		// Drag and drop ids are the same here, so the card matches a cell showing its own image;
		// the entry exists to attach the sound.
		addDragDropPairWithSound(R.drawable.fn_13, R.drawable.fn_13, R.raw.squeeze_toy);

		addDropDragPair(R.drawable.lt2_cl1, R.drawable.lt2_cl2);
		addDropDragPair(R.drawable.lt2_cl3, R.drawable.lt2_cl4);
		addDropDragPair(R.drawable.lt2_cl5, R.drawable.lt2_cl6);
		addDropDragPair(R.drawable.lt2_cl7, R.drawable.lt2_cl8);
		addDropDragPair(R.drawable.lt2_cl9, R.drawable.lt2_cl10);
		addDropDragPair(R.drawable.lt2_cl11, R.drawable.lt2_cl12);
		addDropDragPair(R.drawable.lt2_cl13, R.drawable.lt2_cl14);
		addDropDragPair(R.drawable.lt2_cl15, R.drawable.lt2_cl16);
		addDropDragPair(R.drawable.lt2_cl17, R.drawable.lt2_cl18);

		addDropDragPair(R.drawable.lt2_hm1, R.drawable.lt2_hm2);
		addDropDragPair(R.drawable.lt2_hm3, R.drawable.lt2_hm4);
		addDropDragPair(R.drawable.lt2_hm5, R.drawable.lt2_hm6);
		addDropDragPair(R.drawable.lt2_hm7, R.drawable.lt2_hm8);
		addDropDragPair(R.drawable.lt2_hm9, R.drawable.lt2_hm10);
		addDropDragPair(R.drawable.lt2_hm11, R.drawable.lt2_hm12);
		addDropDragPair(R.drawable.lt2_hm13, R.drawable.lt2_hm14);
		addDropDragPair(R.drawable.lt2_hm15, R.drawable.lt2_hm16);
		addDropDragPair(R.drawable.lt2_hm17, R.drawable.lt2_hm18);

		addDropDragPair(R.drawable.lt2_tl1, R.drawable.lt2_tl2);
		addDropDragPair(R.drawable.lt2_tl3, R.drawable.lt2_tl4);
		addDropDragPair(R.drawable.lt2_tl5, R.drawable.lt2_tl6);
		addDropDragPairWithSound(R.drawable.lt2_tl7, R.drawable.lt2_tl8, R.raw.hammering_02);
		addDropDragPair(R.drawable.lt2_tl9, R.drawable.lt2_tl10);
		addDropDragPair(R.drawable.lt2_tl11, R.drawable.lt2_tl12);
		addDropDragPair(R.drawable.lt2_tl13, R.drawable.lt2_tl14);
		addDropDragPair(R.drawable.lt2_tl15, R.drawable.lt2_tl16);
		addDropDragPair(R.drawable.lt2_tl17, R.drawable.lt2_tl18);

		// Every branch registers the same nine cc pairs; only the attached clips differ.
		if(hasShapesAndColors())
		{
			if(isEnglish())
			{
				// English pairs get two clips, the colour name and then the shape name. Other
				// named languages get only the shape name.
				addDropDragPairWithSound(R.drawable.cc1, R.drawable.cc2, audio("red"), audio("triangle"), 0L);
				addDropDragPairWithSound(R.drawable.cc3, R.drawable.cc4, audio("blue"), audio("triangle"), 0L);
				addDropDragPairWithSound(R.drawable.cc5, R.drawable.cc6, audio("green"), audio("triangle"), 0L);
				
				addDropDragPairWithSound(R.drawable.cc7, R.drawable.cc8, audio("red"), audio("circle"), 0L);
				addDropDragPairWithSound(R.drawable.cc9, R.drawable.cc10, audio("blue"), audio("circle"), 0L);
				addDropDragPairWithSound(R.drawable.cc11, R.drawable.cc12, audio("green"), audio("circle"), 0L);
				
				addDropDragPairWithSound(R.drawable.cc13, R.drawable.cc14, audio("red"), audio("square"), 0L);
				addDropDragPairWithSound(R.drawable.cc15, R.drawable.cc16, audio("blue"), audio("square"), 0L);
				addDropDragPairWithSound(R.drawable.cc17, R.drawable.cc18, audio("green"), audio("square"), 0L);
			}
			else
			{
				addDropDragPairWithSound(R.drawable.cc1, R.drawable.cc2, audio("triangle"), 0L);
				addDropDragPairWithSound(R.drawable.cc3, R.drawable.cc4, audio("triangle"), 0L);
				addDropDragPairWithSound(R.drawable.cc5, R.drawable.cc6, audio("triangle"), 0L);
				
				addDropDragPairWithSound(R.drawable.cc7, R.drawable.cc8, audio("circle"), 0L);
				addDropDragPairWithSound(R.drawable.cc9, R.drawable.cc10, audio("circle"), 0L);
				addDropDragPairWithSound(R.drawable.cc11, R.drawable.cc12, audio("circle"), 0L);
				
				addDropDragPairWithSound(R.drawable.cc13, R.drawable.cc14, audio("square"), 0L);
				addDropDragPairWithSound(R.drawable.cc15, R.drawable.cc16, audio("square"), 0L);
				addDropDragPairWithSound(R.drawable.cc17, R.drawable.cc18, audio("square"), 0L);
			}
		}
		else
		{
			addDropDragPair(R.drawable.cc1, R.drawable.cc2);
			addDropDragPair(R.drawable.cc3, R.drawable.cc4);
			addDropDragPair(R.drawable.cc5, R.drawable.cc6);
			addDropDragPair(R.drawable.cc7, R.drawable.cc8);
			addDropDragPair(R.drawable.cc9, R.drawable.cc10);
			addDropDragPair(R.drawable.cc11, R.drawable.cc12);
			addDropDragPair(R.drawable.cc13, R.drawable.cc14);
			addDropDragPair(R.drawable.cc15, R.drawable.cc16);
			addDropDragPair(R.drawable.cc17, R.drawable.cc18);
		}

		// Three tiers for the lt1_anm group. Languages with all standing-animal names get sixteen
		// voiced pairs, fifteen without the pig. English and Arabic get a twelve-animal subset,
		// and everyone else gets all eighteen pairs with only the bird voiced. fillQuestions picks
		// the longer animalsForStanding set from the same predicate.
		if(hasAllStandingAnimalNames())
		{
			addDropDragPairWithSound(R.drawable.lt1_anm1, R.drawable.lt1_anm2, audio("bird"));
			addDropDragPairWithSound(R.drawable.lt1_anm3, R.drawable.lt1_anm4, audio("cow"));
			if(addPig())
				addDropDragPairWithSound(R.drawable.lt1_anm5, R.drawable.lt1_anm6, audio("pig"));
			addDropDragPairWithSound(R.drawable.lt1_anm7, R.drawable.lt1_anm8, audio("camel"));
			addDropDragPairWithSound(R.drawable.lt1_anm9, R.drawable.lt1_anm10, audio("turtle"));
			addDropDragPairWithSound(R.drawable.lt1_anm11, R.drawable.lt1_anm12, audio("monkey"));
			addDropDragPairWithSound(R.drawable.lt1_anm13, R.drawable.lt1_anm14, audio("snail"));
			addDropDragPairWithSound(R.drawable.lt1_anm15, R.drawable.lt1_anm16, audio("alligator"));
			addDropDragPairWithSound(R.drawable.lt1_anm17, R.drawable.lt1_anm18, audio("fish"));
			addDropDragPairWithSound(R.drawable.lt1_anm21, R.drawable.lt1_anm22, audio("snake"));
			addDropDragPairWithSound(R.drawable.lt1_anm23, R.drawable.lt1_anm24, audio("flamingo"));
			addDropDragPairWithSound(R.drawable.lt1_anm27, R.drawable.lt1_anm28, audio("giraffe"));
			addDropDragPairWithSound(R.drawable.lt1_anm29, R.drawable.lt1_anm30, audio("rhinoceros"));
			addDropDragPairWithSound(R.drawable.lt1_anm31, R.drawable.lt1_anm32, audio("lion"));
			addDropDragPairWithSound(R.drawable.lt1_anm33, R.drawable.lt1_anm34, audio("zebra"));
			addDropDragPairWithSound(R.drawable.lt1_anm35, R.drawable.lt1_anm36, audio("elephant"));
		}
		else if(isEnglish() || isArabic())
		{
			addDropDragPairWithSound(R.drawable.lt1_anm3, R.drawable.lt1_anm4, audio("cow"));
			if(addPig())
				addDropDragPairWithSound(R.drawable.lt1_anm5, R.drawable.lt1_anm6, audio("pig"));
			addDropDragPairWithSound(R.drawable.lt1_anm7, R.drawable.lt1_anm8, audio("camel"));
			addDropDragPairWithSound(R.drawable.lt1_anm9, R.drawable.lt1_anm10, audio("turtle"));
			addDropDragPairWithSound(R.drawable.lt1_anm11, R.drawable.lt1_anm12, audio("monkey"));
			addDropDragPairWithSound(R.drawable.lt1_anm15, R.drawable.lt1_anm16, audio("alligator"));
			addDropDragPairWithSound(R.drawable.lt1_anm21, R.drawable.lt1_anm22, audio("snake"));
			addDropDragPairWithSound(R.drawable.lt1_anm27, R.drawable.lt1_anm28, audio("giraffe"));
			addDropDragPairWithSound(R.drawable.lt1_anm29, R.drawable.lt1_anm30, audio("rhinoceros"));
			addDropDragPairWithSound(R.drawable.lt1_anm31, R.drawable.lt1_anm32, audio("lion"));
			addDropDragPairWithSound(R.drawable.lt1_anm33, R.drawable.lt1_anm34, audio("zebra"));
			addDropDragPairWithSound(R.drawable.lt1_anm35, R.drawable.lt1_anm36, audio("elephant"));
		}
		else
		{
			addDropDragPairWithSound(R.drawable.lt1_anm1, R.drawable.lt1_anm2, audio("bird"));
			addDropDragPair(R.drawable.lt1_anm3, R.drawable.lt1_anm4);
			addDropDragPair(R.drawable.lt1_anm5, R.drawable.lt1_anm6);
			addDropDragPair(R.drawable.lt1_anm7, R.drawable.lt1_anm8);
			addDropDragPair(R.drawable.lt1_anm9, R.drawable.lt1_anm10);
			addDropDragPair(R.drawable.lt1_anm11, R.drawable.lt1_anm12);
			addDropDragPair(R.drawable.lt1_anm13, R.drawable.lt1_anm14);
			addDropDragPair(R.drawable.lt1_anm15, R.drawable.lt1_anm16);
			addDropDragPair(R.drawable.lt1_anm17, R.drawable.lt1_anm18);
			addDropDragPair(R.drawable.lt1_anm19, R.drawable.lt1_anm20);
			addDropDragPair(R.drawable.lt1_anm21, R.drawable.lt1_anm22);
			addDropDragPair(R.drawable.lt1_anm23, R.drawable.lt1_anm24);
			addDropDragPair(R.drawable.lt1_anm25, R.drawable.lt1_anm26);
			addDropDragPair(R.drawable.lt1_anm27, R.drawable.lt1_anm28);
			addDropDragPair(R.drawable.lt1_anm29, R.drawable.lt1_anm30);
			addDropDragPair(R.drawable.lt1_anm31, R.drawable.lt1_anm32);
			addDropDragPair(R.drawable.lt1_anm33, R.drawable.lt1_anm34);
			addDropDragPair(R.drawable.lt1_anm35, R.drawable.lt1_anm36);
		}

		// Named languages get eleven voiced funny-fruit pairs and leave ffr_9, ffr_21, ffr_23 and
		// ffr_27 unregistered. fillQuestions drops those same four ids from funnyFruits when
		// hasFunnyFruitNames is true.
		if(hasFunnyFruitNames())
		{
			addDragDropPairWithSound(R.drawable.ffr_1, R.drawable.ffr_2, audio("carrots"));
			addDragDropPairWithSound(R.drawable.ffr_3, R.drawable.ffr_4, audio("pear"));
			addDragDropPairWithSound(R.drawable.ffr_5, R.drawable.ffr_6, audio("eggplant"));
			addDragDropPairWithSound(R.drawable.ffr_7, R.drawable.ffr_8, audio("cherry"));
			addDragDropPairWithSound(R.drawable.ffr_11, R.drawable.ffr_12, audio("tomato"));
			addDragDropPairWithSound(R.drawable.ffr_13, R.drawable.ffr_14, audio("banana"));
			addDragDropPairWithSound(R.drawable.ffr_15, R.drawable.ffr_16, audio("peas"));
			addDragDropPairWithSound(R.drawable.ffr_17, R.drawable.ffr_18, audio("strawberry"));
			addDragDropPairWithSound(R.drawable.ffr_19, R.drawable.ffr_20, audio("radish"));
			addDragDropPairWithSound(R.drawable.ffr_25, R.drawable.ffr_26, audio("fr_orange"));
			addDragDropPairWithSound(R.drawable.ffr_29, R.drawable.ffr_30, audio("cucumber"));
		}
		else
		{
			addDragDropPair(R.drawable.ffr_1, R.drawable.ffr_2);
			addDragDropPair(R.drawable.ffr_3, R.drawable.ffr_4);
			addDragDropPair(R.drawable.ffr_5, R.drawable.ffr_6);
			addDragDropPair(R.drawable.ffr_7, R.drawable.ffr_8);
			addDragDropPair(R.drawable.ffr_9, R.drawable.ffr_10);
			addDragDropPair(R.drawable.ffr_11, R.drawable.ffr_12);
			addDragDropPair(R.drawable.ffr_13, R.drawable.ffr_14);
			addDragDropPair(R.drawable.ffr_15, R.drawable.ffr_16);
			addDragDropPair(R.drawable.ffr_17, R.drawable.ffr_18);
			addDragDropPair(R.drawable.ffr_19, R.drawable.ffr_20);
			addDragDropPair(R.drawable.ffr_21, R.drawable.ffr_22);
			addDragDropPair(R.drawable.ffr_23, R.drawable.ffr_24);
			addDragDropPair(R.drawable.ffr_25, R.drawable.ffr_26);
			addDragDropPair(R.drawable.ffr_27, R.drawable.ffr_28);
			addDragDropPair(R.drawable.ffr_29, R.drawable.ffr_30);
		}

		// With watermelon, fr_1 is left unregistered and fr_21, fr_23 and fr_25 get no clip. In
		// the Russian and Portuguese tier, fr_11 is left out and fr_1 gets the apple clip. The
		// fruits array in fillQuestions follows the same split.
		if(hasWatermelon())
		{
			addDropDragPairWithSound(R.drawable.fr_3, R.drawable.fr_4, audio("pear"));
			addDropDragPairWithSound(R.drawable.fr_5, R.drawable.fr_6, audio("fr_orange"));
			addDropDragPairWithSound(R.drawable.fr_7, R.drawable.fr_8, audio("pineapple"));
			addDropDragPairWithSound(R.drawable.fr_9, R.drawable.fr_10, audio("peach"));
			addDropDragPairWithSound(R.drawable.fr_11, R.drawable.fr_12, audio("watermelon"));
			addDropDragPairWithSound(R.drawable.fr_13, R.drawable.fr_14, audio("banana"));
			addDropDragPairWithSound(R.drawable.fr_15, R.drawable.fr_16, audio("kiwi"));
			addDropDragPairWithSound(R.drawable.fr_17, R.drawable.fr_18, audio("strawberry"));
			addDropDragPairWithSound(R.drawable.fr_19, R.drawable.fr_20, audio("pomegranate"));
			addDropDragPair(R.drawable.fr_21, R.drawable.fr_22);
			addDropDragPair(R.drawable.fr_23, R.drawable.fr_24);
			addDropDragPair(R.drawable.fr_25, R.drawable.fr_26);
			addDropDragPairWithSound(R.drawable.fr_27, R.drawable.fr_28, audio("melon"));
		}
		else if(hasFruitNamesWithoutWatermelon())
		{
			addDropDragPairWithSound(R.drawable.fr_1, R.drawable.fr_2, audio("apple"));
			addDropDragPairWithSound(R.drawable.fr_3, R.drawable.fr_4, audio("pear"));
			addDropDragPairWithSound(R.drawable.fr_5, R.drawable.fr_6, audio("fr_orange"));
			addDropDragPairWithSound(R.drawable.fr_7, R.drawable.fr_8, audio("pineapple"));
			addDropDragPairWithSound(R.drawable.fr_9, R.drawable.fr_10, audio("peach"));
			addDropDragPairWithSound(R.drawable.fr_13, R.drawable.fr_14, audio("banana"));
			addDropDragPairWithSound(R.drawable.fr_15, R.drawable.fr_16, audio("kiwi"));
			addDropDragPairWithSound(R.drawable.fr_17, R.drawable.fr_18, audio("strawberry"));
			addDropDragPairWithSound(R.drawable.fr_19, R.drawable.fr_20, audio("pomegranate"));
			addDropDragPair(R.drawable.fr_21, R.drawable.fr_22);
			addDropDragPair(R.drawable.fr_23, R.drawable.fr_24);
			addDropDragPair(R.drawable.fr_25, R.drawable.fr_26);
			addDropDragPairWithSound(R.drawable.fr_27, R.drawable.fr_28, audio("melon"));
		}
		else
		{
			addDropDragPair(R.drawable.fr_1, R.drawable.fr_2);
			addDropDragPair(R.drawable.fr_3, R.drawable.fr_4);
			addDropDragPair(R.drawable.fr_5, R.drawable.fr_6);
			addDropDragPair(R.drawable.fr_7, R.drawable.fr_8);
			addDropDragPair(R.drawable.fr_9, R.drawable.fr_10);
			addDropDragPair(R.drawable.fr_11, R.drawable.fr_12);
			addDropDragPair(R.drawable.fr_13, R.drawable.fr_14);
			addDropDragPair(R.drawable.fr_15, R.drawable.fr_16);
			addDropDragPair(R.drawable.fr_17, R.drawable.fr_18);
			addDropDragPair(R.drawable.fr_19, R.drawable.fr_20);
			addDropDragPair(R.drawable.fr_21, R.drawable.fr_22);
			addDropDragPair(R.drawable.fr_23, R.drawable.fr_24);
			addDropDragPair(R.drawable.fr_25, R.drawable.fr_26);
			addDropDragPair(R.drawable.fr_27, R.drawable.fr_28);
		}

		// Size pairs map each bms image to itself only to attach the big, medium or small clip.
		// Without hasSizes nothing is registered, and the identity fallback in getDropImage gives
		// the same match with no sound.
		if(hasSizes())
		{
			addDragDropPairWithSound(R.drawable.bms_10, R.drawable.bms_10, audio("big"));
			addDragDropPairWithSound(R.drawable.bms_11, R.drawable.bms_11, audio("medium"));
			addDragDropPairWithSound(R.drawable.bms_12, R.drawable.bms_12, audio("small"));
			addDragDropPairWithSound(R.drawable.bms_13, R.drawable.bms_13, audio("big"));
			addDragDropPairWithSound(R.drawable.bms_14, R.drawable.bms_14, audio("medium"));
			addDragDropPairWithSound(R.drawable.bms_15, R.drawable.bms_15, audio("small"));
			addDragDropPairWithSound(R.drawable.bms_16, R.drawable.bms_16, audio("big"));
			addDragDropPairWithSound(R.drawable.bms_17, R.drawable.bms_17, audio("medium"));
			addDragDropPairWithSound(R.drawable.bms_18, R.drawable.bms_18, audio("small"));
		}
		
		// The cm pairs carry no clips in any language.
		addDropDragPair(R.drawable.cm_1, R.drawable.cm_2);
		addDropDragPair(R.drawable.cm_3, R.drawable.cm_4);
		addDropDragPair(R.drawable.cm_5, R.drawable.cm_6);
		addDropDragPair(R.drawable.cm_7, R.drawable.cm_8);
		addDropDragPair(R.drawable.cm_9, R.drawable.cm_10);
		addDropDragPair(R.drawable.cm_11, R.drawable.cm_12);
		addDropDragPair(R.drawable.cm_13, R.drawable.cm_14);
		addDropDragPair(R.drawable.cm_15, R.drawable.cm_16);
		addDropDragPair(R.drawable.cm_17, R.drawable.cm_18);
		
		// Named variants attach two clips per face, the spoken name and then the animal sound; the
		// unnamed variant attaches only the sound. an_9 is paired only in the unnamed variant, and
		// fillQuestions leaves an_9 out of the named face sets accordingly.
		if(hasAnimalFaceNames())
		{
			Integer[] animalSound = new Integer[]{audio("lion"),R.raw.lion_sound}; 
			addDragDropPairWithSound(R.drawable.an_1, R.drawable.an_2, animalSound);
			
			animalSound = new Integer[]{audio("rabbit"),R.raw.rabbit_sound}; 
			addDragDropPairWithSound(R.drawable.an_3, R.drawable.an_4, animalSound);
			
			animalSound = new Integer[]{audio("zebra"),R.raw.zebra_sound}; 
			addDragDropPairWithSound(R.drawable.an_7, R.drawable.an_8, animalSound);

			animalSound = new Integer[]{audio("bear"),R.raw.bear_sound}; 
			addDragDropPairWithSound(R.drawable.an_13, R.drawable.an_14, animalSound);

			// Arabic and German add a separate dog pair using the an_17_ar and an_18_ar images. No
			// face array in fillQuestions contains those ids.
			if(isArabic() || isGerman())
			{
				animalSound = new Integer[]{audio("dog"),R.raw.dog_barking_02}; 
				addDragDropPairWithSound(R.drawable.an_17_ar, R.drawable.an_18_ar, animalSound);
			}
			animalSound = new Integer[]{audio("tiger"),R.raw.tiger_bengal_roar_03}; 
			addDragDropPairWithSound(R.drawable.an_17, R.drawable.an_18, animalSound);

			animalSound = new Integer[]{audio("sheep"),R.raw.goat_bleat_17}; 
			addDragDropPairWithSound(R.drawable.an_19, R.drawable.an_20, animalSound);

			animalSound = new Integer[]{audio("hippopotamus"),R.raw.hippopotamus_sound}; 
			addDragDropPairWithSound(R.drawable.an_21, R.drawable.an_22, animalSound);

			animalSound = new Integer[]{audio("cow"),R.raw.single_cow}; 
			addDragDropPairWithSound(R.drawable.an_23, R.drawable.an_24, animalSound);
			
			if(addPig())
			{
				animalSound = new Integer[]{audio("pig"),R.raw.pig_vocalizing_many_05}; 
				addDragDropPairWithSound(R.drawable.an_27, R.drawable.an_28, animalSound);
			}

			animalSound = new Integer[]{audio("elephant"),R.raw.elephant_sound}; 
			addDragDropPairWithSound(R.drawable.an_29, R.drawable.an_30, animalSound);

			animalSound = new Integer[]{audio("rhinoceros"),R.raw.rhinoceros_sound}; 
			addDragDropPairWithSound(R.drawable.an_31, R.drawable.an_32, animalSound);
		}
		else
		{
			addDragDropPairWithSound(R.drawable.an_1, R.drawable.an_2, R.raw.lion_sound);
			addDragDropPairWithSound(R.drawable.an_3, R.drawable.an_4, R.raw.rabbit_sound);
			addDragDropPairWithSound(R.drawable.an_7, R.drawable.an_8, R.raw.zebra_sound);
			addDragDropPairWithSound(R.drawable.an_9, R.drawable.an_10, R.raw.dog_barking_02);
			addDragDropPairWithSound(R.drawable.an_13, R.drawable.an_14, R.raw.bear_sound);
			addDragDropPairWithSound(R.drawable.an_17, R.drawable.an_18, R.raw.tiger_bengal_roar_03);
			addDragDropPairWithSound(R.drawable.an_19, R.drawable.an_20, R.raw.goat_bleat_17);
			addDragDropPairWithSound(R.drawable.an_21, R.drawable.an_22, R.raw.hippopotamus_sound);
			addDragDropPairWithSound(R.drawable.an_23, R.drawable.an_24, R.raw.single_cow);
			if(addPig())
				addDragDropPairWithSound(R.drawable.an_27, R.drawable.an_28, R.raw.pig_vocalizing_many_05);
			addDragDropPairWithSound(R.drawable.an_29, R.drawable.an_30, R.raw.elephant_sound);
			addDragDropPairWithSound(R.drawable.an_31, R.drawable.an_32, R.raw.rhinoceros_sound);
		}
		
		addDragDropPairWithSound(R.drawable.kt_1, R.drawable.kt_2, R.raw.large_metal_pan);
		addDragDropPair(R.drawable.kt_3, R.drawable.kt_4);
		addDragDropPair(R.drawable.kt_5, R.drawable.kt_6);
		addDragDropPair(R.drawable.kt_7, R.drawable.kt_8);
		addDragDropPair(R.drawable.kt_9, R.drawable.kt_10);
		addDragDropPair(R.drawable.kt_11, R.drawable.kt_12);
		addDragDropPair(R.drawable.kt_13, R.drawable.kt_14);
		addDragDropPair(R.drawable.kt_15, R.drawable.kt_16);
		addDragDropPair(R.drawable.kt_19, R.drawable.kt_20);
		addDragDropPair(R.drawable.kt_21, R.drawable.kt_22);
		addDragDropPair(R.drawable.kt_23, R.drawable.kt_24);
		addDragDropPair(R.drawable.kt_25, R.drawable.kt_26);
		
		// Number pairs get their spoken clips in every language, without any predicate check.
		addDropDragPairWithSound(R.drawable.nmb_1, R.drawable.nmb_2, audio("one"));
		addDropDragPairWithSound(R.drawable.nmb_3, R.drawable.nmb_4, audio("two"));
		addDropDragPairWithSound(R.drawable.nmb_5, R.drawable.nmb_6, audio("three"));
		addDropDragPairWithSound(R.drawable.nmb_7, R.drawable.nmb_8, audio("four"));
		addDropDragPairWithSound(R.drawable.nmb_9, R.drawable.nmb_10, audio("five"));
		addDropDragPairWithSound(R.drawable.nmb_11, R.drawable.nmb_12, audio("six"));
		addDropDragPairWithSound(R.drawable.nmb_13, R.drawable.nmb_14, audio("seven"));
		addDropDragPairWithSound(R.drawable.nmb_15, R.drawable.nmb_16, audio("eight"));
		addDropDragPairWithSound(R.drawable.nmb_17, R.drawable.nmb_18, audio("nine"));
		
		addDragDropPair(R.drawable.pn1, R.drawable.pn2);
		addDragDropPair(R.drawable.pn3, R.drawable.pn4);
		addDragDropPair(R.drawable.pn5, R.drawable.pn6);
		addDragDropPair(R.drawable.pn7, R.drawable.pn8);
		addDragDropPair(R.drawable.pn9, R.drawable.pn10);
		addDragDropPair(R.drawable.pn11, R.drawable.pn12);
		addDragDropPair(R.drawable.pn13, R.drawable.pn14);
		addDragDropPair(R.drawable.pn15, R.drawable.pn16);
		addDragDropPair(R.drawable.pn17, R.drawable.pn18);
		
		if(hasColors())
		{
			addDropDragPairWithSound(R.drawable.cr_1, R.drawable.cr_2, audio("blue"));
			addDropDragPairWithSound(R.drawable.cr_3, R.drawable.cr_4, audio("pink"));
			addDropDragPairWithSound(R.drawable.cr_5, R.drawable.cr_6, audio("yellow"));
			addDropDragPairWithSound(R.drawable.cr_7, R.drawable.cr_8, audio("gray"));
			addDropDragPairWithSound(R.drawable.cr_9, R.drawable.cr_10, audio("red"));
			addDropDragPairWithSound(R.drawable.cr_11, R.drawable.cr_12, audio("green"));
			addDropDragPairWithSound(R.drawable.cr_13, R.drawable.cr_14, audio("orange"));
			addDropDragPairWithSound(R.drawable.cr_15, R.drawable.cr_16, audio("black"));
			addDropDragPairWithSound(R.drawable.cr_17, R.drawable.cr_18, audio("violet"));
		}
		else
		{
			addDropDragPair(R.drawable.cr_1, R.drawable.cr_2);
			addDropDragPair(R.drawable.cr_3, R.drawable.cr_4);
			addDropDragPair(R.drawable.cr_5, R.drawable.cr_6);
			addDropDragPair(R.drawable.cr_7, R.drawable.cr_8);
			addDropDragPair(R.drawable.cr_9, R.drawable.cr_10);
			addDropDragPair(R.drawable.cr_11, R.drawable.cr_12);
			addDropDragPair(R.drawable.cr_13, R.drawable.cr_14);
			// Without colour names, only the cr_15/cr_16 pair keeps a sound, and it is a sound
			// effect rather than a name.
			addDropDragPairWithSound(R.drawable.cr_15, R.drawable.cr_16, R.raw.police_car_02);
			addDropDragPair(R.drawable.cr_17, R.drawable.cr_18);
		}
		
		addDragDropPair(R.drawable.in_1, R.drawable.in_2);
		addDragDropPair(R.drawable.in_3, R.drawable.in_4);
		addDragDropPair(R.drawable.in_5, R.drawable.in_6);
		addDragDropPair(R.drawable.in_7, R.drawable.in_8);
		addDragDropPair(R.drawable.in_9, R.drawable.in_10);
		addDragDropPair(R.drawable.in_11, R.drawable.in_12);
		addDragDropPair(R.drawable.in_13, R.drawable.in_14);
		addDragDropPair(R.drawable.in_15, R.drawable.in_16);
		addDragDropPair(R.drawable.in_17, R.drawable.in_18);

		addDragDropPair(R.drawable.fl1, R.drawable.fl2);
		addDragDropPair(R.drawable.fl3, R.drawable.fl4);
		addDragDropPair(R.drawable.fl5, R.drawable.fl6);
		addDragDropPair(R.drawable.fl7, R.drawable.fl8);
		addDragDropPair(R.drawable.fl9, R.drawable.fl10);
		addDragDropPair(R.drawable.fl11, R.drawable.fl12);
		addDragDropPair(R.drawable.fl13, R.drawable.fl14);
		addDragDropPair(R.drawable.fl15, R.drawable.fl16);
		addDragDropPair(R.drawable.fl17, R.drawable.fl18);
		addDragDropPair(R.drawable.fl19, R.drawable.fl20);
		addDragDropPair(R.drawable.fl21, R.drawable.fl22);
		addDragDropPair(R.drawable.fl23, R.drawable.fl24);
		addDragDropPair(R.drawable.fl25, R.drawable.fl26);
		addDragDropPair(R.drawable.fl27, R.drawable.fl28);
		addDragDropPair(R.drawable.fl29, R.drawable.fl30);
		
		addDragDropPair(R.drawable.sh2_ch1, R.drawable.sh2_ch2);
		addDragDropPair(R.drawable.sh2_ch3, R.drawable.sh2_ch4);
		addDragDropPair(R.drawable.sh2_ch5, R.drawable.sh2_ch6);
		addDragDropPair(R.drawable.sh2_ch7, R.drawable.sh2_ch8);
		addDragDropPair(R.drawable.sh2_ch9, R.drawable.sh2_ch10);
		addDragDropPair(R.drawable.sh2_ch11, R.drawable.sh2_ch12);
		addDragDropPair(R.drawable.sh2_ch13, R.drawable.sh2_ch14);
		addDragDropPair(R.drawable.sh2_ch15, R.drawable.sh2_ch16);
		addDragDropPair(R.drawable.sh2_ch17, R.drawable.sh2_ch18);
		addDragDropPair(R.drawable.sh2_ch19, R.drawable.sh2_ch20);
		addDragDropPair(R.drawable.sh2_ch21, R.drawable.sh2_ch22);
		addDragDropPair(R.drawable.sh2_ch23, R.drawable.sh2_ch24);
		addDragDropPair(R.drawable.sh2_ch25, R.drawable.sh2_ch26);
		addDragDropPair(R.drawable.sh2_ch27, R.drawable.sh2_ch28);
		addDragDropPair(R.drawable.sh2_ch29, R.drawable.sh2_ch30);
		
		addDragDropPair(R.drawable.um_1, R.drawable.um_2);
		addDragDropPair(R.drawable.um_3, R.drawable.um_4);
		addDragDropPair(R.drawable.um_5, R.drawable.um_6);
		addDragDropPair(R.drawable.um_7, R.drawable.um_8);
		addDragDropPair(R.drawable.um_9, R.drawable.um_10);
		addDragDropPair(R.drawable.um_11, R.drawable.um_12);
		addDragDropPair(R.drawable.um_13, R.drawable.um_14);
		addDragDropPair(R.drawable.um_15, R.drawable.um_16);
		addDragDropPair(R.drawable.um_17, R.drawable.um_18);
		addDragDropPair(R.drawable.um_19, R.drawable.um_20);
		addDragDropPair(R.drawable.um_21, R.drawable.um_22);
		addDragDropPair(R.drawable.um_23, R.drawable.um_24);
		addDragDropPair(R.drawable.um_25, R.drawable.um_26);
		addDragDropPair(R.drawable.um_27, R.drawable.um_28);

		addDropDragPair(R.drawable.tr_1, R.drawable.tr_2);
		addDropDragPair(R.drawable.tr_3, R.drawable.tr_4);
		addDropDragPair(R.drawable.tr_5, R.drawable.tr_6);
		addDropDragPairWithSound(R.drawable.tr_7, R.drawable.tr_8, R.raw.air_horn);
		addDropDragPair(R.drawable.tr_9, R.drawable.tr_10);
		addDropDragPair(R.drawable.tr_11, R.drawable.tr_12);
		addDropDragPair(R.drawable.tr_13, R.drawable.tr_14);
		addDropDragPairWithSound(R.drawable.tr_15, R.drawable.tr_16, R.raw.helicopter_fly_over_01);
		addDropDragPair(R.drawable.tr_17, R.drawable.tr_18);
		addDropDragPair(R.drawable.tr_19, R.drawable.tr_20);
		addDropDragPair(R.drawable.tr_21, R.drawable.tr_22);
		addDropDragPair(R.drawable.tr_23, R.drawable.tr_24);
		addDropDragPair(R.drawable.tr_27, R.drawable.tr_28);
		addDropDragPair(R.drawable.tr_29, R.drawable.tr_30);
		addDropDragPair(R.drawable.tr_31, R.drawable.tr_32);
		addDropDragPair(R.drawable.tr_33, R.drawable.tr_34);
		addDropDragPair(R.drawable.tr_35, R.drawable.tr_36);

		addDragDropPair(R.drawable.se_1, R.drawable.se_2);
		addDragDropPair(R.drawable.se_3, R.drawable.se_4);
		addDragDropPair(R.drawable.se_5, R.drawable.se_6);
		addDragDropPair(R.drawable.se_7, R.drawable.se_8);
		addDragDropPair(R.drawable.se_9, R.drawable.se_10);
		addDragDropPair(R.drawable.se_11, R.drawable.se_12);
		addDragDropPair(R.drawable.se_13, R.drawable.se_14);
		addDragDropPair(R.drawable.se_15, R.drawable.se_16);
		addDragDropPair(R.drawable.se_17, R.drawable.se_18);
		addDragDropPair(R.drawable.se_19, R.drawable.se_20);
		
		addDropDragPair(R.drawable.lt2_em1, R.drawable.lt2_em2);
		addDropDragPair(R.drawable.lt2_em3, R.drawable.lt2_em4);
		addDropDragPair(R.drawable.lt2_em5, R.drawable.lt2_em6);
		addDropDragPair(R.drawable.lt2_em7, R.drawable.lt2_em8);
		addDropDragPair(R.drawable.lt2_em9, R.drawable.lt2_em10);
		addDropDragPair(R.drawable.lt2_em11, R.drawable.lt2_em12);
		addDropDragPair(R.drawable.lt2_em13, R.drawable.lt2_em14);
		addDropDragPair(R.drawable.lt2_em17, R.drawable.lt2_em18);
		addDropDragPair(R.drawable.lt2_em19, R.drawable.lt2_em20);
		addDropDragPair(R.drawable.lt2_em23, R.drawable.lt2_em24);
		addDropDragPair(R.drawable.lt2_em25, R.drawable.lt2_em26);
		addDropDragPair(R.drawable.lt2_em27, R.drawable.lt2_em28);
		addDropDragPair(R.drawable.lt2_em29, R.drawable.lt2_em30);
		
		addDragDropPair(R.drawable.bab_1, R.drawable.bab_2);
		addDragDropPair(R.drawable.bab_3, R.drawable.bab_4);
		addDragDropPair(R.drawable.bab_5, R.drawable.bab_6);
		addDragDropPairWithSound(R.drawable.bab_7, R.drawable.bab_8, R.raw.dog_toy_squeaks);
		addDragDropPair(R.drawable.bab_9, R.drawable.bab_10);
		addDragDropPair(R.drawable.bab_13, R.drawable.bab_14);
		addDragDropPair(R.drawable.bab_15, R.drawable.bab_16);
		addDragDropPair(R.drawable.bab_17, R.drawable.bab_18);
		addDragDropPair(R.drawable.bab_19, R.drawable.bab_20);
		addDragDropPair(R.drawable.bab_21, R.drawable.bab_22);
		addDragDropPair(R.drawable.bab_23, R.drawable.bab_24);
		addDragDropPair(R.drawable.bab_25, R.drawable.bab_26);
		addDragDropPair(R.drawable.bab_27, R.drawable.bab_28);
		addDragDropPair(R.drawable.bab_29, R.drawable.bab_30);
		addDragDropPair(R.drawable.bab_31, R.drawable.bab_32);

		// The named variant voices nine pt pairs with a name and a sound. The other variant adds a
		// tenth pair, pt_19/pt_20, and fillQuestions swaps pt_20 in for pt_10 in that case.
		if(HasAllAnimals())
		{
			addDropDragPairWithSound(R.drawable.pt_1, R.drawable.pt_2, new Integer[]{audio("rooster"),R.raw.rooster_crow_04});
			addDropDragPairWithSound(R.drawable.pt_3, R.drawable.pt_4, new Integer[]{audio("cow"),R.raw.single_cow});
			addDropDragPairWithSound(R.drawable.pt_5, R.drawable.pt_6, new Integer[]{audio("horse"),R.raw.horse_sound});
			addDropDragPairWithSound(R.drawable.pt_7, R.drawable.pt_8, new Integer[]{audio("rabbit"),R.raw.rabbit_sound});
			addDropDragPairWithSound(R.drawable.pt_9, R.drawable.pt_10, new Integer[]{audio("alligator"),R.raw.alligator_sound});
			addDropDragPairWithSound(R.drawable.pt_11, R.drawable.pt_12, new Integer[]{audio("deer"),R.raw.deer_sound});
			addDropDragPairWithSound(R.drawable.pt_13, R.drawable.pt_14, new Integer[]{audio("cat"),R.raw.cat_meow_little_angry_03});
			addDropDragPairWithSound(R.drawable.pt_15, R.drawable.pt_16, new Integer[]{audio("donkey"),R.raw.donkey_sound});
			addDropDragPairWithSound(R.drawable.pt_17, R.drawable.pt_18, new Integer[]{audio("goat"),R.raw.goat_bleat_17});
		}
		else
		{
			addDropDragPairWithSound(R.drawable.pt_1, R.drawable.pt_2, new Integer[]{R.raw.rooster_crow_04});
			addDropDragPairWithSound(R.drawable.pt_3, R.drawable.pt_4, new Integer[]{R.raw.single_cow});
			addDropDragPairWithSound(R.drawable.pt_5, R.drawable.pt_6, new Integer[]{R.raw.horse_sound});
			addDropDragPairWithSound(R.drawable.pt_7, R.drawable.pt_8, new Integer[]{R.raw.rabbit_sound});
			addDropDragPairWithSound(R.drawable.pt_9, R.drawable.pt_10, new Integer[]{R.raw.alligator_sound});
			addDropDragPairWithSound(R.drawable.pt_11, R.drawable.pt_12, new Integer[]{R.raw.deer_sound});
			addDropDragPairWithSound(R.drawable.pt_13, R.drawable.pt_14, new Integer[]{R.raw.cat_meow_little_angry_03});
			addDropDragPairWithSound(R.drawable.pt_15, R.drawable.pt_16, new Integer[]{R.raw.donkey_sound});
			addDropDragPairWithSound(R.drawable.pt_17, R.drawable.pt_18, new Integer[]{R.raw.goat_bleat_17});
			addDropDragPairWithSound(R.drawable.pt_19, R.drawable.pt_20, new Integer[]{R.raw.dog_barking_02});
		}
		
		// The pa pairs use colour-name clips in every language, unlike the cr pairs, which depend
		// on hasColors.
		addDropDragPairWithSound(R.drawable.pa_1, R.drawable.pa_2, audio("pink"));
		addDropDragPairWithSound(R.drawable.pa_3, R.drawable.pa_4, audio("yellow"));
		addDropDragPairWithSound(R.drawable.pa_5, R.drawable.pa_6, audio("orange"));
		addDropDragPairWithSound(R.drawable.pa_7, R.drawable.pa_8, audio("red"));
		addDropDragPairWithSound(R.drawable.pa_9, R.drawable.pa_10, audio("black"));
		addDropDragPairWithSound(R.drawable.pa_11, R.drawable.pa_12, audio("gray"));
		addDropDragPairWithSound(R.drawable.pa_13, R.drawable.pa_14, audio("blue"));
		addDropDragPairWithSound(R.drawable.pa_15, R.drawable.pa_16, audio("green"));
		addDropDragPairWithSound(R.drawable.pa_17, R.drawable.pa_18, audio("violet"));

		if(hasSizes())
		{
			addDragDropPairWithSound(R.drawable.cl_1, R.drawable.cl_1, audio("big"));
			addDragDropPairWithSound(R.drawable.cl_2, R.drawable.cl_2, audio("medium"));
			addDragDropPairWithSound(R.drawable.cl_3, R.drawable.cl_3, audio("small"));
			addDragDropPairWithSound(R.drawable.cl_4, R.drawable.cl_4, audio("big"));
			addDragDropPairWithSound(R.drawable.cl_5, R.drawable.cl_5, audio("medium"));
			addDragDropPairWithSound(R.drawable.cl_6, R.drawable.cl_6, audio("small"));
			addDragDropPairWithSound(R.drawable.cl_7, R.drawable.cl_7, audio("big"));
			addDragDropPairWithSound(R.drawable.cl_8, R.drawable.cl_8, audio("medium"));
			addDragDropPairWithSound(R.drawable.cl_9, R.drawable.cl_9, audio("small"));
		}

		// Result pairs also give the controller a third image for the drag id through
		// setDropResultTumbId, on top of the two map entries. The AndSound variants attach a clip
		// as well.
		addDropDragPairWithResultAndSound(R.drawable.cr2_1, R.drawable.cr2_2, R.drawable.cr2_3, R.raw.car_honk_01);
		addDropDragPairWithResultAndSound(R.drawable.cr2_4, R.drawable.cr2_5, R.drawable.cr2_6, R.raw.airplane);
		addDropDragPairWithResultAndSound(R.drawable.cr2_7, R.drawable.cr2_8, R.drawable.cr2_9, R.raw.bus_sound_3);
		addDropDragPairWithResultAndSound(R.drawable.cr2_10, R.drawable.cr2_11, R.drawable.cr2_12, R.raw.truck_sound);
		addDropDragPairWithResultAndSound(R.drawable.cr2_13, R.drawable.cr2_14, R.drawable.cr2_15, R.raw.moped_sound);
		addDropDragPairWithResultAndSound(R.drawable.cr2_16, R.drawable.cr2_17, R.drawable.cr2_18, R.raw.air_horn);
		addDropDragPairWithResult(R.drawable.cr2_19, R.drawable.cr2_20, R.drawable.cr2_21);
		addDropDragPairWithResult(R.drawable.cr2_22, R.drawable.cr2_23, R.drawable.cr2_24);
		addDropDragPairWithResultAndSound(R.drawable.cr2_25, R.drawable.cr2_26, R.drawable.cr2_27, R.raw.police_car_02);
		
		addDragDropPairWithResult(R.drawable.co_1, R.drawable.co_2, R.drawable.co_3);
		addDragDropPairWithResult(R.drawable.co_4, R.drawable.co_5, R.drawable.co_6);
		addDragDropPairWithResult(R.drawable.co_7, R.drawable.co_8, R.drawable.co_9);
		addDragDropPairWithResult(R.drawable.co_10, R.drawable.co_11, R.drawable.co_12);
		addDragDropPairWithResult(R.drawable.co_13, R.drawable.co_14, R.drawable.co_15);
		addDragDropPairWithResult(R.drawable.co_16, R.drawable.co_17, R.drawable.co_18);
		addDragDropPairWithResult(R.drawable.co_19, R.drawable.co_20, R.drawable.co_21);
		addDragDropPairWithResult(R.drawable.co_22, R.drawable.co_23, R.drawable.co_24);
		addDragDropPairWithResult(R.drawable.co_25, R.drawable.co_26, R.drawable.co_27);

		if(HasAllVegetables())
		{
			addDropDragPairWithSound(R.drawable.fu_1, R.drawable.fu_2, audio("tomato"));
			addDropDragPairWithSound(R.drawable.fu_3, R.drawable.fu_4, audio("carrots"));
			addDropDragPairWithSound(R.drawable.fu_5, R.drawable.fu_6, audio("potato"));
			addDropDragPairWithSound(R.drawable.fu_7, R.drawable.fu_8, audio("yellow_pepper"));
			addDropDragPairWithSound(R.drawable.fu_9, R.drawable.fu_10, audio("eggplant"));
			addDropDragPairWithSound(R.drawable.fu_11, R.drawable.fu_12, audio("chili"));
			addDropDragPairWithSound(R.drawable.fu_13, R.drawable.fu_14, audio("peas"));
			addDropDragPairWithSound(R.drawable.fu_15, R.drawable.fu_16, audio("mushroom"));
			addDropDragPairWithSound(R.drawable.fu_17, R.drawable.fu_18, audio("gourd"));
		}
		else
		{
			addDropDragPair(R.drawable.fu_1, R.drawable.fu_2);
			addDropDragPair(R.drawable.fu_3, R.drawable.fu_4);
			addDropDragPair(R.drawable.fu_5, R.drawable.fu_6);
			addDropDragPair(R.drawable.fu_7, R.drawable.fu_8);
			addDropDragPair(R.drawable.fu_9, R.drawable.fu_10);
			addDropDragPair(R.drawable.fu_11, R.drawable.fu_12);
			addDropDragPair(R.drawable.fu_13, R.drawable.fu_14);
			addDropDragPair(R.drawable.fu_15, R.drawable.fu_16);
			addDropDragPair(R.drawable.fu_17, R.drawable.fu_18);
		}
		
		
		// Here the drag side (na2_) and the drop side (na_) come from different image series,
		// unlike pairs whose ids differ only by number.
		addDragDropPairWithSound(R.drawable.na2_1, R.drawable.na_1, audio("one"));
		addDragDropPairWithSound(R.drawable.na2_2, R.drawable.na_2, audio("two"));
		addDragDropPairWithSound(R.drawable.na2_3, R.drawable.na_3, audio("three"));
		addDragDropPairWithSound(R.drawable.na2_4, R.drawable.na_4, audio("four"));
		addDragDropPairWithSound(R.drawable.na2_5, R.drawable.na_5, audio("five"));
		addDragDropPairWithSound(R.drawable.na2_6, R.drawable.na_6, audio("six"));
		addDragDropPairWithSound(R.drawable.na2_7, R.drawable.na_7, audio("seven"));
		addDragDropPairWithSound(R.drawable.na2_8, R.drawable.na_8, audio("eight"));
		addDragDropPairWithSound(R.drawable.na2_9, R.drawable.na_9, audio("nine"));
		
		addDragDropPairWithResult(R.drawable.sh_1, R.drawable.sh_2, R.drawable.sh_3);
		addDragDropPairWithResult(R.drawable.sh_4, R.drawable.sh_5, R.drawable.sh_6);
		addDragDropPairWithResult(R.drawable.sh_7, R.drawable.sh_8, R.drawable.sh_9);
		addDragDropPairWithResult(R.drawable.sh_10, R.drawable.sh_11, R.drawable.sh_12);
		addDragDropPairWithResult(R.drawable.sh_13, R.drawable.sh_14, R.drawable.sh_15);
		addDragDropPairWithResult(R.drawable.sh_16, R.drawable.sh_17, R.drawable.sh_18);
		addDragDropPairWithResult(R.drawable.sh_19, R.drawable.sh_20, R.drawable.sh_21);
		addDragDropPairWithResult(R.drawable.sh_22, R.drawable.sh_23, R.drawable.sh_24);
		addDragDropPairWithResult(R.drawable.sh_25, R.drawable.sh_26, R.drawable.sh_27);

		addDropDragPairWithResultAndSound(R.drawable.ani_1, R.drawable.ani_2, R.drawable.ani_3, R.raw.hippopotamus_sound);
		addDropDragPairWithResultAndSound(R.drawable.ani_4, R.drawable.ani_5, R.drawable.ani_6, R.raw.elephant_sound);
		addDropDragPairWithResult(R.drawable.ani_7, R.drawable.ani_8, R.drawable.ani_9);
		addDropDragPairWithResultAndSound(R.drawable.ani_10, R.drawable.ani_11, R.drawable.ani_12, R.raw.pig_vocalizing_many_05);
		addDropDragPairWithResultAndSound(R.drawable.ani_13, R.drawable.ani_14, R.drawable.ani_15, R.raw.single_cow);
		addDropDragPairWithResultAndSound(R.drawable.ani_16, R.drawable.ani_17, R.drawable.ani_18, R.raw.goat_bleat_17);
		addDropDragPairWithResultAndSound(R.drawable.ani_19, R.drawable.ani_20, R.drawable.ani_21, R.raw.cat_meow_little_angry_03);
		addDropDragPairWithResultAndSound(R.drawable.ani_22, R.drawable.ani_23, R.drawable.ani_24, R.raw.lion_sound);
		addDropDragPairWithResultAndSound(R.drawable.ani_25, R.drawable.ani_26, R.drawable.ani_27, R.raw.bear_sound);
		addDropDragPairWithResultAndSound(R.drawable.ani_28, R.drawable.ani_29, R.drawable.ani_30, R.raw.rabbit_sound);
		addDropDragPairWithResultAndSound(R.drawable.ani_31, R.drawable.ani_32, R.drawable.ani_33, R.raw.monkey_sound);
		addDropDragPairWithResultAndSound(R.drawable.ani_34, R.drawable.ani_35, R.drawable.ani_36, R.raw.alligator_sound);
		addDropDragPairWithResultAndSound(R.drawable.ani_37, R.drawable.ani_38, R.drawable.ani_39, R.raw.dog_barking_02);

		// Most fac pairs carry a name and a sound; the giraffe pair carries only its name.
		addDragDropPairWithSound(R.drawable.fac_1, R.drawable.fac_2, audio("duck"), R.raw.duck_sound);
		addDragDropPairWithSound(R.drawable.fac_3, R.drawable.fac_4, audio("giraffe"));
		addDragDropPairWithSound(R.drawable.fac_5, R.drawable.fac_6, audio("penguin"), R.raw.penguin_sound);
		addDragDropPairWithSound(R.drawable.fac_7, R.drawable.fac_8, audio("chicken"), R.raw.chicken_sound);
		addDragDropPairWithSound(R.drawable.fac_9, R.drawable.fac_10, audio("cat"), R.raw.cat_meow_little_angry_03);
		addDragDropPairWithSound(R.drawable.fac_11, R.drawable.fac_12, audio("monkey"), R.raw.monkey_sound);
		addDragDropPairWithSound(R.drawable.fac_13, R.drawable.fac_14, audio("fox"), R.raw.fox_sound);
		addDragDropPairWithSound(R.drawable.fac_15, R.drawable.fac_16, audio("deer"), R.raw.deer_sound);
		addDragDropPairWithSound(R.drawable.fac_17, R.drawable.fac_18, audio("walrus"), R.raw.walrus_sound);

		// Four babsh pairs carry clips and the rest are plain.
		addDragDropPair(R.drawable.babsh_1, R.drawable.babsh_2);
		addDragDropPairWithSound(R.drawable.babsh_3, R.drawable.babsh_4, R.raw.emn_3_sound);
		addDragDropPairWithSound(R.drawable.babsh_5, R.drawable.babsh_6, R.raw.emn_8_sound);
		addDragDropPair(R.drawable.babsh_7, R.drawable.babsh_8);
		addDragDropPair(R.drawable.babsh_9, R.drawable.babsh_10);
		addDragDropPair(R.drawable.babsh_11, R.drawable.babsh_12);
		addDragDropPairWithSound(R.drawable.babsh_13, R.drawable.babsh_14, R.raw.emn_13_sound);
		addDragDropPair(R.drawable.babsh_15, R.drawable.babsh_16);
		addDragDropPairWithSound(R.drawable.babsh_17, R.drawable.babsh_18, R.raw.emn_11_sound);

		if(AllShapesHaveNames())
		{
			addDragDropPairWithSound(R.drawable.shem_1, R.drawable.shem_2, audio("square"));
			addDragDropPairWithSound(R.drawable.shem_3, R.drawable.shem_4, audio("triangle"));
			addDragDropPairWithSound(R.drawable.shem_5, R.drawable.shem_6, audio("circle"));
			addDragDropPairWithSound(R.drawable.shem_7, R.drawable.shem_8, audio("star"));
			addDragDropPairWithSound(R.drawable.shem_9, R.drawable.shem_10, audio("semi_circle"));
			addDragDropPairWithSound(R.drawable.shem_11, R.drawable.shem_12, audio("rhombus"));
			addDragDropPairWithSound(R.drawable.shem_13, R.drawable.shem_14, audio("rectangle"));
			addDragDropPairWithSound(R.drawable.shem_15, R.drawable.shem_16, audio("ellipse"));
			addDragDropPairWithSound(R.drawable.shem_17, R.drawable.shem_18, audio("trapezoid"));
		}
		else
		{
			addDragDropPair(R.drawable.shem_1, R.drawable.shem_2);
			addDragDropPair(R.drawable.shem_3, R.drawable.shem_4);
			addDragDropPair(R.drawable.shem_5, R.drawable.shem_6);
			addDragDropPair(R.drawable.shem_7, R.drawable.shem_8);
			addDragDropPair(R.drawable.shem_9, R.drawable.shem_10);
			addDragDropPair(R.drawable.shem_11, R.drawable.shem_12);
			addDragDropPair(R.drawable.shem_13, R.drawable.shem_14);
			addDragDropPair(R.drawable.shem_15, R.drawable.shem_16);
			addDragDropPair(R.drawable.shem_17, R.drawable.shem_18);
		}
		
		addDragDropPair(R.drawable.sw_1, R.drawable.sw_2);
		addDragDropPair(R.drawable.sw_3, R.drawable.sw_4);
		addDragDropPair(R.drawable.sw_5, R.drawable.sw_6);
		addDragDropPair(R.drawable.sw_7, R.drawable.sw_8);
		addDragDropPair(R.drawable.sw_9, R.drawable.sw_10);
		addDragDropPair(R.drawable.sw_11, R.drawable.sw_12);
		addDragDropPair(R.drawable.sw_13, R.drawable.sw_14);
		addDragDropPair(R.drawable.sw_15, R.drawable.sw_16);
		addDragDropPair(R.drawable.sw_17, R.drawable.sw_18);
	}
	
	/**
	 * Shape-name clips are attached to the shem pairs only for these four languages.
	 */
	private boolean AllShapesHaveNames()
	{
		return isArabic() || isFrench() || isGerman() || isSpanish();
	}

	/**
	 * The order of steps matters here. Window flags are requested before setContentView, the
	 * section type is restored before fillQuestions reads it, the drag controller is wired before
	 * matchDragDropIds registers sounds and results on it, and setDropMap follows
	 * matchDragDropIds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.match);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        m_analyticsLogger = new AnalyticsLogger(this);
		
        m_data = new CMultiLevelsLessonData(this, TLessonType.MATCH);
        // Set on the lesson data before anything in this method starts the question timer.
        m_data.m_timeOut = 90;   
        
        // A recreated activity takes the section type back from the bundle written in
        // onSaveInstanceState, before fillQuestions uses it.
        if(savedInstanceState != null)
        {
            CMultiLevelsLessonData.s_currentSectionType = (SectionType) savedInstanceState.getSerializable("sectionType");
        }
        
		// Drag controller and drag layer point at each other: the layer gets the controller and
		// this lesson, and the controller reports to the layer as its drag listener.
		m_dragController = new CDragController(this);
		m_dragLayer = (CDragLayer)findViewById(R.id.match_drag_layer);
		m_dragLayer.setLesson(this);
		m_dragLayer.setDragController(m_dragController);
		m_dragController.setDragListener(m_dragLayer);
		// Background that onItemClick restores on a filled cell after the red flash of a wrong
		// tap.
		m_dragController.setDropBackgroundImageId(R.drawable.card_red_4);
        fillQuestions();
		m_adsMediator = AdsMediator.getInstance(this); 
		// Full-version users get ads disabled on the shared mediator. Banner creation in
		// loadQuestion checks isAdsVersion separately.
		if(m_data.m_applicationController.isFullVersion())
		{
			m_adsMediator.disableAds();
		}
		matchDragDropIds();
		m_dragController.setDropMap(m_imageIdToDropId);
		// The activity opens on the levels page for level 1, and questions load from there through
		// loadQuestion.
		loadLevelsPage(1, true);
		// Started once here. playIconAnimation keeps returning false until icon views are
		// registered through setIconView.
		startAnimationTask();
		m_data.turnOnLessonMusic();
	}

    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The key must match the reads in onCreate and onRestoreInstanceState.
        outState.putSerializable("sectionType", CMultiLevelsLessonData.s_currentSectionType);
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate, so fillQuestions has already used the value onCreate
        // restored; this writes the same bundle value again.
        CMultiLevelsLessonData.s_currentSectionType = (SectionType) savedInstanceState.getSerializable("sectionType");
    }

    @Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onResume() 
	{
		// Resumes the lesson data and hides the system bars before the framework's own resume
		// work.
		m_data.resumeLesson();
		ViewService.hideSystemUI(this);
		super.onResume();
	}


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
		// The bars are hidden again each time the window regains focus.
		if( hasFocus )
		{
			ViewService.hideSystemUI( this );
		}
    }

    @Override
	public void onPause() 
	{
		// Pauses the lesson data before the framework pause.
		m_data.pauseLesson();
		super.onPause();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		 m_data.clearWindow(findViewById(R.id.match_layout));
		 // Cancelling the timer stops the background task from posting to m_handler after the
		 // activity is gone, and endTimer stops the question timer.
		 m_animationTaskTimer.cancel();
		 m_data.endTimer();
		 
	}
	/**
	 * Writes both directions at once. A repeated key overwrites the earlier entry, so when two
	 * pairs share an id the later registration in matchDragDropIds wins.
	 */
	private void addDragDropPair(Integer fruitDragId, Integer fruitDropId)
	{
		m_imageIdToDropId.put(fruitDragId, fruitDropId);
		m_imageIdToDragId.put(fruitDropId, fruitDragId);
	}
	
	private void addDropDragPair(Integer dropId, Integer dragId)
	{
		addDragDropPair(dragId, dropId);
	}

	private void addDropDragPairWithResult(int dropId, int dragId, int dropResultId)
	{
		addDragDropPairWithResult(dragId, dropId, dropResultId);
	}

	private void addDragDropPairWithResult(int dragId, int dropId, int dropResultId)
	{
		addDragDropPair(dragId, dropId);
		m_dragController.setDropResultTumbId(dragId, dropResultId);
	}

	private void addDragDropPairWithResultAndSound(int dragId, int dropId, int dropResultId, Integer rawResource)
	{
		addDragDropPairWithResultAndSound(dragId, dropId, dropResultId, new Integer[]{rawResource});
	}

	private void addDragDropPairWithResultAndSound(int dragId, int dropId, int dropResultId, Integer[] rawResources)
	{
		addDropDragPairWithResultAndSound(dropId, dragId, dropResultId, rawResources);
	}

	private void addDropDragPairWithResultAndSound(int dropId, int dragId, int dropResultId, Integer rawResource)
	{
		addDropDragPairWithResultAndSound(dropId, dragId, dropResultId, new Integer[]{rawResource});
	}
	
	private void addDropDragPairWithResultAndSound(int dropId, int dragId, int dropResultId, Integer[] rawResources)
	{
		addDropDragPairWithResult(dropId, dragId, dropResultId);
		m_dragController.setRawResource(dragId, rawResources);
	}
	
	boolean isUsaEnglish(){return m_data.m_languageService.isUsaEnglish();}

	boolean isEnglish(){return m_data.m_languageService.isEnglish();}

	boolean isFrench(){return m_data.m_languageService.isFrench();}

	boolean isItalian(){return m_data.m_languageService.isItalian();}

	boolean isArabic(){return m_data.m_languageService.isArabic();}

	boolean isJapanese(){return false;}

	boolean isKorean(){return false;}
	
	boolean isDutch(){return m_data.m_languageService.isDutch();}

	boolean isGerman(){return m_data.m_languageService.isGerman();}

	boolean isPolish(){return m_data.m_languageService.isPolish();}

	boolean isTurkish(){return m_data.m_languageService.isTurkish();}
	
	boolean isSpanish(){return m_data.m_languageService.isSpanish();}

	boolean isRussianOrPorto(){return isRussian() || isPortuguese();}

	private boolean isRussian(){return m_data.m_languageService.isRussian();}

	private boolean isPortuguese(){return m_data.m_languageService.isPortuguese();}
	
	/**
	 * Falls back to the id itself when the drag id has no pair, so an image with no registration
	 * matches a grid cell showing the same picture; for example, fc_27 from the faces set maps to
	 * fc_27.
	 */
	Integer getDropImage(Integer dragImageId)
	{
		Integer dropImageId;
		if(m_imageIdToDropId.containsKey(dragImageId))
		{
			dropImageId = m_imageIdToDropId.get(dragImageId);
		}
		else
		{
			dropImageId = dragImageId;
		}
		
		return dropImageId;
	}

	/**
	 * Same fallback in the other direction: a drop id with no registered drag id is returned
	 * unchanged.
	 */
	Integer getDragImage(Integer dropImageId)
	{
		Integer dragImageId;
		if(m_imageIdToDragId.containsKey(dropImageId))
		{
			dragImageId = m_imageIdToDragId.get(dropImageId);
		}
		else
		{
			dragImageId = dropImageId;
		}
		return dragImageId;
	}
	
	@Override
	public void  onConfigurationChanged  (Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	// ------------------ Questions fill------------------------------------

    private class CMatchShapes 
    {
        /**
         * The default array is replaced by the constructor argument. loadQuestion clones the
         * stored set before each shuffle, so its written order stays intact, including element 0,
         * which some questions use as their icon.
         */
        public Integer[] m_shapes = new Integer[s_numberOfShapesInQuestion];
        public String m_questionId;

        public CMatchShapes(Integer[] shapes, String questionId)
        {  
            m_shapes = shapes; 
            m_questionId = questionId; 
        }
    }
  
    //Create sets of questions for a match lesson
    void fillQuestions() 
    {   
        // Allocates every per-question array for all levels and questions from m_data, then fills
        // level 1 only, with twelve questions picked by section type: LEVEL_2, LEVEL_1, or any
        // other type. Each set lists card (drag-side) ids, and ids with no pair serve as their own
        // drop image. m_data.m_levelQuestionsNum must be at least 12, or the last createQuestion
        // call indexes past the array.
        m_matchShapes = new CMatchShapes[m_data.m_levelsNum][m_data.m_levelQuestionsNum];
        m_questionIcon = new Integer[m_data.m_levelsNum][m_data.m_levelQuestionsNum];
        m_questionSound = new Integer[m_data.m_levelsNum][m_data.m_levelQuestionsNum];
        m_questionFeedback = new Integer[m_data.m_levelsNum][m_data.m_levelQuestionsNum];
        m_questionIconView = new ImageView[m_data.m_levelsNum][m_data.m_levelQuestionsNum];
        
        // Element 0, ffr_19, becomes the funny-fruits question's icon, so reordering the list
        // changes the icon.
        Integer[] funnyFruits = new Integer[]
        { 
        		R.drawable.ffr_19, R.drawable.ffr_1, R.drawable.ffr_3, R.drawable.ffr_5, R.drawable.ffr_7, R.drawable.ffr_11, R.drawable.ffr_13, R.drawable.ffr_15, 
        		R.drawable.ffr_17, R.drawable.ffr_25, R.drawable.ffr_29
        };   
        
        // Without names, the four unvoiced funny fruits join the set, giving 15 ids instead of 11.
        if(!hasFunnyFruitNames())
        {
        	funnyFruits = new Integer[]
        	{ 
        			R.drawable.ffr_19, R.drawable.ffr_1, R.drawable.ffr_3, R.drawable.ffr_5, R.drawable.ffr_7, R.drawable.ffr_9, R.drawable.ffr_11, R.drawable.ffr_13, 
        			R.drawable.ffr_15, R.drawable.ffr_17, R.drawable.ffr_21, R.drawable.ffr_23, R.drawable.ffr_25, R.drawable.ffr_27, R.drawable.ffr_29
        	};   
        }

        Integer[] bagIds = new Integer[]
        { 
                R.drawable.lt2_cl2, R.drawable.lt2_cl4, R.drawable.lt2_cl6, R.drawable.lt2_cl8, R.drawable.lt2_cl10, R.drawable.lt2_cl12, 
                R.drawable.lt2_cl14, R.drawable.lt2_cl16, R.drawable.lt2_cl18
        };

        Integer[] homeIds = new Integer[]
        { 
                R.drawable.lt2_hm2, R.drawable.lt2_hm4, R.drawable.lt2_hm6, R.drawable.lt2_hm8, R.drawable.lt2_hm10, R.drawable.lt2_hm12, 
                R.drawable.lt2_hm14, R.drawable.lt2_hm16, R.drawable.lt2_hm18
        };

        Integer[] seeAnimalIds = new Integer[]
        { 
                R.drawable.se_15, R.drawable.se_1, R.drawable.se_5, R.drawable.se_7, R.drawable.se_9, R.drawable.se_11, 
                R.drawable.se_13, R.drawable.se_17, R.drawable.se_3, R.drawable.se_19
        };

        Integer[] faceIds = new Integer[]
        { 
                R.drawable.fc_27, R.drawable.fc_31, R.drawable.fc_1, R.drawable.fc_3, R.drawable.fc_5, R.drawable.fc_7, 
                R.drawable.fc_9, R.drawable.fc_11, R.drawable.fc_13, R.drawable.fc_15, R.drawable.fc_17, R.drawable.fc_21, 
                R.drawable.fc_23, R.drawable.fc_19, R.drawable.fc_25, R.drawable.fc_29
        };

        Integer[] triangleIds = new Integer[]
        { 
                R.drawable.cc6, R.drawable.cc2, R.drawable.cc4, R.drawable.cc8, R.drawable.cc10, R.drawable.cc12, 
                R.drawable.cc14, R.drawable.cc16, R.drawable.cc18
        };

        Integer[] insects = new Integer[]
        { 
                R.drawable.in_5, R.drawable.in_1, R.drawable.in_3, R.drawable.in_9, R.drawable.in_7, R.drawable.in_11, 
                R.drawable.in_13, R.drawable.in_15, R.drawable.in_17
        };
        
        Integer[] shapes = new Integer[]
        { 
        		R.drawable.sh2_ch5, R.drawable.sh2_ch1, R.drawable.sh2_ch17, R.drawable.sh2_ch7, R.drawable.sh2_ch9, R.drawable.sh2_ch11, R.drawable.sh2_ch13,
        		R.drawable.sh2_ch15, R.drawable.sh2_ch3, R.drawable.sh2_ch19, R.drawable.sh2_ch21, R.drawable.sh2_ch23, R.drawable.sh2_ch25, R.drawable.sh2_ch27,
        		R.drawable.sh2_ch29
        }; 
        
        Integer[] sizes = new Integer[]
        { 
        		R.drawable.bms_10, R.drawable.bms_11, R.drawable.bms_12, R.drawable.bms_13, R.drawable.bms_14, R.drawable.bms_15, R.drawable.bms_16,
        		R.drawable.bms_17, R.drawable.bms_18
        }; 
        
        Integer[] cars = new Integer[]
        { 
        		R.drawable.cr_16, R.drawable.cr_2, R.drawable.cr_4, R.drawable.cr_6, R.drawable.cr_8, R.drawable.cr_10, R.drawable.cr_12, R.drawable.cr_14, R.drawable.cr_18,
        };
        
        Integer[] animalSimilarity;  
        // The pig-free variant differs only by dropping lt1_anm6; the remaining ids keep the same
        // order.
        Integer[] animalsForStanding = addPig() ? new Integer[]  
        { 
        		R.drawable.lt1_anm10, R.drawable.lt1_anm4,  R.drawable.lt1_anm2,
        		R.drawable.lt1_anm8, R.drawable.lt1_anm14, R.drawable.lt1_anm18, 
        		R.drawable.lt1_anm24, 
        		R.drawable.lt1_anm6, R.drawable.lt1_anm16, R.drawable.lt1_anm12, 
        		R.drawable.lt1_anm22, R.drawable.lt1_anm28, R.drawable.lt1_anm30, 
        		R.drawable.lt1_anm32, R.drawable.lt1_anm34, R.drawable.lt1_anm36,
        } : new Integer[]  
                { 
                		R.drawable.lt1_anm10, R.drawable.lt1_anm4,  R.drawable.lt1_anm2,
                		R.drawable.lt1_anm8, R.drawable.lt1_anm14, R.drawable.lt1_anm18, 
                		R.drawable.lt1_anm24, 
                		R.drawable.lt1_anm16, 
                		R.drawable.lt1_anm12, 
                		R.drawable.lt1_anm22, R.drawable.lt1_anm28, R.drawable.lt1_anm30, 
                		R.drawable.lt1_anm32, R.drawable.lt1_anm34, R.drawable.lt1_anm36,
                };

        // The pig variant holds twelve ids and the pig-free one ten; lt1_anm6 and lt1_anm16 are
        // both absent from the latter.
        if(addPig())
        {
            animalSimilarity = new Integer[]    
            { 
                R.drawable.lt1_anm10, R.drawable.lt1_anm4,  R.drawable.lt1_anm8, 
                R.drawable.lt1_anm6, R.drawable.lt1_anm16, R.drawable.lt1_anm12, 
                R.drawable.lt1_anm22, R.drawable.lt1_anm28, R.drawable.lt1_anm30, 
                R.drawable.lt1_anm32, R.drawable.lt1_anm34, R.drawable.lt1_anm36
            };
        }
        else
        {
            animalSimilarity = new Integer[]    
            { 
                R.drawable.lt1_anm10, R.drawable.lt1_anm4,  R.drawable.lt1_anm8, 
                R.drawable.lt1_anm12, R.drawable.lt1_anm22, R.drawable.lt1_anm28, 
                R.drawable.lt1_anm30, R.drawable.lt1_anm32, R.drawable.lt1_anm34, 
                R.drawable.lt1_anm36
            };
        }
        
        // Languages with all standing-animal names use the longer set, which also holds the bird,
        // snail, fish and flamingo ids voiced for them.
        if(hasAllStandingAnimalNames())
        {
        	animalSimilarity = animalsForStanding;
        }

        Integer[] coloring = new Integer[] 
        { 
                R.drawable.fl17, R.drawable.fl1, R.drawable.fl5, R.drawable.fl7, R.drawable.fl9, R.drawable.fl11, 
                R.drawable.fl13, R.drawable.fl15, R.drawable.fl3, R.drawable.fl19, R.drawable.fl21, R.drawable.fl23, 
                R.drawable.fl25, R.drawable.fl27, R.drawable.fl29,
        };
          
        Integer[] transportation = new Integer[] 
        { 
                R.drawable.tr_22, R.drawable.tr_4, R.drawable.tr_6, R.drawable.tr_8, R.drawable.tr_10, R.drawable.tr_12, 
                R.drawable.tr_14, R.drawable.tr_16, R.drawable.tr_18, R.drawable.tr_20, R.drawable.tr_2, R.drawable.tr_24, 
                R.drawable.tr_28, R.drawable.tr_30, R.drawable.tr_32, R.drawable.tr_34, R.drawable.tr_36,
        };
        
        Integer[] simpleNumber = new Integer[]  
        { 
        		R.drawable.nmb_14, R.drawable.nmb_2, R.drawable.nmb_4, R.drawable.nmb_6, R.drawable.nmb_8, R.drawable.nmb_12, 
        		R.drawable.nmb_10, R.drawable.nmb_16, R.drawable.nmb_18
        };

        Integer[] fruits = new Integer[]  
        { 
                R.drawable.fr_4, R.drawable.fr_6, R.drawable.fr_8, R.drawable.fr_10, R.drawable.fr_12, 
                R.drawable.fr_14, R.drawable.fr_16, R.drawable.fr_18, R.drawable.fr_20, R.drawable.fr_28
        };

        Integer[] fruitsNoWatermelon = new Integer[]  
        { 
                R.drawable.fr_2, R.drawable.fr_4, R.drawable.fr_6, R.drawable.fr_8, R.drawable.fr_10, R.drawable.fr_14, 
                R.drawable.fr_16, R.drawable.fr_18, R.drawable.fr_20, R.drawable.fr_28
        };

        // Fruit set choice mirrors matchDragDropIds. Watermelon languages keep the ten voiced ids.
        // Russian and Portuguese use fruitsNoWatermelon, which adds fr_2 for the apple clip and
        // drops fr_12. All others get thirteen ids, all registered without clips.
        if(!hasWatermelon())
        {
        	if(hasFruitNamesWithoutWatermelon())
        	{
        		fruits = fruitsNoWatermelon;
        	}
        	else
        	{
        		fruits = new Integer[]  
        	        { 
                			R.drawable.fr_2, R.drawable.fr_4, R.drawable.fr_6, R.drawable.fr_8, R.drawable.fr_10, R.drawable.fr_12, 
                			R.drawable.fr_14, R.drawable.fr_16, R.drawable.fr_18, R.drawable.fr_20, R.drawable.fr_28, R.drawable.fr_22,  
                			R.drawable.fr_24
        	        };
        	}
        }
        
        Integer[] emotions = new Integer[] 
        { 
                R.drawable.lt2_em2, R.drawable.lt2_em4, R.drawable.lt2_em6, R.drawable.lt2_em8, R.drawable.lt2_em10, R.drawable.lt2_em12, 
                R.drawable.lt2_em14, R.drawable.lt2_em18, R.drawable.lt2_em20, R.drawable.lt2_em24, R.drawable.lt2_em26, R.drawable.lt2_em28, 
                R.drawable.lt2_em30,
        };
        
        Integer[] fun = new Integer[] 
        { 
                R.drawable.fn_1, R.drawable.fn_3, R.drawable.fn_5, R.drawable.fn_7, R.drawable.fn_9, R.drawable.fn_11, R.drawable.fn_13, R.drawable.fn_15, 
                R.drawable.fn_23, R.drawable.fn_19, R.drawable.fn_21, R.drawable.fn_25, R.drawable.fn_27, R.drawable.fn_29, R.drawable.fn_31, 
        };
        
        
        Integer[] childEmotions = new Integer[]  
        { 
                R.drawable.cm_2, R.drawable.cm_4, R.drawable.cm_6, R.drawable.cm_8, R.drawable.cm_10, R.drawable.cm_12, 
                R.drawable.cm_14, R.drawable.cm_16, R.drawable.cm_18
        };
          
        Integer[] baby = new Integer[] 
        { 
                R.drawable.bab_5, R.drawable.bab_3, R.drawable.bab_1, R.drawable.bab_7, R.drawable.bab_9, R.drawable.bab_13, R.drawable.bab_15, R.drawable.bab_17, R.drawable.bab_19, R.drawable.bab_21,
                R.drawable.bab_23, R.drawable.bab_25, R.drawable.bab_27, R.drawable.bab_29, R.drawable.bab_31
        };
        
        Integer[] tools = new Integer[]  
        { 
                R.drawable.lt2_tl2, R.drawable.lt2_tl4, R.drawable.lt2_tl6, R.drawable.lt2_tl8, R.drawable.lt2_tl10, R.drawable.lt2_tl12, 
                R.drawable.lt2_tl14, R.drawable.lt2_tl16, R.drawable.lt2_tl18
        };
        
        Integer[] animalFaces = addPig() ? 
        new Integer[]  
        { 
        		R.drawable.an_17, R.drawable.an_3,  
        		R.drawable.an_29, R.drawable.an_31, R.drawable.an_9, 
        		R.drawable.an_1, R.drawable.an_19, R.drawable.an_21, 
        		R.drawable.an_23, R.drawable.an_7, R.drawable.an_27
        } : 
        new Integer[]  
                { 
                		R.drawable.an_17, R.drawable.an_3,  
                		R.drawable.an_29, R.drawable.an_31, R.drawable.an_9, 
                		R.drawable.an_1, R.drawable.an_19, R.drawable.an_21, 
                		R.drawable.an_23, R.drawable.an_7
                };
        
        Integer[] animalFaces2 = addPig() ? 
        new Integer[]  
        { 
                R.drawable.an_17, R.drawable.an_3,  
                R.drawable.an_29, R.drawable.an_31, R.drawable.an_1, 
                R.drawable.an_19, R.drawable.an_21, R.drawable.an_23,
                R.drawable.an_7, R.drawable.an_27, R.drawable.an_13,
        } : 
        new Integer[]  
                { 
                        R.drawable.an_17, R.drawable.an_3,  
                        R.drawable.an_29, R.drawable.an_31, R.drawable.an_1, 
                        R.drawable.an_19, R.drawable.an_21, R.drawable.an_23,
                        R.drawable.an_7, R.drawable.an_13,
                };

        Integer[] animalFaces3 = new Integer[]  
        { 
                R.drawable.an_17, R.drawable.an_3,  
                R.drawable.an_29, R.drawable.an_31, R.drawable.an_1, 
                R.drawable.an_19, R.drawable.an_21, R.drawable.an_23,
                R.drawable.an_7, R.drawable.an_13
               };
        // Arabic with names uses animalFaces3, which has no pig. Other named languages use
        // animalFaces2, with an_13 in place of an_9. Unnamed languages keep animalFaces, which
        // still holds an_9, since only the unnamed variant pairs it.
        if(isArabic() && hasAnimalFaceNames())
        {
        	animalFaces = animalFaces3;
        }
        else if(hasAnimalFaceNames())
        {
        	animalFaces = animalFaces2;
        }
        
        Integer[] penguins = new Integer[]  
        { 
                R.drawable.pn7, R.drawable.pn3, R.drawable.pn1, R.drawable.pn5, R.drawable.pn9, R.drawable.pn11, 
                R.drawable.pn13, R.drawable.pn15, R.drawable.pn17
        };
        
        Integer[] electricity = new Integer[]    
        { 
                R.drawable.kt_25, R.drawable.kt_5, R.drawable.kt_3, R.drawable.kt_13, R.drawable.kt_7, 
                R.drawable.kt_9, R.drawable.kt_11, R.drawable.kt_19, R.drawable.kt_21, R.drawable.kt_23,
        };
         
        Integer[] animalsRealCartoon;  
        // Named languages use pt_10; others get pt_20, which only the unnamed branch of
        // matchDragDropIds pairs.
        if(HasAllAnimals())
        {
        	animalsRealCartoon = new Integer[]  
            { 
        			R.drawable.pt_2, R.drawable.pt_4, R.drawable.pt_6, R.drawable.pt_8, R.drawable.pt_10, 
        			R.drawable.pt_12, R.drawable.pt_14, R.drawable.pt_16, R.drawable.pt_18
            };
        }
        else
        {
        	animalsRealCartoon = new Integer[]  
            { 
        			R.drawable.pt_2, R.drawable.pt_4, R.drawable.pt_6, R.drawable.pt_8, R.drawable.pt_20, 
        			R.drawable.pt_12, R.drawable.pt_14, R.drawable.pt_16, R.drawable.pt_18
            };
        }
        
        Integer[] balloons = new Integer[]   
        { 
        		R.drawable.pa_2, R.drawable.pa_4, R.drawable.pa_6, R.drawable.pa_8, R.drawable.pa_10, 
        		R.drawable.pa_12, R.drawable.pa_14, R.drawable.pa_16, R.drawable.pa_18
        }; 
        
        // Completion sets list the drag ids of result pairs; for example, cr2_2 is the card for
        // drop cr2_1 with result image cr2_3.
        Integer[] carCompletion = new Integer[]  
        { 
                R.drawable.cr2_2, R.drawable.cr2_5, R.drawable.cr2_8 ,R.drawable.cr2_11, R.drawable.cr2_14 ,R.drawable.cr2_17,
                R.drawable.cr2_20 ,R.drawable.cr2_23, R.drawable.cr2_26  
        }; 
        
        Integer[] objectCompletion = new Integer[]  
        { 
                R.drawable.co_1, R.drawable.co_4, R.drawable.co_7 ,R.drawable.co_10, R.drawable.co_13 ,R.drawable.co_16,
                R.drawable.co_19, R.drawable.co_22, R.drawable.co_25  
        }; 
        
        Integer[] fruitsAndVegetables = new Integer[]   
        { 
                R.drawable.fu_2, R.drawable.fu_4, R.drawable.fu_6, R.drawable.fu_8, R.drawable.fu_10, R.drawable.fu_12, 
                R.drawable.fu_14, R.drawable.fu_16, R.drawable.fu_18
        }; 
        
        Integer[] shoes = new Integer[]    
        { 
                R.drawable.sh_1, R.drawable.sh_4, R.drawable.sh_7, R.drawable.sh_10, R.drawable.sh_13, R.drawable.sh_16, 
                R.drawable.sh_19, R.drawable.sh_22, R.drawable.sh_25
        };
        
        Integer[] awra = new Integer[]  
        { 
                R.drawable.babsh_1, R.drawable.babsh_3, R.drawable.babsh_5, R.drawable.babsh_7, R.drawable.babsh_9, R.drawable.babsh_11,
                R.drawable.babsh_13, R.drawable.babsh_15, R.drawable.babsh_17
        };
        
        Integer[] shapesNames = new Integer[]   
        { 
                R.drawable.shem_1, R.drawable.shem_3, R.drawable.shem_5, R.drawable.shem_7, R.drawable.shem_9, R.drawable.shem_11,
                R.drawable.shem_13, R.drawable.shem_15, R.drawable.shem_17
        };
        
        Integer[] sweets = new Integer[]  
        { 
                R.drawable.sw_1, R.drawable.sw_3, R.drawable.sw_5, R.drawable.sw_7, R.drawable.sw_9, R.drawable.sw_11, R.drawable.sw_13, 
                R.drawable.sw_15, R.drawable.sw_17
        };
        
        Integer[] numbers = new Integer[]  
        { 
                R.drawable.na2_1, R.drawable.na2_3, R.drawable.na2_5, R.drawable.na2_7, R.drawable.na2_9,  
                R.drawable.na2_2, R.drawable.na2_4, R.drawable.na2_6, R.drawable.na2_8,
        };
        
        Integer[] sizes2 = new Integer[]   
        { 
                R.drawable.cl_1, R.drawable.cl_3, R.drawable.cl_5, R.drawable.cl_7, R.drawable.cl_9, R.drawable.cl_2, 
                R.drawable.cl_4, R.drawable.cl_6, R.drawable.cl_8
        };
        
        Integer[] animalComplete = new Integer[]
        { 
                R.drawable.ani_2, R.drawable.ani_5, R.drawable.ani_8, R.drawable.ani_11, R.drawable.ani_14, 
                R.drawable.ani_17, R.drawable.ani_20, R.drawable.ani_23, R.drawable.ani_26, R.drawable.ani_29, 
                R.drawable.ani_32, R.drawable.ani_35, R.drawable.ani_38
        };
        
        Integer[] animalFaces4 = new Integer[]  
        { 
                R.drawable.fac_1, R.drawable.fac_3,  
                R.drawable.fac_5, R.drawable.fac_7, R.drawable.fac_9, 
                R.drawable.fac_11, R.drawable.fac_13, R.drawable.fac_15,
                R.drawable.fac_17
        };  
        // Section type comes from the static value set by setCurrentSectionType or restored in
        // onCreate. Each branch registers twelve level-1 questions numbered from 1; the last two
        // arguments are the feedback image and the levels-page icon.
        if(CMultiLevelsLessonData.s_currentSectionType == CApplicationController.SectionType.LEVEL_2)
        {
            int questionCounter = 1;
            createQuestion(1, questionCounter++, "car-completion",          carCompletion, 	  	  R.drawable.fd_ch9,   R.drawable.cr2_12);
            createQuestion(1, questionCounter++, "friuts",                  fruits, 		  	  R.drawable.fd_ch3,   R.drawable.fr_12);
            createQuestion(1, questionCounter++, "electricity",             electricity, 	      R.drawable.fd_ch4,   R.drawable.kt_1);
            createQuestion(1, questionCounter++, "balloons",                balloons, 	          R.drawable.fd_ch4,   R.drawable.pa_6);
            createQuestion(1, questionCounter++, "fruits",                  fruitsAndVegetables,  R.drawable.fd_ch7,   R.drawable.fu_16);
            createQuestion(1, questionCounter++, "shoes",                   shoes, 	          R.drawable.fd_ch8,   R.drawable.sh_13);
            createQuestion(1, questionCounter++, "animal-face2",            animalFaces4, 	      R.drawable.fd_ch6,   R.drawable.fac_14);
            createQuestion(1, questionCounter++, "sizes2",                  sizes2, 			  R.drawable.fd_ch5,   R.drawable.cl_4);
            createQuestion(1, questionCounter++, "shapes",                	shapesNames, 	      R.drawable.fd_ch6,   R.drawable.shem_17);
            createQuestion(1, questionCounter++, "sweets",                	sweets,              				R.drawable.fd_ch4,   R.drawable.sw_15);
            createQuestion(1, questionCounter++, "numbers",           	    numbers, 			  R.drawable.fd_ch2,   R.drawable.na_5);
            createQuestion(1, questionCounter++, "objects-completion",  	objectCompletion,     R.drawable.fd_ch6,   R.drawable.co_3);
        }
        else if(CMultiLevelsLessonData.s_currentSectionType == CApplicationController.SectionType.LEVEL_1)
        {
            int questionCounter = 1;
            createQuestion(1, questionCounter++, "animal-faces",    	    animalFaces,        R.drawable.fd_ch7,   R.drawable.an_17);
            createQuestion(1, questionCounter++, "car",                     cars,  		        R.drawable.fd_ch5,   R.drawable.cr_4);
            // Opening-sound questions play their clip from loadQuestion every time the question is
            // loaded.
            createQuestionWithOpeningSound(1, questionCounter++, "fun",                     fun,  			    R.drawable.fd_ch10,   R.drawable.fns_1, R.raw.drum_roll_01);
            createQuestion(1, questionCounter++, "numbers-simple",         	simpleNumber,       R.drawable.fd_ch8,   R.drawable.nmb_14);
            createQuestion(1, questionCounter++, "animals-realCartoon",  	animalsRealCartoon, R.drawable.fd_ch3,   R.drawable.pt_19);
            createQuestionWithOpeningSound(1, questionCounter++, "insects",	   	        	insects,            R.drawable.fd_ch9,   R.drawable.in_16, R.raw.crickets_loop);
            // Icons taken from element 0 follow the set's first entry, so reordering that array
            // changes the icon.
            createQuestion(1, questionCounter++, "animal-similarity",       animalSimilarity, 	R.drawable.fd_ch3,   animalSimilarity[0]);
            createQuestionWithOpeningSound(1, questionCounter++, "child-emmotion", 				childEmotions,      R.drawable.fd_ch9,   R.drawable.cm_18, R.raw.kids_playground);
            createQuestionWithOpeningSound(1, questionCounter++, "see_animals", 				seeAnimalIds,       R.drawable.fd_ch1,   R.drawable.sea_1, R.raw.lake_waves_lapping_gentle_beach);
            createQuestion(1, questionCounter++, "penguin", 				penguins,            R.drawable.fd_ch2,   penguins[0]);
            createQuestion(1, questionCounter++, "sizes",                   sizes, 			    R.drawable.fd_ch9,   R.drawable.bms_4);
            createQuestion(1, questionCounter++, "funny-fruits",            funnyFruits,         R.drawable.fd_ch3,   funnyFruits[0]); 
        }
        else
        {
            int questionCounter = 1; 
            createQuestion(1, questionCounter++, "awra",    	   			  awra,        	   R.drawable.fd_ch10,   R.drawable.babsh_13);
            createQuestion(1, questionCounter++, "triangle",                  triangleIds,     R.drawable.fd_ch5,   triangleIds[0]);
            createQuestion(1, questionCounter++, "animal-complete",           animalComplete, R.drawable.fd_ch4,  R.drawable.ani_39);
            createQuestion(1, questionCounter++, "baby",            		   baby,            R.drawable.fd_ch10,   R.drawable.bab_4);
            createQuestion(1, questionCounter++, "home",            		   homeIds,         R.drawable.fd_ch7,   R.drawable.lt2_hm1);
            createQuestion(1, questionCounter++, "bag",                       bagIds,          R.drawable.fd_ch8,   bagIds[0]);
            createQuestion(1, questionCounter++, "rouse-colring",              coloring,       R.drawable.fd_ch4,   coloring[0]);
            createQuestion(1, questionCounter++, "emmotions", 				   emotions,        R.drawable.fd_ch10,   emotions[0]);
            createQuestion(1, questionCounter++, "faces",                 faceIds,         R.drawable.fd_ch6,   R.drawable.fc_21);
            createQuestion(1, questionCounter++, "shapes",    		           shapes,      R.drawable.fd_ch4,   shapes[0]);
            createQuestion(1, questionCounter++, "transportation",    	   transportation, R.drawable.fd_ch2,   transportation[0]);
            createQuestion(1, questionCounter++, "tools", 			           tools,        R.drawable.fd_ch1,   R.drawable.lt2_tl7);
        } 
    }
	
    /**
     * Returns false when no view is registered for the chosen icon, or when the icon has no
     * animation; only the sea_1 and bms_4 icons have one here. A successful play records the
     * question, counts toward s_maxAnimatioPlays and sets the next random delay, and m_handler
     * then stamps the time.
     */
    public boolean playIconAnimation(int level, int question)
    {
		Integer questionIcon = getQuestionIcon(level, question);
		ImageView imageView = m_questionIconView[level - 1][question - 1];
		if(null == imageView )
		{
			return false;
		}
	
		if(questionIcon == R.drawable.sea_1)
		{
			 CViewAnimationService.replaceImageSource(imageView, R.drawable.sea_1, R.drawable.sea_2, R.drawable.sea_3, 400, 6);
	     }
		
		if(questionIcon == R.drawable.bms_4)
		{
			CViewAnimationService.scaleAnimation(imageView, 1.0f, 0.7f, 1.0f, 0.7f, 1000, 1);
		}

		if(questionIcon == R.drawable.sea_1 || questionIcon == R.drawable.bms_4)
		{
			m_playedAnimationCounter++;
			m_lastPlayedAnimationLevel = level;
			m_lastPlayedAnimationQuestion = question;
			// For example, if rand(1,2) returns 2, the next play waits 2 * 10000 = 20000 ms after
			// the handler stamps the time.
			m_delayToNextAnimation = RandomService.rand(1,2) * s_minDelayBetweenAnimations;
			return true;
		}

		return false;
    }
    
    /**
     * Stores the icon view by 1-based level and question; playIconAnimation can animate a question
     * only after this call.
     */
    public void setIconView(int level, int question, ImageView view)
    {
    	m_questionIconView[level - 1][question - 1] = view; 
    }

    /**
     * Returns null for questions fillQuestions did not fill, which includes every level past 1.
     */
    @Override
    public Integer getQuestionIcon(int level, int question)
    {
    	return m_questionIcon[level - 1][question - 1];
    }

    /**
     * Cancels any existing timer and schedules a fresh task every 100 ms, starting at once. The
     * task runs on the timer's own thread, so it only chooses and posts; m_handler touches the
     * views on the main thread.
     */
    private void startAnimationTask()
    {
    	//cancel previous
    	m_animationTaskTimer.cancel();
    	//create new
    	m_animationTaskTimer = new Timer();
	    
    	m_animationTaskTimer.scheduleAtFixedRate(new TimerTask() 
		{
		   @Override
		   public void run() 
		   {
			  // Nothing is posted while the application is inactive.
			  if(!m_data.m_applicationIsActive)
			  {
				  return;
			  }
			  if(m_playedAnimationCounter > s_maxAnimatioPlays)
			  {
				  return;
			  }

			  // A random pick that lands on a question with no registered icon view produces no
			  // play and is retried 100 ms later.
			  int level = RandomService.rand(1,m_data.m_levelsNum);
			  int question = RandomService.rand(1, m_data.m_levelQuestionsNum);
			  
			  // Skipping the last animated pair forces a different icon next time.
			  if(level == m_lastPlayedAnimationLevel && question == m_lastPlayedAnimationQuestion)
			  {
				  return;
			  }
			  
 			  Date now = new Date();
			  // For example, with the last play at 50000 ms and a delay of 10000 ms, ticks before
			  // 60000 are skipped and the first tick at or after 60000 posts.
			  if(m_lastAnimationPlayTime == null || now.getTime() - m_lastAnimationPlayTime.getTime() >= m_delayToNextAnimation)
			  {
				  m_playAnimationIconLevel = level;
				  m_playAnimationIconQuestion = question; 
				  m_handler.obtainMessage(1).sendToTarget();
			  }
		   }
		}, 0, 100);
    }

    /**
     * Takes 1-based level and question numbers, converts them to indices here, and stores the set
     * array as given.
     */
    private void createQuestion(int levelNumber, int questionNumber, String questionId, Integer[] shapes, Integer feedback, Integer iconResourceId)
    {    
        m_questionFeedback[levelNumber - 1][questionNumber - 1] = feedback;
        m_questionIcon[levelNumber - 1][questionNumber - 1] = iconResourceId;
        m_matchShapes[levelNumber - 1][questionNumber - 1] = new CMatchShapes(shapes, questionId);
    }

    /**
     * Writes the same fields as createQuestion plus the opening sound, which loadQuestion plays
     * whenever this question loads.
     */
    private void createQuestionWithOpeningSound(int levelNumber, int questionNumber, String questionId, Integer[] shapes, Integer feedback, Integer iconResourceId, Integer soundResourceId)
    {
    	createQuestion(levelNumber, questionNumber, questionId, shapes, feedback, iconResourceId);
        m_questionFeedback[levelNumber - 1][questionNumber - 1] = feedback;
        m_questionIcon[levelNumber - 1][questionNumber - 1] = iconResourceId;
        m_matchShapes[levelNumber - 1][questionNumber - 1] = new CMatchShapes(shapes, questionId);
        m_questionSound[levelNumber - 1][questionNumber - 1] = soundResourceId;
    }

    @Override
    public void loadLevelsPage(int currentLevel, boolean home)
	{
    	RelativeLayout matchLayout = (RelativeLayout) findViewById(R.id.match_layout);
        // Passes the match layout and background to the lesson data, which builds the levels page;
        // home is passed through unchanged.
        m_data.loadLevelsPage(matchLayout, R.drawable.questions_background, 1, 4, 3, currentLevel, home, false);
	}

	/**
	 * Locked or out-of-range questions stop the timer and return to the levels page; moving past
	 * the last question ends this way, because the next-question paths call loadQuestion with
	 * question + 1. Otherwise it resets state, builds header, card row, grid area and footer, and
	 * draws nine random ids from the stored set.
	 */
	@Override
	public void loadQuestion(int level, int question)
	{	    
		 // Cleared so a finger still flagged as down on the previous grid cannot block the first
		 // drag.
		 m_touchDownIsActive = false;
		if(m_data.m_applicationController.isQuestionForPurchase(getType(), level, question) ||
				m_data.isQuestionNumberExceedingLevelQuestionsNumber(level, question))
		{
			m_data.endTimer();
			loadLevelsPage(level, false);
			 return;
		}
		
		// The opening sound, if any, starts before the screen is rebuilt.
		if(m_questionSound[level - 1][question - 1] != null)
		{
			m_data.m_examAudioPlayer.playRawAudioFile(m_questionSound[level - 1][question - 1]);
		}
		
		m_currentQuestionStartTime = new Date();
   
		// The current level and question are stored on the lesson data, where the feedback page
		// and ad listeners read them to go to the next or same question.
		m_data.m_currentLevel = level;
	    m_data.m_currentQuestionNumber = question;
	    // One draw in 1..100 picks the gift. For example, 25 gives balloons, 60 gives the rocket,
	    // and 90 gives neither, so stars follow in LoadQuestionsInBetweenPageOld.
	    int poss = RandomService.rand(1, 100);
	    m_addBalloonGift = poss <= 40 ; //40 percents
	    m_addRocketGift = !m_addBalloonGift && poss <= 80 ; //40 percents
	    
	    RelativeLayout matchLayout = (RelativeLayout) findViewById(R.id.match_layout);
	    // Clears the previous question's views before the new layout is built.
	    m_data.clearWindow(matchLayout);
	    matchLayout.setBackgroundResource(R.drawable.playing_bg);

	    //layout dimentions
	    int displayWidth = m_data.m_displayService.getWidth();
	    int displayHeight = m_data.m_displayService.getHeight();
	    int headerHeight = getHeaderHeight();
	    int footerHeight = getFooterHeight();
 	    int imageWidth = getImageWidth(headerHeight + footerHeight);
	    // The grid area gets what remains after the header, one card row and the footer. With a
	    // 1920 px high display, a 192 px header, a 288 px footer and 320 px images, it is 1920 -
	    // 192 - 320 - 288 = 1120 px.
	    int gridHeight = displayHeight - headerHeight - imageWidth - footerHeight;
	    
	    //layout creation
	    RelativeLayout headerLayout = new RelativeLayout(this);
	    // Fixed ids let the BELOW rules chain header, card row, grid area and footer; each id is
	    // set before the next rule reads it through getId.
	    headerLayout.setId(31);
	    RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

	    RelativeLayout shapeLayout = new RelativeLayout(this);
	    shapeLayout.setId(32);
	    RelativeLayout.LayoutParams shapeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageWidth);
	    shapeLayoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());

	    RelativeLayout gridAreaLayout = new RelativeLayout(this);
	    gridAreaLayout.setId(33);
	    RelativeLayout.LayoutParams gridLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, gridHeight);
	    gridLayoutParams.addRule(RelativeLayout.BELOW, shapeLayout.getId());

	    RelativeLayout footerLayout = new RelativeLayout(this);
	    RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
	    footerParams.addRule(RelativeLayout.BELOW, gridAreaLayout.getId());
	    
	    //create layout
	    matchLayout.addView(headerLayout, rlParams);
	    matchLayout.addView(shapeLayout, shapeLayoutParams);
	    matchLayout.addView(gridAreaLayout, gridLayoutParams);
	    matchLayout.addView(footerLayout, footerParams);

	    // The exit button is added on top of the four stacked sections.
	    m_data.addExitQuestionButton(matchLayout);

	    //add timer if necessary
	    if(m_data.m_applicationController.isQuestionTimerEnabled())
	    {
		    // The timer image sits in the top right corner, sized to the back-button height and
		    // offset by the back side margin.
		    m_data.m_currentQuestionTimerImage = new ImageView(this);
		    int height = m_data.getBackHeight();
		    int width = ImageService.getScalledWidth(this, R.drawable.tmr_0, height);
            m_data.m_currentQuestionTimerImage.setBackgroundResource(R.drawable.tmr_0);
            rlParams = new RelativeLayout.LayoutParams(width, height);
		    int sideMargin = m_data.getBackSideMargin();
            rlParams.setMargins(displayWidth - sideMargin - width, sideMargin, 0,0);
		    matchLayout.addView(m_data.m_currentQuestionTimerImage, rlParams);
	    }

	    int levelIndex = level - 1;
	    int questionIndex = question - 1;
	    // Cloning keeps the stored set's order intact. The shuffled copy is then cut to its first
	    // nine, so a fifteen-id set shows a random nine.
	    Integer[] shapes = m_matchShapes[levelIndex][questionIndex].m_shapes.clone();
        RandomService.shuffle(shapes);

        Integer[] tmp = new Integer[s_numberOfShapesInQuestion];
        System.arraycopy(shapes, 0, tmp, 0, s_numberOfShapesInQuestion);
        shapes = tmp;
        
        Integer[] dropImages  = new Integer[s_numberOfShapesInQuestion];
        for(int i = 0; i < s_numberOfShapesInQuestion; i++)
        {
        	// Cells show the drop-side image of each drawn card, in drawn order. addDragImages
        	// reshuffles the cards, so the stack order does not reveal the grid order.
        	dropImages[i] = getDropImage(shapes[i]); 
        }
        
        CMatchQuestion matchQuestion = new CMatchQuestion(this, dropImages, imageWidth, imageWidth);
        String currentQuestionId = m_matchShapes[levelIndex][questionIndex].m_questionId;
        // Half of the overall spacing goes between neighbouring cells, so three columns use two
        // gaps.
        int space = getInbetweenImagesOverallSpacing() / 2;
        //grid for drop images
	    GridView gridView = new GridView(this);
	    // Three columns with nine cells give three rows.
	    gridView.setNumColumns(3);
	    gridView.setGravity(Gravity.CENTER);
	    gridView.setAdapter(matchQuestion);
	    gridView.setHorizontalSpacing(space);
	    gridView.setVerticalSpacing(space);
	    // Tracks finger down and up on the grid. Returning false leaves the event to the GridView,
	    // so item clicks still fire.
	    gridView.setOnTouchListener(new View.OnTouchListener() 
	    {
			@Override
			public boolean onTouch(View v, MotionEvent ev) 
			{
				final int action = ev.getActionMasked();
				switch (action) 
				{
					case MotionEvent.ACTION_DOWN:
						m_touchDownIsActive = true;
						break;
					case MotionEvent.ACTION_UP:

						m_touchDownIsActive = false;
						break;
				}
				return false;
			}
		});
	    
        rlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The grid box is three cells plus two gaps in each direction, then centred. If the
        // adapter reports 320 px cells with a 20 px gap, the box is 1000 px, leaving (1080 - 1000)
        // / 2 = 40 px on each side of a 1080 px display and (1120 - 1000) / 2 = 60 px above it in
        // a 1120 px grid area.
        rlParams.width = 3 * matchQuestion.getImageWidth() + 2 * space;
        rlParams.height = 3 * matchQuestion.getImageHeight() + 2 * space;
        int sideMargin = (displayWidth - rlParams.width) / 2;
        int topMargin = (gridHeight - rlParams.height) / 2; 
        rlParams.setMargins(sideMargin, topMargin, sideMargin, 0);
         
	    // A transparent selector hides the GridView's press highlight.
	    gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    gridView.setId(34);
	    gridView.setOnItemClickListener(this);
	    
	    //drag images
        m_currentQuestionDragLayout = addDragImages(matchLayout, shapes, imageWidth, imageWidth, Math.max(headerHeight, (topMargin + headerHeight) * 66 / 100));
	    // The drag layer receives the stack, the grid and the question's card count before any
	    // drag or tap on this question.
	    m_dragLayer.setDragLayout(m_currentQuestionDragLayout);
        m_dragLayer.setDropGridView(gridView);
        m_dragLayer.setCurrentQuestion(level, question, s_numberOfShapesInQuestion);
        gridAreaLayout.addView(gridView, rlParams);

        // The question timer starts only after the layout is complete.
        m_data.startTimer();
        
        if(isAdsVersion())
        {
        	// The banner height matches the footer reserved above.
        	m_adsMediator.createAdaptiveBanner(matchLayout, true, getFooterHeight());
        }
    }
    
    private boolean isAdsVersion()
    {
    	return m_data.m_applicationController.isAdsVersion();
    }
    
    /**
     * 15% of the display height, for example 288 px on a 1920 px display.
     */
    private int getFooterHeight()
    {
    	return (int) (m_data.m_displayService.getHeight() * 0.15);
    }
     
    /**
     * 110% of the back-button layout height when the question timer is on. Otherwise it is the
     * smart banner height in ad versions, or else 10% of the display height (192 px at 1920 px).
     */
    private int getHeaderHeight()
    {
    	if(m_data.m_applicationController.isQuestionTimerEnabled())
    	{
    		return m_data.getBackLayoutHeight() * 11 / 10 ;
    	}
    	else
    	{
    		return isAdsVersion() ? AdSize.SMART_BANNER.getHeightInPixels(this) : m_data.m_displayService.getHeight() * 10 / 100;
    	}
    }
    
    /**
     * Builds the card stack: every card goes into one FrameLayout at the same centred spot, so the
     * cards overlap and the last one added is drawn on top. Only that top card starts visible and
     * draggable; the rest start transparent with dragging off. The frame itself is centred
     * horizontally in matchLayout at the given top margin.
     */
    private FrameLayout addDragImages(RelativeLayout matchLayout, Integer[] shapes, int imageWidth, int imageHeight, int topMargin)
    {
        Integer[] randomArray = shapes.clone();
        RandomService.shuffle(randomArray);

        FrameLayout frameLayout = new FrameLayout(this);
	     
        ImageService.setBackground(frameLayout, R.drawable.card_white_4);
         
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        int displayWidth = m_data.m_displayService.getWidth();
        // Centres the frame; for example, (1080 - 320) / 2 = 380 px on each side.
        int sideMargin = (displayWidth - imageWidth) / 2; 
        rlParams.setMargins(sideMargin, topMargin, sideMargin, 0);
        // 5% padding, for example 16 px for a 320 px card.
        int space = imageWidth * 5 / 100;
          
        // i walks the shuffled array backwards while j counts insertion positions. Child j
        // therefore holds randomArray[length - 1 - j], and the top child, j = length - 1, is
        // randomArray[0].
        for(int i = randomArray.length - 1, j = 0; i >= 0; i--, j++)
        {
        	// An Integer, so the card's own setBackgroundResource(Integer) keeps it as its drag image.
        	Integer imageId = randomArray[i];
            //drag Images
    	    CDragableImageView imageView = new CDragableImageView(this);
    	    imageView.setPadding(space, space, space, space);
    	    imageView.setBackgroundResource(imageId);
    	    imageView.m_enableDrag = false;
    	    // The card's view id is its drag-side image id; onItemClick compares the card's
    	    // getDropId with the clicked cell's id.
    	    imageView.setId(imageId);
    	    imageView.setAlpha(0.0f);
    	    // The last insertion is the top of the stack and the only card the child can move at
    	    // first.
    	    if(j == randomArray.length - 1)
	    	{
	    		imageView.setAlpha(1.0f);
	    		imageView.m_enableDrag = true;
	    	}	
    	    // Each card shares the lesson's drag controller and uses the activity as its touch,
    	    // click and long-click listener.
    	    imageView.setDragController(m_dragController);
    	    imageView.setOnTouchListener(this);
    	    imageView.setOnClickListener(this);
    	    imageView.setOnLongClickListener(this);
    	    float width = imageWidth - 2 * space; 
    	    float height = imageHeight - 2 * space; 
    	    // The box keeps the drawable's aspect ratio. Inside a 320 px card with 16 px padding
    	    // the box is 288 by 288, so a 400 by 200 drawable gets 288 by 144 and a 200 by 400
    	    // drawable gets 144 by 288.
    	    Drawable dr = getResources().getDrawable(imageId);
    	    if(dr.getIntrinsicWidth() > dr.getIntrinsicHeight())
    	    {
    	    	height = height * dr.getIntrinsicHeight() / dr.getIntrinsicWidth();
    	    }
    	    else
    	    {
    	    	width = width * dr.getIntrinsicWidth() / dr.getIntrinsicHeight();
    	    }
    	    
            FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams( (int) width, (int) height);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            flParams.gravity = Gravity.CENTER;
            // The explicit index j keeps z-order equal to insertion order.
            frameLayout.addView(imageView, j, flParams);
        }  

 	   Animation animShrink = AnimationUtils.loadAnimation(this, R.anim.shrink_horizontally_to_middle);
 	   Animation animGrow = AnimationUtils.loadAnimation(this, R.anim.grow_horizontally_from_middle);
 	   frameLayout.startAnimation(animShrink);
 	   frameLayout.startAnimation(animGrow);
         
	     matchLayout.addView(frameLayout, rlParams);
        return frameLayout;
    }

    /**
     * Half of the regular side margin; loadQuestion halves it again for each of the two gaps
     * between cells.
     */
    int getInbetweenImagesOverallSpacing()
    {
        return m_data.m_displayService.getRegularSideMargin() / 2;
    }
    /**
     * Same value as the spacing, used once on each outer side in getImageWidth.
     */
    int getGridMargin()
    {
    	return m_data.m_displayService.getRegularSideMargin() / 2;
    }
    
    /**
     * Returns the largest square card that fits three columns across and four rows down (three
     * grid rows plus the card row) after headers and footer. For example, on a 1080 by 1920
     * display with side margin 80 (spacing 40, margins 80) and 480 px of headers and footer: width
     * (1080 - 40 - 80) / 3 = 320, height (1920 - 480 - 40 - 80) / 4 = 330, result 320.
     */
    int getImageWidth(int allHeadersAndFooter)
    {
 	   int width = m_data.m_displayService.getWidth();
 	   int height = m_data.m_displayService.getHeight();
 	   int spaceBetweenImages = getInbetweenImagesOverallSpacing();
 	   int margins = 2 * getGridMargin();
 	   width = (width - spaceBetweenImages - margins) / 3;
 	   height = (height - allHeadersAndFooter - spaceBetweenImages - margins) / 4;
 	   return Math.min(width, height);
    }

	/**
	 * Records the stars through the lesson data and stops the timer before moving on.
	 * ShowStickersGift returns false, so this goes straight to LoadQuestionsInBetweenPage.
	 */
	@Override
	public void finishQuestion(int level, int question, int stars)
	{
		Log.i("","finish question #" + question + " @ level #" + level);
		m_data.finishQuestion(level,question,stars);
		m_data.endTimer();
		if(ShowStickersGift())
		{
			LoadStickersPage(false);
		}
		else
		{
			LoadQuestionsInBetweenPage();
		}
	}

    /**
     * Finishing the last question ends the section; otherwise the feedback page offers next,
     * repeat or home.
     */
    public void LoadQuestionsInBetweenPage() 
    {
    	if(m_data.areAllQuestionsFinished())
    	{
    		m_data.finishSection();
    	}
    	else
    	{
        	LoadFeedbackPage();
    	}
    }
    
	/**
	 * Builds the surprise page with the prize prefixes for the current section and three buttons.
	 * Each button plays the click sound and routes through showFullPageAdIfNeeded with probability
	 * 100, and the listener's onClose does the navigation: next question, same question, or levels
	 * page.
	 */
	private void LoadFeedbackPage()
	{
    	
        String onFile = s_prisesOnPrefix[s_lessonIndex];
        String offFile = s_prisesOffPrefix[s_lessonIndex];
        SurprisePageData pageData = new SurprisePageData(
        		R.drawable.questions_background, 
        		R.drawable.feedback_pop_up, 
        		R.drawable.feedback_example, 
        		R.drawable.fwd, 
        		R.drawable.reply, 
        		R.drawable.home,
        		onFile,
        		offFile, 
        		16, 
        		true, 
        		false);
        
        KidsFriendlyClickListener nextListener = new KidsFriendlyClickListener
        (
	    		new Callable<Void>() 
	    		{
	    			public Void call() 
	    			{
			        	
	    				m_data.m_examAudioPlayer.playClickQuestionIcon();
    		        	showFullPageAdIfNeeded(new QuestionNextAdListener(), 100);
			        	return null;
	    			}
	    		}
        );
        
        KidsFriendlyClickListener backListener = new KidsFriendlyClickListener
        (
	    		new Callable<Void>() 
	    		{
	    			public Void call() 
	    			{
	    				m_data.m_examAudioPlayer.playClickQuestionIcon();
			        	showFullPageAdIfNeeded(new QuestionCurrentAdListener(), 100);
			        	return null;
	    			}
	    		}
        );
 
        KidsFriendlyClickListener homeListener = new KidsFriendlyClickListener
        (
	    		new Callable<Void>() 
	    		{
	    			public Void call() 
	    			{
	    				m_data.m_examAudioPlayer.playClickQuestionIcon();
	    				showFullPageAdIfNeeded(new QuestionHomeAdListener(), 100);
			        	return null;
	    			}
	    		}
        );
		
        // The section type's name, the match layout id and the layout resource are passed so the
        // page can draw into this activity.
        SurprisePage page = new SurprisePage(
        		CMultiLevelsLessonData.s_currentSectionType.toString(), 
        		this, 
        		m_data.m_applicationController.m_languageService, 
        		R.id.match_layout, 
        		R.layout.match,
        		pageData,
        		nextListener,
        		backListener,
        		homeListener
        		);
        page.Show();
	}

	/**
	 * Moves to question + 1; loadQuestion itself sends the user to the levels page if that number
	 * exceeds the level's question count.
	 */
	class QuestionNextAdListener implements FullPageAdListener
	{
		public void onOpen() { }

		@Override
		public void onClose() 
		{
			loadQuestion(m_data.m_currentLevel, m_data.m_currentQuestionNumber + 1);
		}
	}

	/**
	 * Reloads the current question, which draws a fresh random nine.
	 */
	class QuestionCurrentAdListener implements FullPageAdListener
	{
		public void onOpen() { }

		@Override
		public void onClose() 
		{
			loadQuestion(m_data.m_currentLevel, m_data.m_currentQuestionNumber);
		}
	}
	
	/**
	 * Returns to the levels page on the current level.
	 */
	class QuestionHomeAdListener implements FullPageAdListener
	{
		public void onOpen() 
		{
		}

		@Override
		public void onClose() 
		{
			loadLevelsPage(m_data.m_currentLevel, false);
		}
	}
	
	/**
	 * probability is a percentage compared against a draw from RandomService.rand(1, 100); with
	 * 100, the ad branch is taken whenever the draw is at most 100. When an ad is requested,
	 * navigation waits for the mediator to call the listener; otherwise onOpen and onClose run at
	 * once, in that order.
	 */
	private void showFullPageAdIfNeeded(FullPageAdListener listener, int probability)
	{
		int rand  = RandomService.rand(1, 100);
		if(rand <= probability)
		{
			m_adsMediator.loadFullPageAd(listener);
		}
		else
		{
			
			listener.onOpen();
			listener.onClose();
		}
	}
	
	/**
	 * Builds a feedback screen by hand: the top 84% shows the question's feedback image at 90% of
	 * the width, the bottom strip holds repeat, home and forward buttons, and the gift chosen in
	 * loadQuestion is shown over it. It ends the section instead when every question is finished.
	 */
	public void LoadQuestionsInBetweenPageOld() 
	{
    	if(m_data.areAllQuestionsFinished())
    	{
    		m_data.finishSection();
    		return;
    	}
		
        RelativeLayout matchLayout = (RelativeLayout) findViewById(R.id.match_layout);
        m_data.clearWindow(matchLayout);

        //layout dimentions
        int displayWidth = m_data.m_displayService.getWidth();
        int displayHeight = m_data.m_displayService.getHeight();
        RelativeLayout backgroundLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
        backgroundLayout.setBackgroundResource(R.drawable.feed_bg);
        matchLayout.addView(backgroundLayout, rlParams);

        // For example, on a 1080 by 1920 display the feedback area is 1920 * 84 / 100 = 1612 px,
        // leaving a 308 px navigation strip.
        int feedbackLayoutHeight = displayHeight * 84 / 100;
        
        RelativeLayout questionLayout = new RelativeLayout(this);
        rlParams = new RelativeLayout.LayoutParams(displayWidth, feedbackLayoutHeight);
        backgroundLayout.addView(questionLayout, rlParams);
        
        Integer feedback = m_questionFeedback[m_data.m_currentLevel - 1][m_data.m_currentQuestionNumber - 1];
        int imageWidth = displayWidth * 90 / 100;
        int margin = (displayWidth - imageWidth) / 2;
        ImageService.addImageWithWidthToLayout(feedback, imageWidth, questionLayout, margin, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, null);

    	LinearLayout navigationLayout = new LinearLayout(this);
        int navigationLayoutHeight = displayHeight - feedbackLayoutHeight;
        rlParams = new RelativeLayout.LayoutParams(displayWidth, navigationLayoutHeight);
	    rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Buttons are square and limited to a quarter of the width or 80% of the strip height;
        // continuing the example, min(270, 246) = 246 px.
        int buttonWidth = Math.min(displayWidth / 4, navigationLayoutHeight * 8 / 10);
        
        // Six margins, one on each side of three buttons, share the leftover width: (1080 - 738) /
        // 6 = 57 px, so 3 * 246 + 6 * 57 = 1080 fills the row. The top margin (308 - 246) / 2 = 31
        // px centres the buttons vertically.
        margin = (displayWidth - buttonWidth * 3) / 6;
        int topMargin = (navigationLayoutHeight - buttonWidth) / 2;
        ImageView returnAnswerButton = ImageService.addImageToLayout(R.drawable.fd_reply, buttonWidth, buttonWidth, margin, topMargin, margin, 0, navigationLayout);
        returnAnswerButton.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
            	m_data.m_examAudioPlayer.playClickQuestionIcon();
                loadQuestion(m_data.m_currentLevel, m_data.m_currentQuestionNumber);
                // The ad check runs after the question is already reloaded, unlike the listener
                // path in LoadFeedbackPage, where the ad comes first.
                m_data.loadFullPageAddIfNeeded(true);
            }
        });
        
        ImageView returnHomeButton = ImageService.addImageToLayout(R.drawable.fd_home, buttonWidth, buttonWidth, margin, topMargin, margin, 0, navigationLayout);
        returnHomeButton.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
            	m_data.m_examAudioPlayer.playClickQuestionIcon();
        		loadLevelsPage(m_data.m_currentLevel, false);
        		m_data.loadFullPageAddIfNeeded(true);
            }
        });

        ImageView returnForwardButton = ImageService.addImageToLayout(R.drawable.fd_forward, buttonWidth, buttonWidth, margin, topMargin, margin, 0, navigationLayout);
        returnForwardButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view) 
            {
            	m_data.m_examAudioPlayer.playClickQuestionIcon();
                loadQuestion(m_data.m_currentLevel, m_data.m_currentQuestionNumber + 1);
                // The share prompt takes the place of the ad check when it shows.
                if(!showShareIfNeeded())
                {
                	m_data.loadFullPageAddIfNeeded(true);
                }
            }
        });

        backgroundLayout.addView(navigationLayout, rlParams);
        // The gift follows the flags set in loadQuestion: balloons, else the rocket, else stars.
        if(m_addBalloonGift)
        {
        	m_data.showBalloonsGift();
        }
        else if(m_addRocketGift)
        {
        	RocketActivity rocketActivity = new RocketActivity(this, this);
        	rocketActivity.StartActivity();
        }
        else
        {
        	m_data.showStarsGift();
        }
	}
	
    /**
     * Asks the controller whether to show the share dialog, shows it, and registers the showing
     * with the controller; returns whether the dialog was shown.
     */
    private boolean showShareIfNeeded()
    {
        boolean showSharePopUp = m_data.m_applicationController.showSharePopUp();
        if(showSharePopUp)
        {
        	ShareAppDialog dialog = new ShareAppDialog(this);
        	dialog.Show();
        	m_data.m_applicationController.registerSharePopUp();
        	return true;
        }
        return false;
    }
    
	@Override
	public void exit() 
	{
		finish();
	}

	/**
	 * On time-out the same question is loaded again, which reruns the lock check, reshuffles the
	 * cards and restarts the timer.
	 */
	@Override
	public void handleTimeOut() 
	{
		m_playStartLevelSound = false;
		loadQuestion(m_data.m_currentLevel, m_data.m_currentQuestionNumber);
	}
	
	public Date getCurrentLevelStartTime() 
	{
		return m_data.m_levelStartTime;
	}

	public int getCurrentLevel() 
	{
		return m_data.m_currentLevel;
	}

	/**
	 * Reports no question as new.
	 */
	@Override
	public boolean isNewQuestion(int level, int question)
	{
		return false;
	}

	/**
	 * Clearing the start time makes questionWasStartedAtLeastBefore return false until the next
	 * question loads.
	 */
	@Override
	public void handleExitQuestion(int level) 
	{
		m_currentQuestionStartTime = null;
		m_data.endTimer();
		loadLevelsPage(level, false);
	}

	@Override
	public void finishLevel(int level) 
	{
		m_data.finishLevel(level);
	}
	
	@Override
	public Date getLastQuestionStartTime() 
	{
		return m_currentQuestionStartTime;
	}
	
	@Override
	public Activity getContext() 
	{
		return this;
	}
	
	/**
	 * The view must implement IDragSource, or the cast throws; it is passed twice to the
	 * controller's startDrag with the move action. Returning true lets onTouch consume the event.
	 */
	private boolean startDrag(View v)
	{
        IDragSource dragSource = (IDragSource)v;
        
        m_dragController.startDrag(v, dragSource, dragSource, CDragController.DRAG_ACTION_MOVE);
		return true;
	}
	
	/**
	 * Handles touches on cards. Multi-finger events, and events arriving while the selection gate
	 * is held, are ignored. A drag starts only on ACTION_DOWN when no finger is down on the grid,
	 * and any event that passes the gate holds it for 100 ms. Returning true only for a started
	 * drag lets other events reach the click and long-click listeners.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if(event.getPointerCount() > 1)
		{
			return false;
		}
		
    	if(!startSelection())
    	{
    		return false;
    	}
    	
    	boolean result = false;
    	int action = event.getAction();
    	if(action == MotionEvent.ACTION_DOWN && !m_touchDownIsActive)
    	{
    		 result = startDrag(v);
    	}

    	new Handler().postDelayed(new Runnable() 
        {
			@Override
			public void run() 
			{
				endSelection();
			}
		}, 100);
    	
		return result;
	}
	
	/**
	 * Long presses are not consumed.
	 */
	@Override
	public boolean onLongClick(View v) 
	{
 		return false;
	}
	
	@Override
	public void onClick(View v) 
	{
	}
	
    /**
     * The lesson type comes from the lesson data constructed with TLessonType.MATCH.
     */
    @Override
    public TLessonType getType() 
    {
    	return m_data.m_lessonType;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {	
    } 
    
    /**
     * Takes the gate only when it is free and the drag controller is not already handling a drag.
     * Callers release it with endSelection, and both callers here do so through a delayed post.
     */
    private boolean startSelection()
    {
    	if(!m_clickIsStillHandled)
    	{
    		if(!m_dragController.isDragHandled())
    		{
    			m_clickIsStillHandled = true;
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    private void endSelection()
    {
    	m_clickIsStillHandled = false;
    }
 
	/**
	 * Tap alternative to dragging: tapping a cell tries to place the top card there. The card is
	 * placed only if the cell still accepts a drop, the card is draggable, and the card's drop id
	 * equals the cell's id; a wrong tap flashes the cell and plays the error sound.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
	{
    	if(m_currentQuestionDragLayout.getChildCount() == 0)
    	{
    		return;
    	}
	 	if(!startSelection())
    	{
    		return;
    	}
	 	
	 	FrameLayout frameLayout = m_currentQuestionDragLayout;
		int dragViewIndex = frameLayout.getChildCount() - 1;
	    // The last child is the top card made visible and draggable in addDragImages.
	    CDragableImageView dragView = (CDragableImageView)frameLayout.getChildAt(dragViewIndex);
	    final CDragableImageView clickedView = (CDragableImageView)view;
	    
    	if(clickedView.m_acceptDrop && dragView.m_enableDrag)
    	{
			// A drag is started so the controller has an active drag; cancelDrag at the end of
			// this method ends it in both outcomes.
			startDrag(dragView);
    		if(dragView.getDropId() == clickedView.getId())
    		{
    			// The cell's tag takes the grid position, and the cell stops accepting drops
    			// before the card's drop is completed on it.
    			clickedView.setTag(position);
    			clickedView.m_acceptDrop = false;
    			dragView.onDropCompleted(clickedView, true);
    		}
    		else
    		{
    			// Wrong cell: a red background for one second.
    			clickedView.setBackgroundResource(R.drawable.incorrect_answer_bg);
    		    Handler handler = new Handler(); 
    		    final Runnable r = new Runnable() 
    		    {
    		        public void run() 
    		        {
    		        	// After the flash, an empty cell returns to card_white_4 and a filled one
    		        	// to the controller's drop background set in onCreate.
    		        	Integer resourceId = clickedView.m_acceptDrop ? R.drawable.card_white_4 : m_dragController.getDropBackgroundImageId();
                        clickedView.setBackgroundResource(resourceId);
    		        }
    		    };

    		    handler.postDelayed(r, 1000);
    			MediaPlayer mediaPlayer = m_data.m_examAudioPlayer.playIncorrectPeeb();
    			if(null != mediaPlayer)
    			{
    				// The player returned for the error sound is released when playback completes;
    				// a null return is skipped.
    				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
    				{
    					@Override
    					public void onCompletion(MediaPlayer mp) 
    					{
    					 	mp.release();
    					}
    				});
    			}
    		}
    	}

    	// The gate is released 100 ms later whatever the outcome.
    	new Handler().postDelayed(new Runnable() 
        {
			@Override
			public void run() 
			{
				endSelection();
			}
		}, 100);
    	m_dragController.cancelDrag();
	}
	

	boolean m_playStartLevelSound = true;
	
	@Override
	public void setComplexityLevel(int level) 
	{
		
	}

	@Override
	public boolean isExiting() 
	{
		return false;
	}	
	
	@Override
	public void finishActivity() 
	{
	}

	/**
	 * Delegates the purchase flow to the application controller, passing this activity.
	 */
	public void purchaseFullVersion() 
	{
		 m_data.m_applicationController.purchaseFullVersion(this);
	}

	/**
	 * Adds a prize button centred at the top, at x = (display width - button width) / 2, for
	 * example (1080 - 120) / 2 = 480, with y equal to the regular side margin. Tapping it opens
	 * the surprise page for this section with no button listeners and the last flag set to true,
	 * where LoadFeedbackPage passes false.
	 */
	public void addPrisesButton(RelativeLayout matchLayout) 
	{
        int sideMargin = m_data.m_displayService.getRegularSideMargin(); 
		int width = m_data.getBackHeight();
		int x = ((m_data.m_displayService.getWidth() - width) / 2);
		int y = sideMargin;

        OnClickListener nextListener = new OnClickListener()
		{ 
			@Override
			public void onClick(View v) 
			{
				m_data.m_examAudioPlayer.playClickExit();
				
                String onFile = s_prisesOnPrefix[s_lessonIndex];
                String offFile = s_prisesOffPrefix[s_lessonIndex];

                SurprisePageData pageData = new SurprisePageData(
                		R.drawable.questions_background, 
                		R.drawable.feedback_pop_up, 
                		R.drawable.feedback_example, 
                		R.drawable.fwd, 
                		R.drawable.reply, 
                		R.drawable.home,
                		onFile,
                		offFile, 
                		16, 
                		true, 
                		true);

                SurprisePage page = new SurprisePage(
                		CMultiLevelsLessonData.s_currentSectionType.toString(), 
                		CMatchLesson.this, 
                		m_data.m_applicationController.m_languageService, 
                		R.id.match_layout, 
                		R.layout.match,
                		pageData,
                		null,
                		null,
                		null
                		);
                page.Show();				
			}
		};
        
        ImageService.addImageWithWidthToLayout(R.drawable.awards_button, width, matchLayout, x, y, 0, 0, -1, null).setOnClickListener(nextListener);
	}
	
	/**
	 * Places the stickers button at the top right, one back side margin from the edge, and returns
	 * its x; for example, 1080 - 20 - 120 = 940. Tapping it opens the stickers page with
	 * fromStickersIcon set.
	 */
	private int AddStickersIcon(RelativeLayout matchLayout)
	{
		int sideMargin = m_data.getBackSideMargin();
		int width = m_data.getBackHeight();
		int x = m_data.m_displayService.getWidth() - sideMargin - width;
		ImageService.addImageWithWidthToLayout(R.drawable.str_btn, width, matchLayout, x, sideMargin, 0, 0, -1, null).setOnClickListener(new KidsFriendlyClickListener
		(
				new Callable<Void>() 
				{
					public Void call() 
					{
						LoadStickersPage(true);
						return null;
					}
				}
		));
		return x;
	}
	
	/**
	 * Returns false, so finishQuestion never takes the stickers-gift path.
	 */
	private boolean ShowStickersGift()
	{
		return false;
	}
	
	/**
	 * Opened from the stickers icon, the page is logged as "view", and closing it does nothing
	 * more. Otherwise a sticker was won; it is logged as "received", and closing it continues to
	 * the in-between page.
	 */
	private void LoadStickersPage(boolean fromStickersIcon)
	{
		if(fromStickersIcon)
		{
			m_analyticsLogger.logEvent("gifts_icon", "view", "T");
		}
		else
		{
			m_analyticsLogger.logEvent("gifts_icon", "received", "T");
		}
		// Plays the exit click before the page is built.
		m_data.m_examAudioPlayer.playClickExit();
		
        // The gift prefix "pre_str_" and the count 28 go into StickersPageData with the board
        // background and back images, and fromStickersIcon is passed again as the last flag.
        String  giftsPrefix = getGiftPrefix();
        int giftsNumber = getGiftsNumber();
        
		StickersPageData pageData = new StickersPageData(
        		R.drawable.board_bg,
        		R.drawable.fd_back,
        		giftsPrefix,
        		giftsNumber,
        		true, 
        		fromStickersIcon);

        new StickersPage(
        		getContext(), 
        		pageData, 
        		getActivityFinishListener(fromStickersIcon),
        		m_data.m_applicationController.m_languageService
        ).Show();
	}
	
	/**
	 * View mode gets a listener whose close does nothing; the gift path continues to
	 * LoadQuestionsInBetweenPage.
	 */
	protected OnActivityFinishListener getActivityFinishListener(boolean fromStickersIcon) 
	{
		return fromStickersIcon  ? new StickerViewFinishListener() : new StickerSelectionFinishListener();
	}

  	private class StickerSelectionFinishListener implements OnActivityFinishListener
	{
		@Override
		public void finishActivity() 
		{
			LoadQuestionsInBetweenPage();
		}
		
	}
   	
 	private class StickerViewFinishListener implements OnActivityFinishListener
	{
		@Override
		public void finishActivity() 
		{
		}
	}
	
	private String getGiftPrefix() 
	{
		return "pre_" + "str" + "_";
	}

	private int getGiftsNumber() 
	{
		return 28;
	}

	/**
	 * timeAgo is in milliseconds, matching Date.getTime. For example, with the question started at
	 * 1000, now at 6000 and timeAgo 5000: 6000 - 5000 = 1000 >= 1000, so the result is true, while
	 * timeAgo 5001 gives false. Returns false when no start time is recorded.
	 */
	protected boolean questionWasStartedAtLeastBefore(int timeAgo) 
	{
		Date lastQuestionStartTime = getLastQuestionStartTime();
		if(lastQuestionStartTime == null)
		{
			return false;
		}
		Date now = new Date();
		
		return now.getTime() - timeAgo >= lastQuestionStartTime.getTime();
	} 
}
