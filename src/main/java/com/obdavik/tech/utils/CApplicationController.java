/*
 * Keeps one shared controller that holds the app's settings, purchase state, ad and prompt
 * throttling, store links and locale checks. Nearly every method reads or writes the one
 * SharedPreferences file named by GAME_PREFERENCES, builds its key through a private helper, and
 * saves with commit(), which writes before returning. Paid status is built in layers: build flags
 * from ApplicationUtils, then a stored purchase marker, then the billing source's own record. The
 * ad, lesson-lock and pop-up checks branch on that result. Callers get the object through
 * instance(), which also swaps in their activity, so dialogs, intents and preference reads run
 * against the latest caller.
 */
package com.obdavik.tech.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.obdavik.tech.billing.BillingDataSource;
import com.obdavik.tech.families1.lib.R;
import com.obdavik.tech.general.utils.ActionResult;
import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.ApplicationUtils;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.RandomService;

import java.util.Date;
import java.util.Locale;

public class CApplicationController{

	/**
	 * Enum names go into preference keys through string concatenation, e.g. MEMORY gives
	 * "lesson_MEMORY_openned", so renaming a constant makes saved progress for it read as the
	 * default.
	 */
	public enum TLessonType{DIFF, SHADOW, COMBINE, MEMORY, MATCH};
	/**
	 * Stored as an int through complexityLevelToInt: FREE 0, EASY 1, MEDIUM 2, HARD 3, and
	 * PROFESSIONAL through the default branch as 4.
	 */
	public enum TLevelType{FREE, EASY, MEDIUM, HARD, PROFESSIONAL};
	/**
	 * These names are also part of keys, for lesson-finished flags and per-question stars, so
	 * renaming them orphans stored values.
	 */
	public enum SectionType{LEVEL_1, LEVEL_2, LEVEL_3};
	
	
	
	/**
	 * Written under the full-version key to mark a local purchase; any other stored value,
	 * including the 0 default and the -1 from unsetFullVersionPurchase, counts as not purchased
	 * locally.
	 */
	private final static int PURCHASE_ID = 5671;
	/**
	 * Question numbers up to this value count as free in the level test of isQuestionForPurchase;
	 * with 4, question 5 is the first one past it.
	 */
	private static final int s_freeQuestionsNumber = 4;
	
	
	
	
	public LanguageService m_languageService;
	public CExamAudioPlayer m_examAudioPlayer;
	private AnalyticsLogger m_analyticsLogger;
	private ApplicationUtils m_appUtils;
	/**
	 * Created on the first instance() call and kept for the life of the process.
	 */
	private static CApplicationController m_instance = null;
	/**
	 * The most recent Activity handed to instance(); all preference access, dialogs and store
	 * intents go through it.
	 */
	private Activity m_context;
	private BillingDataSource m_billing;
	
	/**
	 * Changing this file name makes every stored flag, counter and the purchase marker read back
	 * as their defaults.
	 */
	private String GAME_PREFERENCES = "families1_pref_4";
	private static final String MATCH1 = "obdavik.tech.families1";
    private static final String MATCH1_PRO = MATCH1 + ".full_new";
    private static final String MATCH1_PRO_AMAZON = MATCH1 + ".full";
	private static final String MATCH1_ADS = MATCH1 + ".ads";
	
	static final int PURCHASE_REQUEST = 23479;
	static final int PURCHASE_RESULT_CODE = 42488;
	
	
	private static final String SEQURITY_PUBLIC_KEY = "YOUR_PLAY_LICENSE_PUBLIC_KEY";
    /**
     * The one product id registered with the billing source at setup; launch, purchase check and
     * consume all use it, so they must stay in step.
     */
    private static final String FULL_VERSION_ITEM = "full_families_1";


    private static final String DEBUG_TAG = "CFamilies";
    
    /**
     * How many back-press ads one app start allows; onAppStart writes it, and
     * obdavikAdWasShownOnBack uses it as the fallback, while shallShowObdavikAdOnBack has its own
     * literal default of 2.
     */
    private static int showObdavikAdsOnBack = 2;
	
	/**
	 * Builds the controller on the first call only, so the language service, audio player and
	 * billing source keep the activity given at that first call even after m_context is swapped.
	 */
	public static CApplicationController instance(Activity theContext){
		if (m_instance == null){
			m_instance = new CApplicationController(theContext);	
		}
		// The latest activity to ask is the live one, so dialogs and the store page open on it.
		m_instance.m_context = theContext;
		return m_instance;
	}
	
	/**
	 * Order matters here: m_context must be set before the services are built, and
	 * m_languageService must exist before CExamAudioPlayer, which takes it as an argument.
	 */
	private CApplicationController(Activity theContext){
		
		this.m_context = theContext;
		m_analyticsLogger = new AnalyticsLogger(m_context);
		m_appUtils= ApplicationUtils.instance(m_context);
        m_languageService = LanguageService.instance(m_context, new Integer[] {R.drawable.flag_en_gb,
                                                                    R.drawable.flag_en,
                                                                    R.drawable.flag_de,
                                                                    R.drawable.flag_es,
                                                                    R.drawable.flag_ru,
                                                                    R.drawable.flag_fr,
                                                                    R.drawable.flag_it,
                                                                    R.drawable.flag_tr,
                                                                    R.drawable.flag_pt,
                                                                    R.drawable.flag_ar,
        															R.drawable.flag_nl,
        															R.drawable.flag_pl});
        
        m_examAudioPlayer = new CExamAudioPlayer(m_context, m_languageService);
        
        initInAppBilling();
	}
	
	
	private void initInAppBilling(){
		// Passes the Application rather than the Activity, so the billing source is not bound to
		// whichever activity first built the controller; only FULL_VERSION_ITEM is registered and
		// the other two arguments are null.
		m_billing = BillingDataSource.getInstance(m_context.getApplication(), new String[]{FULL_VERSION_ITEM}, null, null);
	}
	
	
    /**
     * Returns false for pro builds and for any paid state, then shows the pop-up for random draws
     * above 50, e.g. 73 shows it and 50 does not.
     */
    public boolean shallShowAppIconsPopUp(){

		if (isProVersion())
			return false;

		if (!isAdsVersion())
			return false;

		int randomValue = RandomService.rand(1, 100);
		
		boolean rv = (randomValue > 50);
		return rv;
	}

    /**
     * Does nothing if already paid, so an owner never reaches the store sheet again.
     */
    public void purchaseFullVersion(final Activity theActivity){

    	if (isPaidVersion())
    		return;
    	Log.d(DEBUG_TAG, "Launching purchase flow for full version.");
    	try{
	    	m_billing.launchBillingFlow(theActivity, new ActionResult() {
				
				@Override
				public void onSuccess(Object... result) {
			        // Stores the local marker so later isFullVersion calls succeed from
			        // preferences without asking the billing source.
			        setFullVersionPurchase();
				}
				
				@Override
				public void onFail(Object... result) {
					// Failures are only logged to analytics; no message is shown and nothing is
					// retried.
					AnalyticsLogger logger = new AnalyticsLogger(m_context);
					logger.logEvent("IAP-Failure");					
				}
			}, FULL_VERSION_ITEM);
    	}catch(Throwable th){
			AnalyticsLogger logger = new AnalyticsLogger(m_context);
			logger.logEvent("IAP-Exception");
    	}
    }
    
    /**
     * Checks the local marker first and asks the billing source only when the marker is missing,
     * the same last two steps as isFullVersion.
     */
    private boolean isInAppPurchased(){
    	if (m_context.getSharedPreferences(GAME_PREFERENCES, 0).getInt(getFullVersionPurchaseSettingString(), 0) == CApplicationController.PURCHASE_ID)
    		return true;
        return m_billing.isPurchased(FULL_VERSION_ITEM);
    }
    
    /**
     * Consumes the item at the billing source but leaves the local marker, so isFullVersion stays
     * true until unsetFullVersionPurchase also runs.
     */
    public void ConsumeFullVersionItem(){
    	m_billing.consumeInappPurchase(FULL_VERSION_ITEM);
    }
    
    
    public void complain(String message) {
        alert("Error: " + message);
    }
    
    /**
     * Shows on whichever activity was last passed to instance(), with a single OK button that just
     * closes the dialog.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(m_context);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    
    public void showAppAtMarket(String theApp){
    	
    	if (isAmazonStroe()){
            String url = "amzn://apps/android?p=" + theApp;
            m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    	}else{
	        try {
	            m_context.startActivity(new Intent(Intent.ACTION_VIEW,
	                    Uri.parse("market://details?id=" + theApp)));
	        } catch (ActivityNotFoundException anfe) {
	        	m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + theApp)));
	        }
    	}
    }
    
    public boolean isQuestionForPurchase(TLessonType theLesson, int theLevel, int theQuestion){
    	
    	if (isFullVersion())
    		return false;
    	
    	if (isAdsVersion())
    		return false;
    	
    	// The condition holds for level 2 question 1 and for level 1 question 5, but not for level
    	// 1 question 4.
    	if (theLevel > 1 || theQuestion > s_freeQuestionsNumber){
    		return true;
    	}
    	return false;
    }
    
    /**
     * An unset key reads as 1, giving EASY; 2 gives MEDIUM and every other value gives HARD, so a
     * stored FREE (0) or PROFESSIONAL (4) reads back as HARD.
     */
    public TLevelType getTrainingComplexity(){
    	int complexity = m_context.getSharedPreferences(GAME_PREFERENCES, 0).getInt(getTrainingComplexitySettingString(), 1);
    	if (complexity == 1)
    		return TLevelType.EASY;
    	if (complexity == 2)
    		return TLevelType.MEDIUM;
    	
    	return TLevelType.HARD;
    }
    
    public boolean isProVersion(){
    	return this.m_appUtils.isProVersion();
    }

    /**
     * Plain negation of isPaidVersion, so any non-paid state counts as the ad version.
     */
    public boolean isAdsVersion(){
        return !isPaidVersion();
    }
    
    public boolean isAdsApk()
    {
        return m_appUtils.isAdsApk();
    }
    
    public boolean isAllInOneVersion(){
    	return this.m_appUtils.isAllInOneVersion();
    }
    
    /**
     * Paid means an all-in-one build, a pro build or a full version, and isFullVersion already
     * covers the first two.
     */
    private boolean isPaidVersion(){
    	return isAllInOneVersion() || isProVersion() || isFullVersion();
    }
    
	public boolean isMusicEnabled(){
		return ApplicationUtils.isMusicOn();
	}
	
	public void turnMusicOn(boolean theNewMusic){
		m_appUtils.turnMusicOn(theNewMusic);
	}
	
	public void turnMusicOff(){
		m_appUtils.turnMusicOff();
	}

	public void pauseMusic(){
		m_appUtils.pauseMusic();
	}
	
	public void stopMusic(){
		m_appUtils.stopMusic();
	}
	
	public boolean isQuestionTimerEnabled(){
    	// turnQuestionTimer stores 1 or 0; an absent key reads 0, so the timer starts off.
    	return (m_context.getSharedPreferences(GAME_PREFERENCES, 0).getInt(getQuestionTimerSettingString(), 0) == 1);
	}
	
	public boolean isAmazonStroe(){
        String packageName = m_context.getPackageName();
        // details about the current install
        String installer = m_context.getPackageManager().getInstallerPackageName(packageName);
        // Any installer whose package name contains "com.amazon" matches.
        if (installer != null && installer.contains("com.amazon")){
          return true;
        }
        return false;
	}
	
	/**
	 * Checked cheapest first: build flags, then the stored marker, and the billing source only
	 * when both fail.
	 */
	public boolean isFullVersion(){
		if (isProVersion() || isAllInOneVersion())
			return true;
		if (m_context.getSharedPreferences(GAME_PREFERENCES, 0).getInt(getFullVersionPurchaseSettingString(), 0) == CApplicationController.PURCHASE_ID)
			return true;
        return m_billing.isPurchased(FULL_VERSION_ITEM);
	}
	
    /**
     * Pro builds and every non-paid state open all lessons; other cases depend on the flag that
     * openLesson writes as 1.
     */
    public boolean isLessonOpenned(TLessonType theLesson){
    	
		if (isProVersion() ||
			isAdsVersion() ||
			m_context.getSharedPreferences(GAME_PREFERENCES, 0).getInt(getLessonOpenSettingsString(theLesson), 0) == 1)
			return true;
    	
    	return false;
    }

    public void restartLevel(TLessonType theLesson, int theTopic){
  		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();
		
		// Overwrites any earlier value with theTopic, under a key like "lesson_DIFF_open_level".
		editor.putInt(getLevelSettingsString(theLesson), theTopic);
	    editor.commit();
    }
    
	public void setTrainingComplexity(TLevelType theComplexity){
		int iComplexity = complexityLevelToInt(theComplexity);
		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();
		
		editor.putInt(getTrainingComplexitySettingString(), iComplexity);
	    editor.commit();		
	}
	
	public void unsetFullVersionPurchase(){
		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();	
		// -1 fails the local marker test, but isFullVersion still asks the billing source
		// afterwards.
		editor.putInt(getFullVersionPurchaseSettingString(), -1);
	    editor.commit();
	}

	public void setFullVersionPurchase(){
		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();	
		editor.putInt(getFullVersionPurchaseSettingString(), CApplicationController.PURCHASE_ID);
	    editor.commit();
	}

	public void turnQuestionTimer(boolean theTimer){
		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();		
		// Saved as an int because isQuestionTimerEnabled reads it with getInt.
		editor.putInt(getQuestionTimerSettingString(), theTimer?1:0);
	    editor.commit();
	}
    
	public void openLesson(TLessonType theLesson){
		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();		
		editor.putInt(getLessonOpenSettingsString(theLesson), 1);
	    editor.commit();
	}
	
	/**
	 * The key helpers build a new String each call; only the characters matter, since preference
	 * lookups compare keys by content.
	 */
	private String getQuestionTimerSettingString(){
		return new String("timer");
	}
	
	private String getFullVersionPurchaseSettingString(){
		return new String("full_version_purchased_id");
	}
	
	private String getFinishedLessonsNumberSettingString(){
		return new String("finished_lessons_");
	}

	private String getLessonFinishSettingString(SectionType theLesson){
		// E.g. LEVEL_2 gives "lesson_LEVEL_2_finished".
		return new String(("lesson_" + theLesson) + "_finished");
	}
    private String getLevelSettingsString(TLessonType theLesson){
    	return new String("lesson_" + theLesson + "_open_level");
    }
    private String getTraningSettingsString(TLessonType theLesson, int theLevel){
    	return new String("lesson_" + theLesson + "_level_" + theLevel + "_training");
    }
    private String getQuestionSettingsString(TLessonType theLesson, int theLevel){
    	return new String("lesson_" + theLesson + "_level_" + theLevel + "_question");
    }
	private String getQuestionStarsSettingsString(SectionType theLesson, int theLevel, int theQuestion){
    	// E.g. LEVEL_1, level 3, question 7 gives "lesson_LEVEL_1_level_3_question_7_stars".
    	return new String("lesson_" + theLesson + "_level_" + theLevel + "_question_"+ theQuestion + "_stars");
    }
    private String getLessonOpenSettingsString(TLessonType theLesson){
    	return new String("lesson_" + theLesson + "_openned");
    }
    
	private String getTrainingComplexitySettingString(){
		return new String("training_complexity");
	}
	
	public boolean shallShowApplicationAdd(String theApp){
    	if (this.isFullVersion())
    		return false;
    	if (this.isPaidVersion())
    		return false;

    	SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
    	// An absent key defaults to 1, so each app's ad shows until disableShowApplicationAdd
    	// stores 0.
    	return savedSettings.getInt(getAppAdvertiseSettingsString(theApp), 1) != 0;
	}
	
	public void disableShowApplicationAdd(String theApp){
		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();	
		editor.putInt(getAppAdvertiseSettingsString(theApp), 0);
	    editor.commit();
	}
	
	private String getAppAdvertiseSettingsString(String theApp){
		return new String("show_" + theApp + "_advertise");
	}
	
	/**
	 * A null argument throws NullPointerException at the switch.
	 */
	public int complexityLevelToInt(TLevelType theLevel){
		switch (theLevel) {
		case EASY:
			return 1;
		case MEDIUM:
			return 2;

		case HARD:
			return 3;

		case FREE:
			return 0;
			
		default:
			// Only PROFESSIONAL reaches here among the current constants.
			return 4;

		}
	}
	
	public int getFinishedLessonsNumber(){
    	return m_context.getSharedPreferences(GAME_PREFERENCES, 0).getInt(getFinishedLessonsNumberSettingString(), 0);		
	}
	
    public int getQuestionStars(SectionType theLesson, int theLevel, int theQuestion){
    	return m_context.getSharedPreferences(GAME_PREFERENCES, 0).getInt(getQuestionStarsSettingsString(theLesson, theLevel, theQuestion), 0);
	}

    /**
     * Overwrites the stars rather than keeping the best, and every call also bumps the
     * played-question counter, so replaying a question counts again.
     */
    public void setQuestionStars(SectionType theLesson, int theLevel, int theQuestion, int theStars){
		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();		
		editor.putInt(getQuestionStarsSettingsString(theLesson, theLevel, theQuestion), theStars);
	    editor.commit();
	    
	    registerQuestionPlayed();
	}


	public boolean appAdWasShown(String theApp){
  	  	SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
     	// Stored as a boolean, unlike most flags here, so it must be read with getBoolean.
     	return savedSettings.getBoolean(getAppAdShowSettingsString(theApp), false);
	}
	
	public void setAppAdShow(String theApp){
		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();	
		editor.putBoolean(getAppAdShowSettingsString(theApp), true);
	    editor.commit();
	}

	public void resetAppAdShow(String theApp){
		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();	
		editor.putBoolean(getAppAdShowSettingsString(theApp), false);
	    editor.commit();
	}
	
	private String getAppAdShowSettingsString(String theApp){
		return new String(theApp + "_add_show");
	}
	

    public boolean shallShowObdavikAdOnBack(){
    	
     	// Before onAppStart ever writes the key, the literal default 2 makes this true.
     	return m_context.getSharedPreferences(GAME_PREFERENCES, 0).getInt(getObdavikAdOnBackSettingsString(), 2) != 0;
    }

    private void resetAdsShowOnBack(){
		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();	
		editor.putInt(getObdavikAdOnBackSettingsString(), showObdavikAdsOnBack);
		editor.commit();    	
    }
    
    public void obdavikAdWasShownOnBack(){

    	SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
    	int showOnBack = savedSettings.getInt(getObdavikAdOnBackSettingsString(), showObdavikAdsOnBack);
    	
		// Floors at zero, so the count goes 2, 1, 0, 0; after two ads this returns false until
		// onAppStart resets it.
		showOnBack = Math.max(showOnBack - 1, 0);
    	
		SharedPreferences.Editor editor = savedSettings.edit();	
		editor.putInt(getObdavikAdOnBackSettingsString(), showOnBack);
	    editor.commit();    	    	
    }
    
    /**
     * Meant to run once per launch, so the back-press ad allowance starts over each time the app
     * starts.
     */
    public void onAppStart(){
    	resetAdsShowOnBack();
    }
    
	public boolean shallShowObdavikAdButton(){
		if (isAllInOneVersion())
			return false;
		return true;
	}
	
	public boolean shallShowObdavikAdSectionIcon(){
		// Ad builds need 10 played questions and paid builds 2, e.g. an ad build with 9 played
		// returns false and with 10 returns true.
		return (m_context.getSharedPreferences(GAME_PREFERENCES, 0).getInt(getPlayedQuestionsSettingsString(), 0) >= (isAdsVersion() ? 10 : 2));	
	}
	
	/**
	 * Reads, adds one and commits; setQuestionStars calls it, so it counts star records, not
	 * distinct questions.
	 */
	private void registerQuestionPlayed(){
		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();	
		int counter = savedSettings.getInt(getPlayedQuestionsSettingsString(), 0);
		editor.putInt(getPlayedQuestionsSettingsString(), counter + 1);
		editor.commit();
	}
	
	private String getPlayedQuestionsSettingsString(){
		return new String("played_questions_counter_new");
	}
	
	private String getObdavikAdOnBackSettingsString(){
		return new String("show_obdavik_ad_on_back");
	}
	
	public boolean isEnglish(){
		// Compares only the language code of the process default locale at call time, so any
		// country variant matches.
		return Locale.getDefault().getLanguage().equals("en");
	}

	public boolean isArabic(){
		return Locale.getDefault().getLanguage().equals("ar");
	}

    public boolean isKorean()
    {
        return Locale.getDefault().getLanguage().equals("ko");
    }
    
	public boolean isGerman(){
		return Locale.getDefault().getLanguage().equals("de");
	}
	
	public boolean isDutch(){
		return Locale.getDefault().getLanguage().equals("nl");
	}
	
	public boolean isPolish(){
		return Locale.getDefault().getLanguage().equals("pl");
	}

	public boolean isPorto(){
		return Locale.getDefault().getLanguage().equals("pt");
	}
	
	public boolean isRussian(){
		return Locale.getDefault().getLanguage().equals("ru");
	}
	
	public boolean isSpanish(){
		return Locale.getDefault().getLanguage().equals("es");
	}
	
	public boolean isFrench(){
		return Locale.getDefault().getLanguage().equals("fr");
	}
	
	public boolean isItalian(){
		return Locale.getDefault().getLanguage().equals("it");
	}
	
	public boolean isPortoguese(){
		return Locale.getDefault().getLanguage().equals("pt");
	}

	public boolean isJapanese(){
		return Locale.getDefault().getLanguage().equals("ja");
	}

	public boolean isTurkish(){
		return Locale.getDefault().getLanguage().equals("tr");
	}

	public boolean isBritish(){
		// Uses the full toString form, so only language plus country matches; a locale with a
		// variant or script produces a longer string and fails.
		return Locale.getDefault().toString().equals("en_GB");
	}

	public boolean isUSAEngish(){
		return Locale.getDefault().toString().equals("en_US");
	}
	
	public boolean shallShowPopUpAds(){
		// Non-full users see pop-up ads once the same played-question threshold as the section
		// icon is met.
		if (isFullVersion())
			return false;
		
		return shallShowObdavikAdSectionIcon();
	}
	
	public void finishLesson(SectionType theLesson){
		// The guard keeps the finished-lessons count from rising twice, e.g. finishing LEVEL_1
		// twice leaves the count at 1.
		if (isLessonFinished(theLesson))
			return;
		
		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();		
		editor.putInt(getLessonFinishSettingString(theLesson), 1);
		// Reads the stored count before this commit, so it adds one to the saved value, and the
		// flag and count are saved in one commit.
		editor.putInt(getFinishedLessonsNumberSettingString(), this.getFinishedLessonsNumber() + 1);
	    editor.commit();
	}
	
	public boolean isLessonFinished(SectionType theLesson){
		return (m_context.getSharedPreferences(GAME_PREFERENCES, 0).getInt(getLessonFinishSettingString(theLesson), 0) == 1);
	}
	
	public int GetMinutesSinceInstallation(){
	    try {
	        PackageInfo packageInfo = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), PackageManager.GET_PERMISSIONS);
	        long installed = packageInfo.firstInstallTime;
	        long currentTime = new Date().getTime();
	         
	        long daysSinceInstallationInMs = currentTime - installed;
	        // Milliseconds divided by 60 then 1000 gives whole minutes, e.g. 90,000,000 ms gives
	        // 1500 minutes.
	        long minutesSinceInstallationInMs = daysSinceInstallationInMs / 60 / 1000;
	        return (int)minutesSinceInstallationInMs;
	    } catch (PackageManager.NameNotFoundException e) {
	    	// If the package lookup fails, the app is treated as installed just now.
	    	return 0;		
	    }	
	}
	public String getApkName(){	
		return m_context.getPackageName();
	}
	
	public boolean shallShowRateUs(){

        // Once registerRateUsShow has run even once, the prompt never returns.
        if (getRateUsShowNumbers() >= 1){
            return false;
        }

        // Otherwise either condition is enough, e.g. on the install day with 4 launches it returns
        // true.
        if (GetDaysSinceFirstInstallation() >= 2){
            return true;
        }

		if (getLaunchTimes() >= 4){
			return true;
		}
		
		return false;
	}
	
	public int GetDaysSinceFirstInstallation(){
		// Integer division drops partial days, e.g. 2879 minutes gives 1 and 2880 gives 2.
		return GetMinutesSinceInstallation() / ( 24 * 60 );
	}
	
	public int getLaunchTimes(){
	    SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    return savedSettings.getInt(getLaunchTimesSettingsString(), 0);
	}

	public int registerLaunch(){
		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();
        int result = savedSettings.getInt(getLaunchTimesSettingsString(), 0);
		// Pre-increment stores and returns the new count, so the first launch returns 1.
		editor.putInt(getLaunchTimesSettingsString(), ++result);
	    editor.commit();
        return result;
	}
	
	public int getRateUsShowNumbers(){
	    SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    return savedSettings.getInt(getShowRateUsSettingsString(), 0);
	}
	public void registerRateUsShow(){
		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();
		int counter = savedSettings.getInt(getShowRateUsSettingsString(), 0);
		editor.putInt(getShowRateUsSettingsString(), counter + 1);
	    editor.commit();
	}
	
	private String getShowRateUsSettingsString(){
		return new String("show_rate_us_counter");
	}

	private String getLaunchTimesSettingsString(){
		return new String("launch_times");
	}
	
	private int getSharePopUp(){
	    SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    return savedSettings.getInt(getSharePopUpSettingsString(), 0);	
	}
	public void registerSharePopUp(){
		SharedPreferences savedSettings = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		SharedPreferences.Editor editor = savedSettings.edit();
		int counter = savedSettings.getInt(getSharePopUpSettingsString(), 0);
		editor.putInt(getSharePopUpSettingsString(), counter + 1);
	    editor.commit();
	}
	public boolean showSharePopUp(){
		// Defaults to 1 here while other reads of this key default to 0.
		int questionCounter = m_context.getSharedPreferences(GAME_PREFERENCES, 0).getInt(getPlayedQuestionsSettingsString(), 1);
		// The bar rises by 12 per registered pop-up, e.g. 13 played with none shown gives true, 25
		// with one shown gives true, and any count with 3 shown gives false; it stays true until
		// registerSharePopUp is called.
		if (!isFullVersion() && questionCounter > (getSharePopUp() + 1) * 12)
			return getSharePopUp() < 3;
		return false;
	}

	public int getPlayedQuestionsNumber(){
		return m_context.getSharedPreferences(GAME_PREFERENCES, 0).getInt(getPlayedQuestionsSettingsString(), 0);
	}
	
	private String getSharePopUpSettingsString(){
		return new String("share_popup");
	}
	
	
	public long getTwitterSharesCount(){
		return 0;
	}
	
	private void setWaitScreen(boolean b) {
		// Do nothing
	}
	
	boolean wasPurchasedByInApp(){
		return false;
	}
	
}
