/*
 * Runs the app's home screen by rebuilding one root RelativeLayout (R.id.main_layout) in place, so
 * it shows either the main menu, a three-section level picker or a settings page. Each page loader
 * first passes the old view tree to layoutCleanup and then adds freshly sized views. onCreate
 * takes shared services from the CApplicationController singleton, builds the cross-promotion ad
 * lists, and opens the menu or the sections page depending on saved state. A section tap goes
 * through AdsMediator's full-page ad, and the listener's onClose starts CMatchLesson.
 * m_keepMusicWhenStoppingActivity lets music keep playing across that hand-off, while the
 * lifecycle callbacks otherwise pause or stop it.
 */
package com.obdavik.tech.families1.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.adsutils.AppAd;
import com.obdavik.tech.adsutils.AppAdsProvider;
import com.obdavik.tech.adsutils.ObdavikAdsServices;
import com.obdavik.tech.adsutils.ObdavikAppAddsPage;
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
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.monetization.AdsMediator;
import com.obdavik.tech.utils.CApplicationController;
import com.obdavik.tech.utils.CViewAnimationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Passed as the page-scroll listener to the HorizontalPageScrollView built in loadSectionPages.
 */
public class CFamilies extends Activity implements IPageScrollListener {
    /**
     * Store package identifiers. Those read in this class feed the AppAd entries built in onCreate
     * and the value returned by GetOwisPackageName.
     */
    private final String KIDSBRAIN = "brilliant.sari";
    private final String MATCH1_PRO = "obdavik.tech.families1.full_new";
    private final String MATCH1 = "obdavik.tech.families1";
    private final String MATCH1_ADS = "com.obdavik.tech.families1.ads";
    private final String MATH_SCHOOL = "com.obdavik.tech.mathschool";
    private final String KIDS_GARDEN = "obdavik.tech.shadow";
    private final String PUZZLES1 = "air.com.obdavik.tech.puzzles.free";
    private final String PUZZLES99 = "com.obdavik.tech.A99puzzles";
    private final String PRE2 = "obdavik.tech.families2";
    private final String PRE2_FREE = "com.obdavik.tech.families2.ads";
    private final String KIDS_GARDEN_FREE = "obdavik.tech.shadow.ads";
    private final String DINO_PUZZLES = "com.obdavik.tech.DinoPuzzles";
    private final String PRINCCESS_MEMORY = "com.obdavik.tech.PrincessMemory";
    private final String OWISS_PUZZLES = "com.obdavik.tech.OwisPuzzles";
    private final String OWISS_ADS = "com.obdavik.tech.OwisPuzzles.free";
    public final String SUPER_MATH ="com.obdavik.tech.KidsSuperMath";
    public final String ANIMALS_COLORING = "com.obdavik.tech.AnimalsColoring";
    public final String DINO_COLORING = "com.obdavik.tech.DinoColoring";
    public final String CARS_COLORING = "com.obdavik.tech.CarsColoring";
    public final String KIDS_COLORING = "com.obdavik.tech.KidsColoring";

    /**
     * Pop-up ad candidates filled by fillpopUpAds. ShowPopUpAd shuffles and sorts this list each
     * time and shows element 0, so the list must never be empty.
     */
    private List<AppAd> m_appAds;

    /**
     * Set to true by loadSectionPages after its range check, and saved under "onSectionsPage".
     * When the activity is recreated, onCreate reopens section 1 instead of the main menu.
     */
    private boolean m_onSectionsPage;
    /**
     * Reset to false in onStart. It is set to true only by LoadSectionClickListener.onClose, just
     * before CMatchLesson starts, so that onPause, onStop and onDestroy leave the music running
     * for the lesson.
     */
    private boolean m_keepMusicWhenStoppingActivity;

    /**
     * Holds the section layouts inside the horizontal scroller. Each layout is inserted at index
     * section-1, which lets startScrollToPage find page n with getChildAt(n-1).
     */
    private RelativeLayout m_sectionIconsLayout;
    /**
     * Stays null until addWinIcons runs on the sections page. updateWinIcons returns early while
     * it is null, so the onResume refresh does nothing while the main menu is showing.
     */
    private RelativeLayout m_winIconslayout;
    private ObdavikAdsServices m_adsService;
    private AdsMediator m_adsMediator;
    private AppAdsProvider m_appAdsProvider;

    private ImageView m_title;
    private ImageView m_age;
    private ImageView m_playImage;
    private ImageView m_languageFlag;
    private ImageView m_adsIconTitle;
    private ImageView m_settingsImage;
    private ImageView m_moreApps;
    /**
     * Shows the "rate_us" art in the full version and the "full_version" art otherwise.
     * updateMainMenu applies the same choice again after a language change.
     */
    private View m_rateUsOrFullVersion;

    private CExamAudioPlayer m_examAudioPlayer;
    private ObdavikAppAddsPage m_obdavikAdsPage;
    private LanguageService m_languageService;
    private DisplayService m_displayService;
    private AnalyticsLogger m_analyticsLogger;

    /**
     * Background frame of the highlighted flag in the language dialog. A tap clears its background
     * before the highlight moves to the tapped flag.
     */
    private RelativeLayout m_currflagBG;
    private CApplicationController m_applicationController;

    /**
     * Written by addSectionIcon while icons are built, and again by startScrollToPage. The delayed
     * pulse runs only if this still equals the page it was scheduled for.
     */
    private int m_activeSection;

    public static enum TSectionOpenMethod
    {
        PURCHASE,
        UNKOWN_METHOD,
    }

    /**
     * Number of level sections. It bounds loadSectionPages and the icon loop, and must not exceed
     * the length of s_shadowSections (indexed by section-1) or of s_dots.
     */
    private int s_sectionsNumber = 3;
    /**
     * Indexed by getDotsImageThumbId with a 1-based section number. Numbers above s_sectionsNumber
     * fall back to the entry of the last section.
     */
    private Integer[] s_dots = { R.drawable.dots_1, R.drawable.dots_2, R.drawable.dots_3, R.drawable.dots_4 };
    /**
     * Maps a 1-based section number to its SectionType through index section-1. The array order is
     * the left-to-right order of the icons.
     */
    private CApplicationController.SectionType[] s_shadowSections= { CApplicationController.SectionType.LEVEL_1,
            CApplicationController.SectionType.LEVEL_2,
            CApplicationController.SectionType.LEVEL_3};

    /**
     * Of these flags, m_isPuzzlesAd is read by the default branch of getTitleTopMargin.
     */
    private boolean m_isKDGAd = false;
    private boolean m_isPuzzlesAd = false;
    private boolean m_is99PuzzlesAd = false;
    private boolean m_isPre2Ad = false;

    @Override
    public void onCreate(Bundle instance)
    {
        super.onCreate(instance);

        // Window features must be requested before setContentView adds content; the framework
        // throws if the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Portrait is forced because every page is laid out from the display's width and height,
        // using fixed ratios against a 768x1280 reference.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.main_menu);

        // Must be created before getSectionIconWidth runs below and before any page loader runs,
        // because all of them read the display size from it.
        m_displayService = new DisplayService(this);
        // The singleton supplies the audio player and the language service. image() resolves names
        // through m_languageService, so these assignments must come before the
        // image("google_play_badge") call further down.
        m_applicationController = CApplicationController.instance(this);
        m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
        m_languageService = m_applicationController.m_languageService;

        // Must exist before fillpopUpAds, which asks this page for one of its package names
        // through GetKdgAd.
        m_obdavikAdsPage = new ObdavikAppAddsPage(this, true);
        m_analyticsLogger = new AnalyticsLogger(this);

        // Left null so that loadMainMenu skips clearAnimation until the sections page has created
        // the more-apps icon.
        m_moreApps = null;

        m_applicationController.onAppStart();

        m_adsService = new ObdavikAdsServices(this);
        m_adsMediator = AdsMediator.getInstance(this);

        // The section icon width is 540/768 of the screen width; on a 1080-px wide screen it is
        // 759. The same value is passed to the provider as both the width and the height.
        int scrollPageWidth = getSectionIconWidth();
        // Each AppAd is paired with an integer, and the list goes to AppAdsProvider unchanged.
        List<Pair<AppAd, Integer>> ads = new ArrayList<Pair<AppAd, Integer>>();
        ads.add(Pair.create(new AppAd("garden",R.drawable.sec_kids_garden,KIDS_GARDEN,this),10));
        ads.add(Pair.create(new AppAd("jobs",R.drawable.sec_jobs,"com.obdavik.tech.Jobs",this),20));
        ads.add(Pair.create(new AppAd("kbt",R.drawable.sec_kbt,KIDSBRAIN,this), 10));
        ads.add(Pair.create(new AppAd("preschool_puzzles",R.drawable.sec_puzzles,PUZZLES1,this),10));
        ads.add(Pair.create(new AppAd("baby_edu",R.drawable.sec_toddlers_puzzles_fun,"obdavik.tech.babypuzzles_edu.ads",this),10));
        ads.add(Pair.create(new AppAd("owes",R.drawable.sec_owiss_puzzles,"com.obdavik.tech.PrincessColoring",this),10));
        ads.add(Pair.create(new AppAd("pre2",R.drawable.sec_pre2,PRE2,this),20));
        ads.add(Pair.create(new AppAd("pizza_mania",R.drawable.sec_pizza_mania,"com.obdavik.tech.PizzaMania",this),20));
        ads.add(Pair.create(new AppAd("fireman",R.drawable.sec_fireman,"com.obdavik.tech.Fireman",this),20));
        ads.add(Pair.create(new AppAd("kideo_town",R.drawable.sec_kideo_town,"com.obdavik.tech.kideo.town.learn.professions",this),20));
        ads.add(Pair.create(new AppAd("little_pet",R.drawable.sec_little_pet,"com.obdavik.tech.doctor.animal",this),20));

        // The provider receives the localized play badge and the full-version flag once, here. A
        // later language change replaces the badge through setPlayBadge.
        m_appAdsProvider = new AppAdsProvider(ads, scrollPageWidth, scrollPageWidth, image("google_play_badge"), this,
                                        m_applicationController.isFullVersion());

        fillpopUpAds();

        m_onSectionsPage = false;
        // The bundle is non-null only when the activity is recreated. It then tells which page was
        // showing.
        if (instance != null) {
            m_onSectionsPage = instance.getBoolean("onSectionsPage");
        }

        // In the full version, ads are switched off in the mediator before any page can request
        // one.
        if (m_applicationController.isFullVersion()) {
            m_adsMediator.disableAds();
        }

        // m_obdavikAdsPage, m_appAds and m_displayService are all set above; both page loaders use
        // them.
        if (m_onSectionsPage) {
            loadSectionPages(1);
        } else {
            // False means a pop-up ad appears only when the controller's shallShowPopUpAds says
            // so.
            loadMainMenu(false);
        }
    }

    /**
     * Returns true when the controller reports any of five UI languages. The checks short-circuit
     * at the first match.
     */
    private boolean showPaidAps() {
        return m_applicationController.isEnglish() ||
                m_applicationController.isFrench() ||
                m_applicationController.isGerman() ||
                m_applicationController.isDutch() ||
               m_applicationController.isRussian();
    }

    /**
     * Builds the four pop-up candidates. One of them takes its package from the ads page, so
     * m_obdavikAdsPage must already exist.
     */
    void fillpopUpAds() {
        m_appAds = new ArrayList<AppAd>();
        m_appAds.add(new AppAd("jobs",R.drawable.pop_up_jobs_1,"com.obdavik.tech.Jobs",this));
        m_appAds.add(new AppAd("kdg",R.drawable.pop_up_kdg,m_obdavikAdsPage.GetKdgAd(),this));
        m_appAds.add(new AppAd("princess_coloring",R.drawable.pop_up_coloring_princess,"com.obdavik.tech.PrincessColoring",this));
        m_appAds.add(new AppAd("animals_coloring",R.drawable.coloring_animals_pop_up,"com.obdavik.tech.AnimalsColoring",this));

        // Collections.sort is a stable sort, so entries that AppAd's ordering treats as equal keep
        // the random order the shuffle gave them. Ties are broken at random, and the ordering
        // decides everything else.
        Collections.shuffle(m_appAds);
        Collections.sort(m_appAds);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreate and in onRestoreInstanceState.
        outState.putBoolean("onSectionsPage", m_onSectionsPage);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state){
        super.onRestoreInstanceState(state);
        // Runs after onCreate and onStart have already built a page. It only updates the field and
        // does not reload anything.
        m_onSectionsPage = state.getBoolean("onSectionsPage");
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Applies the stored music preference each time the activity becomes visible.
        if (m_applicationController.isMusicEnabled())
            m_applicationController.turnMusicOn(false);
        else
            m_applicationController.turnMusicOff();

        // Cleared on every start, so after returning from a lesson the normal stop and pause
        // behaviour applies again.
        m_keepMusicWhenStoppingActivity = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Music stops unless the activity is stopping because CMatchLesson was just launched from
        // a section.
        if (!m_keepMusicWhenStoppingActivity){
            m_applicationController.stopMusic();
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The same guard as in onStop, so a destroy during the hand-off to a lesson does not
        // silence the music.
        if (!m_keepMusicWhenStoppingActivity){
            m_applicationController.stopMusic();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Hides the system bars again whenever the activity comes back to the foreground.
        ViewService.hideSystemUI(this);

        if(m_applicationController.isMusicEnabled()) {
            m_applicationController.turnMusicOn(true);
        }

        // Refreshes the medal icons, since the number of finished lessons may have changed in the
        // lesson activity. While m_winIconslayout is null this does nothing.
        updateWinIcons();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Dialogs and system bars can take focus. When focus returns, the bars are hidden again.
        if (hasFocus) {
            ViewService.hideSystemUI(this);
        }
    }

    @Override
    public void onPause()
    {
        // Pauses before super.onPause, and is skipped during the hand-off to a lesson.
        if (!m_keepMusicWhenStoppingActivity){
            m_applicationController.pauseMusic();
        }

        super.onPause();
    }

    // Show ObdavikAppAddsPage
    public void onBackPressed() {

        // Applies only to the free version. When the controller allows it, the back press opens
        // the more-apps page, reports that showing, and returns without finishing the activity.
        // Otherwise a separate event is logged and the default back behaviour runs.
        if (!m_applicationController.isFullVersion()) {
            if (m_applicationController.shallShowObdavikAdOnBack()){

                m_analyticsLogger.logEvent("on_back_more_apps");
                m_obdavikAdsPage.Load(R.layout.main_menu, this);
                m_applicationController.obdavikAdWasShownOnBack();
                return;
            }
            else {
                m_analyticsLogger.logEvent("on_back_no_more_apps");
            }
        }

        super.onBackPressed();
    }

    /**
     * Calls Activity's default back handling directly and skips the more-apps interception in
     * onBackPressed.
     */
    protected void originalOnBackPressed(){
        super.onBackPressed();
    }

    private void showAppAtMarket(String packageName)
    {
        if (m_applicationController.isAmazonStroe()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + packageName));
            startActivity(intent);
        }
        else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                startActivity(intent);
            }
        }
    }

    //////////////////////// Main Menu
    private void loadMainMenu(boolean in_forcePopUpAds) {

        // Stops the more-apps frame animation left from the sections page before that page's views
        // are released.
        if (m_moreApps != null) {
            m_moreApps.clearAnimation();
        }

        // All three pages reuse this root layout. Each loader cleans it up and then fills it
        // again.
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        // Releases the previous page's drawables through MemoryManagement before the new page's
        // views are added.
        layoutCleanup(mainLayout);

        mainLayout.setBackgroundResource(R.drawable.cover_bg);

        int screenWidth = m_displayService.getWidth();

        // The title spans the full screen width and is pinned to the top of the parent.
        m_title = ImageService.addImageWithWidthToLayout(image("title_bg"), screenWidth, mainLayout,
                                                         0 , 0, 0, 0,
                                                         RelativeLayout.ALIGN_PARENT_TOP, null);

        addAge(mainLayout);

        addButtons(mainLayout);

        // Precedence is fixed: first the rate-us dialog when the controller asks for it, then the
        // full app-icons page when a pop-up is forced and allowed, and otherwise a single pop-up
        // ad. A pop-up is forced when the sections page's back button returns to the menu in the
        // free version.
        if (m_applicationController.shallShowRateUs()) {
            ShowRateUs();
        }
        else if (in_forcePopUpAds && m_applicationController.shallShowAppIconsPopUp()){
            m_obdavikAdsPage.Load(R.layout.main_menu, this);
        }
        else {
            ShowPopUpAd(in_forcePopUpAds);
        }
    }

    private void addAge(RelativeLayout in_mainLayout) {

        int screenWidth = m_displayService.getWidth();
        int screenHeight = m_displayService.getHeight();

        Integer ageImage = image("age_bg");
        int maxWidth = screenWidth;
        int imageHeight = ImageService.getScalledHeight(this, ageImage, maxWidth);

        // Scales the reference position 1150/1280 to the screen, then clamps it so the whole image
        // fits. With a 1920-px height this gives 1725; if the image is 300 px tall, min(1725,
        // 1620) = 1620 is used as the top margin.
        int imageBottom = 1150*screenHeight/1280;
        imageBottom = Math.min(imageBottom, screenHeight-imageHeight);

        m_age = ImageService.addImageWithWidthToLayout(ageImage,
                maxWidth,
                in_mainLayout, 0, imageBottom, 0,
                0, -1,
                null);
    }

    void ShowPopUpAd(boolean in_forcePopUp) {

        // Shuffle and sort run on every call, so ties in AppAd's ordering change which ad lands at
        // index 0.
        if (in_forcePopUp || m_applicationController.shallShowPopUpAds()) {
            Collections.shuffle(m_appAds);
            Collections.sort(m_appAds);
            m_obdavikAdsPage.ShowPopUpAd(R.layout.main_menu, m_appAds.get(0));
        }
    }

    /**
     * Resolves every localized image of the main menu again after a language change. It uses the
     * views stored by the last addButtons and loadMainMenu, so it is only valid while the main
     * menu is showing, as it is when the flags dialog calls it.
     */
    private void updateMainMenu() {
        m_title.setBackgroundResource(image("title_bg"));
        m_age.setBackgroundResource(image("age_bg"));
        m_playImage.setBackgroundResource(image("play_button"));
        m_settingsImage.setBackgroundResource(image("settings"));

        Integer flag_icon = m_languageService.getCurrentLanguageFlagIcon();
        m_languageFlag.setBackgroundResource(flag_icon);

        Integer fullVersionImage = image(m_applicationController.isFullVersion() ? "rate_us" : "full_version");

        m_rateUsOrFullVersion.setBackgroundResource(fullVersionImage);
    }

    private void addButtons(RelativeLayout in_mainLayout) {

        int screenWidth = m_displayService.getWidth();
        int screenHeight = m_displayService.getHeight();

        // The vertical gap between the stacked buttons is 6/5 of the regular side margin.
        int playButtonTopPos = 6*m_displayService.getRegularSideMargin()/5;
        // All three stacked buttons share a left margin of 21% of the screen width; with a 1080-px
        // width that is 226.
        int playButtonSideMargin = 21*screenWidth/100;
        boolean isFullVersion = m_applicationController.isFullVersion();

        Integer buttonIcon = image("play_button");

        int backgroundIcon = R.drawable.cover_bg;

        // The button is given the width the play icon would have on cover_bg scaled to the screen
        // width, and then shrunk to 90%. The height follows the icon's aspect ratio.
        int buttonWidth = ImageService.getImageWidthOnBackground(this, buttonIcon, backgroundIcon, m_displayService.getWidth());
        buttonWidth = buttonWidth * 9 / 10;
        int buttonHeight = ImageService.getScalledHeight( this, buttonIcon, buttonWidth);


        int playButtonPosition = playButtonSideMargin;
        // The play button's top edge sits at half the screen height.
        int playButtonPositionHeight = 50*screenHeight/100;


        m_playImage = new ImageView(this);
        // The ID lets the settings button be placed BELOW this view.
        m_playImage.setId(11);
        m_playImage.setBackgroundResource(buttonIcon);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( buttonWidth,
                buttonHeight);
        // The right margin is whatever width is left, so the button keeps its computed width. For
        // example, 1080 − 226 − 400 = 454 for a 400-px button.
        params.setMargins(playButtonPosition,
                playButtonPositionHeight,
                screenWidth - playButtonPosition - buttonWidth, 0);

        in_mainLayout.addView(m_playImage, params);

        m_playImage.setOnClickListener( new KidsFriendlyClickListener(
                new Callable<Void>() {

                    @Override
                    public Void call() {
                        m_examAudioPlayer.playSimpleClickSound();
                        // Stops the flag's pulse before the page is rebuilt.
                        m_languageFlag.clearAnimation();
                        loadSectionPages(1);
                        return null;
                    }
                }
        ));

        // The settings button is placed below the play button with the same left margin and a gap
        // of playButtonTopPos.
        m_settingsImage = ImageService.addImageWithWidthToLayout(
                image("settings"),
                buttonWidth,
                in_mainLayout, playButtonPosition,
                playButtonTopPos,
                0, 0,
                RelativeLayout.BELOW,
                m_playImage);

        // The ID is the anchor for the BELOW rule of the rate or full-version button.
        m_settingsImage.setId(12);

        m_settingsImage.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_examAudioPlayer.playSimpleClickSound();
                        m_analyticsLogger.logEvent("setting_click");
                        m_languageFlag.clearAnimation();
                        loadSettingsPage();
                    }
                }
        );

        m_rateUsOrFullVersion = ImageService.addImageWithWidthToLayout(
                image(isFullVersion ? "rate_us" : "full_version"),
                buttonWidth,
                in_mainLayout, playButtonPosition,
                playButtonTopPos,
                0, 0,
                RelativeLayout.BELOW,
                m_settingsImage);

        m_rateUsOrFullVersion.setId(13);

        // In the free version outside the amzn store, a long press starts the purchase. A short
        // tap only swaps in the pressed art for 2000 ms. In every other case a tap opens this
        // app's own store page.
        if (!isFullVersion && !m_applicationController.isAmazonStroe()) {

            m_rateUsOrFullVersion.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    m_examAudioPlayer.playSimpleClickSound();
                    m_analyticsLogger.logEvent("purchase_click");
                    m_applicationController.purchaseFullVersion(CFamilies.this);
                    return true;
                }
            });

            m_rateUsOrFullVersion.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Both heights are computed from their drawables at the current width,
                            // so neither the pressed art nor the restored art is distorted. The
                            // original height is captured as final so the delayed runnable can put
                            // it back.
                            final int originalHeight = ImageService.getScalledHeight(CFamilies.this, R.drawable.full_version, m_rateUsOrFullVersion.getLayoutParams().width);
                            int newHeight = ImageService.getScalledHeight(CFamilies.this, R.drawable.full_version_press, m_rateUsOrFullVersion.getLayoutParams().width);
                            m_rateUsOrFullVersion.getLayoutParams().height = newHeight;

                            m_rateUsOrFullVersion.setBackgroundResource(image("full_version_press"));
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    m_rateUsOrFullVersion.getLayoutParams().height = originalHeight;
                                    m_rateUsOrFullVersion.setBackgroundResource(image("full_version"));
                                }}, 2000);
                        }
                    }
            );
        }
        else {
            m_rateUsOrFullVersion.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAppAtMarket(getPackageName());
                        }
                    }
            );
        }

        ///////////////// Language Flags
        Integer flag_icon = m_languageService.getCurrentLanguageFlagIcon();

        // The flag is sized and placed against the 768x1280 reference. On a 1080x1920 screen it is
        // 168 px wide at left 843 and top 1680.
        int flagWidth = screenWidth*120/768;
        int flagLeftMargin = screenWidth*600/768;

        int flagTopMargin = screenHeight*1120/1280;


        m_languageFlag = ImageService.addImageWithWidthToLayout(
                                            flag_icon,
                                            flagWidth,
                                            in_mainLayout, flagLeftMargin,
                                            flagTopMargin, 0, 0,
                                            -1,
                                            null);

        m_languageFlag.setId(13);

        m_languageFlag.setOnClickListener( new KidsFriendlyClickListener(
                new Callable<Void>() {

                    @Override
                    public Void call() {
                        m_analyticsLogger.logEvent("change_language_click");
                        loadFlagsPopUp();
                        return null;
                    }
                }
        ));

        // After a 1000 ms delay, the flag scales to 1.2x and back over 1000 ms, and with a repeat
        // count of 1 it plays twice.
        pump(m_languageFlag, 1.2f, 1000, 1000, 1);

        ////////////////   Share and rate buttons
        int shareRateWidth = flagWidth;

        // The "press and hold" hint is 1.5 times the button width, 252 px for a 168-px button. Its
        // height sets the vertical spacing.
        int options_flag_width = shareRateWidth*3/2;
        int hint_height = ImageService.getScalledHeight(this, R.drawable.press_and_hold_2, options_flag_width);

        int space_between = hint_height*3/2;
        // The share button sits above the flag. The step is the button width, used as its height,
        // plus 1.5 hint heights.
        int share_y = flagTopMargin-shareRateWidth-space_between;

        ImageView share_btn = ImageService.addImageWithWidthToLayout(R.drawable.share_btn,
                                                                     shareRateWidth,
                                                                     in_mainLayout,
                flagLeftMargin,
                share_y, 0, 0,
                -1,
                null);

        int hint_space = hint_height/6;
        // Shifts the wider hint left by half the extra width so it is centred over the button; for
        // 252 versus 168 the shift is 42 px.
        int hint_start_x = flagLeftMargin-(options_flag_width-shareRateWidth)/2;
        final ImageView share_hint =
                ImageService.addImageWithWidthToLayout( R.drawable.press_and_hold_2,
                                                        options_flag_width,
                                                        in_mainLayout, hint_start_x,
                share_y-hint_height-hint_space, 0, 0,
                -1,
                null );

        share_hint.setVisibility(View.INVISIBLE);

        // The rate button sits above the share button, one step of the same size higher.
        int rate_y = share_y-shareRateWidth-space_between;
        ImageView rate_btn = ImageService.addImageWithWidthToLayout(R.drawable.rate_us_btn,
                                                                    shareRateWidth,
                                                                    in_mainLayout,
                flagLeftMargin,
                rate_y, 0, 0,
                -1,
                null);

        final ImageView rate_hint
                = ImageService.addImageWithWidthToLayout(R.drawable.press_and_hold_2,
                options_flag_width,
                in_mainLayout,
                hint_start_x,
                rate_y-hint_height-hint_space,
                0, 0,
                -1,
                null);

        rate_hint.setVisibility(View.INVISIBLE);

        share_btn.setOnClickListener( new KidsFriendlyClickListener( new Callable<Void> () {

            @Override
            public Void call() {
                m_analyticsLogger.logEvent("share", "button", "clicked");
                (new ShareAppDialog(CFamilies.this)).Show();
                return null;
            }
        }));

        // Returning true consumes the long press, so the short-tap listener below does not also
        // fire. Only a long press opens the rate dialog.
        rate_btn.setOnLongClickListener( new OnLongClickListener() {
            @Override
            public boolean onLongClick( View v )
            {
                m_analyticsLogger.logEvent("rates_us_long_click");
                ShowRateUs();

                return true;
            }
        });

        rate_btn.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                m_analyticsLogger.logEvent("rates_us_click");
                rate_hint.setVisibility(View.VISIBLE);
                // A short tap shows the rate hint for 1500 ms and hides the share hint, so at most
                // one hint is visible at a time.
                share_hint.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rate_hint.setVisibility(View.INVISIBLE);
                    }
                }, 1500);
            }
        });
    }

    private void ShowRateUs()
    {
        final Dialog dialog = new Dialog(CFamilies.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog's content is the menu layout, and the rate panel is laid over it with
        // addContentView on a transparent, dimmed window.
        dialog.setContentView(R.layout.main_menu);

        final int screenWidth = m_displayService.getWidth();
        // The panel is 700/768 of the screen width, and its height keeps a 900:768 ratio; a
        // 1080-px width gives 984 x 1153.
        int pictureWidth = 700*screenWidth/768;
        int pictureHeight = pictureWidth*900/768;

        RelativeLayout resultLayout = new RelativeLayout(CFamilies.this);
        ViewGroup.LayoutParams layoutParams;

        // Forces left-to-right layout so the left-based margins are not mirrored under
        // right-to-left locales.
        resultLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        layoutParams = new ViewGroup.LayoutParams
                (pictureWidth, pictureHeight);

        resultLayout.setBackgroundResource(R.drawable.rate_pop_up);

        ////////////// Thanks.
        int thanksWidth = pictureWidth*301/768;
        // The rate button is 301/768 of the panel width, centred horizontally, at 661/900 of the
        // panel height. For a 984x1153 panel that is 385 px wide at left 299 and top 846.
        int thanksTopMargin = 661*pictureHeight/900;
        int thanksLeftMargin = (pictureWidth-thanksWidth)/2;

        ImageView thanks = ImageService.addImageWithWidthToLayout(R.drawable.rate_it, thanksWidth, resultLayout,
                                                                  thanksLeftMargin, thanksTopMargin, 0, 0, -1, null);

        thanks.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_analyticsLogger.logEvent("rate-yes");
                // Opens the store listing for the package name the controller reports, then closes
                // the dialog.
                m_applicationController.showAppAtMarket(m_applicationController.getApkName());

                dialog.dismiss();
            }
        });

        int exitWidth = 40*screenWidth/768;
        ImageView exitIcon = ImageService.addImageWithWidthToLayout(R.drawable.exit, exitWidth, resultLayout,
                                                                    0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_RIGHT,
                                                                    null);

        exitIcon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.addContentView(resultLayout, layoutParams);
        // Touches outside the panel do not close it; the exit icon and the rate button do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // We already showed the dialog, register it.
        m_applicationController.registerRateUsShow();

        // The fly-in animation starts after show(), so the panel's layout exists when it runs.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.flyin_from_top_with_overshoot);
        resultLayout.startAnimation(animation);
    }

    public void pump(final View in_view, float in_factor, long in_duration, long in_startTime, int in_repeat)
    {

        // The pivot is the centre worked out from the layout params, in pixels, so the view scales
        // around its middle.
        final int origWidth = in_view.getLayoutParams().width;     // View's width
        final int origHeight = in_view.getLayoutParams().height;    // View's height
        Interpolator interpolator = new Interpolator()
        {
            @Override
            public float getInterpolation(float t) {
                // Maps time t so the scale peaks early and returns to normal at the end. t = 0.25
                // becomes 0.5 and sin gives 1, the full factor. t = 1/3 becomes 2/3 from either
                // branch, about 0.866, so the curve is continuous. t = 1 gives sin(π) = 0, the
                // original size.
                t = t < 0.33333334f ? t * 2 : (t + 1) / 2;
                return (float) Math.sin(Math.PI*t);
            }
        };
        final ScaleAnimation anim = new ScaleAnimation(1f, in_factor,   // Start and end values for the X axis scaling
                1f, in_factor,   // Start and end values for the Y axis scaling
                origWidth/2, origHeight/2);
        anim.setDuration(in_duration);
        anim.setInterpolator(interpolator);
        // A repeat count of n plays the animation n+1 times.
        anim.setRepeatCount(in_repeat);

        // The Handler is created on the UI thread, so the animation starts there after
        // in_startTime milliseconds.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                in_view.startAnimation(anim);
            }}, in_startTime);
    }

    /**
     * Swaps two array slots in place; when i equals j nothing changes.
     */
    public static final <T> void swap ( T[] a, int i, int j ) {
        T t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

    public void loadFlagsPopUp()
    {
        final Context context = this;
        int displayWidth = m_displayService.getWidth();
        // The dialog panel is 650/768 of the display width, and its height follows the aspect
        // ratio of flags_bg.
        int pictureWidth = displayWidth*650/768;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the panel dismisses the dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.main_menu);

        RelativeLayout resultLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams layoutParams;

        resultLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        int pictureHeight = ImageService.getScalledHeight(this, R.drawable.flags_bg, pictureWidth);
        layoutParams = new ViewGroup.LayoutParams
                (pictureWidth, pictureHeight);

        resultLayout.setBackgroundResource(R.drawable.flags_bg);

        /////////////////// Child container

        RelativeLayout children = new RelativeLayout(this);
        // The flags sit in a square whose side is 600/950 of the panel height, 20/950 of the
        // height below the top edge.
        int childrenSide = 600*pictureHeight/950;
        RelativeLayout.LayoutParams childrenParams =
                new RelativeLayout.LayoutParams( childrenSide, childrenSide);

        childrenParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        childrenParams.setMargins(0, 20*pictureHeight/950, 0, 0);
        resultLayout.addView(children, childrenParams);
        ///////////////// Flags

        Integer[] flags = m_languageService.getFlags();
        int currFlag = m_languageService.getCurrentflagIndex();
        // Moves the current language's flag to index 0, so it comes first and gets the highlight
        // below.
        swap(flags, 0, currFlag);

        int flagsPerLine = 3;
        // Rounds up the division. Eight flags give 8/3 = 2 plus 1 for the remainder, which is 3
        // lines, and nine flags also give 3.
        int linesNumber = (flags.length/flagsPerLine +  ((flags.length%flagsPerLine > 0)?1:0) );
        // Each flag cell is 90% of the square's side divided by the larger of columns and lines,
        // so the grid fits both ways. A 400-px side with 3 lines gives 9*133/10 = 119.
        int flagSize = 9*(childrenSide/Math.max(flagsPerLine, linesNumber)) / 10;

        Log.i("", "flags # = " + flags.length + ", linesNumber = " + linesNumber + ", flagsPerLine = " + flagsPerLine + "; currFlagIndex = " + currFlag);

        LinearLayout lastLine = null;
        final Dialog finalDialog = dialog;

        for (int i = 0; i < linesNumber; ++i)
        {
			final LinearLayout currLine = new LinearLayout(context);
			// Line IDs start at 100, so each following line can be placed BELOW the one before.
			currLine.setId(100+i);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
										(RelativeLayout.LayoutParams.WRAP_CONTENT, childrenSide/linesNumber);
			// Spreads the leftover width over four gaps for three flags: (400 − 357)/4 = 10 px,
			// used as each flag's left margin and the line's right padding.
			int lineSidePadding = (childrenSide-(flagSize*flagsPerLine))/(flagsPerLine+1);
			currLine.setPadding(0, 0, lineSidePadding, 0);

			// Centres each flag vertically within its line; (133 − 119)/2 = 7.
			int verticalMargin = (childrenSide/linesNumber-flagSize)/2;

			for (int j = 0; j < flagsPerLine; ++j)
			{
                int flagIndex = i*flagsPerLine + j;

                // The last line may hold fewer than three flags, so the loop stops once the index
                // reaches the array length.
                if (flagIndex == flags.length)
                    break;

                final Integer flagThumbId = flags[flagIndex];
                final RelativeLayout flagBG = new RelativeLayout(context);
                LinearLayout.LayoutParams imageParams =
                        new LinearLayout.LayoutParams(flagSize, flagSize);

                imageParams.setMargins(lineSidePadding, verticalMargin, 0, verticalMargin);
                final ImageView flag = new ImageView(this);
                flag.setImageResource(flagThumbId);

                // After the swap, index 0 is the current language. It gets the highlight frame and
                // is recorded as m_currflagBG.
                if (flagIndex==0) {
                    flagBG.setBackgroundResource(R.drawable.choose_flag);
                    m_currflagBG = flagBG;
                }

                flag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Removes the highlight from the previously chosen flag before the new one
                        // takes it.
                        m_currflagBG.setBackgroundResource(0);

                        m_languageService.setCurrentflag(flagThumbId);
                        // The play badge is localized, so it is resolved again once the new
                        // language is set.
                        m_appAdsProvider.setPlayBadge( image("google_play_badge"));
                        flagBG.setBackgroundResource(R.drawable.choose_flag);

                        // The flag's parent is its flagBG frame, which becomes the highlighted
                        // frame.
                        m_currflagBG = (RelativeLayout) flag.getParent();
                        finalDialog.dismiss();

                        // Redraws the menu's localized images in the new language.
                        updateMainMenu();

                    }
                });

                // Insets the flag by 8% of the cell on each side so the highlight frame stays
                // visible; a 119-px cell gives a 9-px inset and a 101-px flag.
                int frameMarg = flagSize * 8 / 100;
                RelativeLayout.LayoutParams flagParams = new RelativeLayout.LayoutParams(flagSize - 2 * frameMarg, flagSize - 2 * frameMarg);
                flagParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                flagBG.addView(flag, flagParams);

                currLine.addView(flagBG, imageParams);
                Log.i ("", "add flag # " + j + " to line # " + i);
            }

			// Every line after the first is anchored below the previous one, and all lines are
			// centred horizontally.
			if(lastLine != null)
				params.addRule(RelativeLayout.BELOW, lastLine.getId());
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			children.addView (currLine, params);
			lastLine = currLine;
		}

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Dims what lies behind the dialog to 60% while the panel background is transparent.
        lp.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.addContentView (resultLayout, layoutParams);
        // A touch on the panel that no flag's click listener takes closes the dialog on its first
        // event and logs that the popup was ignored.
        resultLayout.setOnTouchListener (new OnTouchListener()
        {
            @Override
            public boolean onTouch (View v, MotionEvent event)
            {
                dialog.dismiss();
                m_analyticsLogger.logEvent("ignored_flags_popup");
                return true;
            }
        });

        // Started before show(), on the custom panel rather than the dialog window.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.grow_from_center_with_bounce);
        resultLayout.startAnimation(animation);
        dialog.show();
    }

    /////////////////////////////////// Sections
    private void loadSectionPages(int sectionNumber) {

        int sectionPages = s_sectionsNumber;

        // Section numbers outside 1..s_sectionsNumber are ignored, for example 0 or 4, and the
        // current page stays as it is.
        if ( sectionNumber < 1 || sectionNumber > sectionPages)
            return;

        // Set only after the range check, so a rejected number leaves the saved page state
        // unchanged.
        m_onSectionsPage = true;

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        layoutCleanup(mainLayout);

        mainLayout.setBackgroundResource(R.drawable.sections_bg);

        int screenWidth = m_displayService.getWidth();
        int screenHeight = m_displayService.getHeight();
        // Splits the screen into a 15% header, a 60% scroller band and the remaining 25% below it;
        // at a 1920-px height that is 288, 1152 and 480.
        int viewPagerPageHeight = 60*screenHeight/100;
        int titleHeight = 15*screenHeight/100;

        int backLayoutEssentialHeight = screenHeight - viewPagerPageHeight - titleHeight;

        RelativeLayout title = new RelativeLayout(this);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                titleHeight);

        // IDs 12, 13 and 14 are the anchors for the BELOW rules that stack the three bands.
        title.setId(12);

        RelativeLayout viewPagerPage = new RelativeLayout(this);
        RelativeLayout.LayoutParams viewPagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                viewPagerPageHeight);

        viewPagerParams.addRule(RelativeLayout.BELOW, title.getId());

        viewPagerPage.setId(13);

        RelativeLayout backLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                backLayoutEssentialHeight);

        backLayoutParams.addRule(RelativeLayout.BELOW, viewPagerPage.getId());

        backLayout.setId(14);

        mainLayout.addView(title, titleParams);
        mainLayout.addView(viewPagerPage, viewPagerParams);
        mainLayout.addView(backLayout, backLayoutParams);

        // The back image plays the exit click, fades, and 120 ms later rebuilds the main menu. In
        // the free version it forces the pop-up path there.
        ImageView backImage = addHeaderBackImage(title);
        backImage.setOnClickListener(
                new OnClickListener() {
                    public void onClick(final View v) {
                        m_examAudioPlayer.playClickExit();
                        CViewAnimationService.fade(v, 1.f, 0.5f, 60, 1, 0);
                        new Handler().postDelayed(new Runnable(){
                            public void run() {loadMainMenu(!m_applicationController.isFullVersion());}}, 2*60);
                    }
                }
        );

        // The medal row goes into the header, right-aligned.
        addWinIcons(title);

        ////////////////////////////////// View Pager
        final int viewSectionWidth = getSectionIconWidth();
        // The icon height follows sec_1's aspect ratio at the section width, so every section uses
        // the first section's proportions.
        final int viewSectionHeight = ImageService.getScalledHeight( this, R.drawable.sec_1, viewSectionWidth);
        // At a 1080-px width, sideMargin is 108 and each scroll page is 759 + 54 = 813 px. The
        // scroller is 3*813 + 270 = 2709 px wide, the extra 2.5 margins leaving room on both ends.
        int sideMargin = 10*screenWidth/100;
        int halfSideMargin  = sideMargin/2;
        int viewPagerPageWidth = viewSectionWidth+halfSideMargin;
        int viewPagerWidth = (int) (viewPagerPageWidth*sectionPages + 2.5*sideMargin);
        // The scroller gets this activity as its listener, the page count, and the page width to
        // snap to.
        final HorizontalPageScrollView viewPager = new HorizontalPageScrollView(this, this, sectionPages, viewPagerPageWidth );
        viewPagerParams = new RelativeLayout.LayoutParams(viewPagerWidth, viewPagerPageHeight);
        viewPager.setHorizontalScrollBarEnabled(false);

        // Scale section.
        final int scaleFactor = 1;
        int scaleWidth = viewSectionWidth*scaleFactor;
        int scaleHeight = viewSectionHeight*scaleFactor;

        // Centres the icons vertically in the scroller band.
        int sectionIconTopMargin =  (viewPagerParams.height-scaleHeight)/2;
        m_sectionIconsLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams sectionIconsLayoutParams =
                new RelativeLayout.LayoutParams(viewPagerWidth, RelativeLayout.LayoutParams.FILL_PARENT);

        //// Add sections.
        viewPager.addView(m_sectionIconsLayout, sectionIconsLayoutParams);

        RelativeLayout previousLayer = null;

        // Icons are added in order, and each call returns the layout the next one is placed to the
        // right of.
        for (int section = 1; section <= sectionPages; ++section) {
            previousLayer = addSectionIcon(section, previousLayer, scaleWidth, scaleHeight, sideMargin, sectionIconTopMargin);
        }

        viewPagerPage.addView(viewPager, viewPagerParams);

        // Runs after every icon exists, because it looks up the icon by child index.
        startScrollToPage(sectionNumber);

        // The more-apps icon is 120/768 of the screen width and is pinned bottom-left with a half
        // side margin.
        if (m_applicationController.shallShowObdavikAdButton()) {
            int size = 120 * screenWidth / 768;
            int height = size * 200 / 177;
            final Context theContext = this;

            int leftMarginLTR = halfSideMargin;

            m_moreApps = ImageService.addImageWithWidthToLayout( R.drawable.more_apps_icon_animation,
                                                                size, mainLayout, leftMarginLTR,
                                                                0, 0, halfSideMargin,
                                                                RelativeLayout.ALIGN_PARENT_BOTTOM,
                                                                null);

            // In the full version only a long press opens the more-apps page. In the free version
            // a tap opens it and the icon flies in from the left.
            if(m_applicationController.isFullVersion())
            {
                m_moreApps.setOnLongClickListener( new OnLongClickListener() {
                    @Override
                    public boolean onLongClick( View v )
                    {
                        m_analyticsLogger.logEvent("more_apps_long_click");
                        m_obdavikAdsPage.Load(R.layout.main_menu, theContext);
                        return true;
                    }
                });
            }
            else
            {
                m_moreApps.setOnClickListener(new KidsFriendlyClickListener(
                        new Callable<Void>() {

                            @Override
                            public Void call() {
                                m_analyticsLogger.logEvent("more_apps");
                                m_obdavikAdsPage.Load(R.layout.main_menu, theContext);
                                return null;
                            }
                        }
                ));

                Animation animation = AnimationUtils.loadAnimation(this, R.anim.obdavik_ad_flyin_from_left);
                m_moreApps.startAnimation(animation);
            }

            // The cast requires more_apps_icon_animation to be a frame animation set as the icon's
            // background. Its frames start cycling here.
            AnimationDrawable anim = (AnimationDrawable) m_moreApps.getBackground ();
            anim.start();
        }

    }



    private void layoutCleanup(View in_view) {

        // The only teardown step the page loaders and updateWinIcons use before reusing a layout.
        MemoryManagement.unbindDrawables(in_view);
    }

    private int getSectionIconWidth() {
        int screenWidth = m_displayService.getWidth();
        // 540/768 of the screen width; 1080 px gives 759.
        return 540*screenWidth/768;
    }

    private int getBackLayoutHeight() {
        int screenHeight = m_displayService.getHeight();

        // 10% of the screen height; the back image is this minus one regular margin.
        return 10*screenHeight/100;
    }

    private ImageView addHeaderBackImage(RelativeLayout io_backLayout) {

        final Context theContext = io_backLayout.getContext();
        int backLayoutHeight = getBackLayoutHeight();

        ImageView imageView = new ImageView( theContext );
        imageView.setImageResource(R.drawable.fd_back);

        int imageHeight = backLayoutHeight- m_displayService.getRegularSideMargin();
        // The width follows fd_back's aspect ratio at the chosen height.
        int imageWidth = ImageService.getScalledWidth(theContext, R.drawable.fd_back, imageHeight);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth,
                imageHeight);

        int leftTopMargin = m_displayService.getRegularSideMargin();
        // Placed one regular margin from the top-left of the header.
        params.setMargins(leftTopMargin, leftTopMargin, 0, 0 );

        io_backLayout.addView(imageView, params); // add it to layout

        return imageView;
    }

    public void startScrollToPage( final int in_page )
    {
        // Recorded first so that any older pulse still pending sees the change and skips itself.
        m_activeSection = in_page;
        // Child index page-1 matches the insertion index used by addSectionIcon, so in_page must
        // be between 1 and the number of icons.
        final View iconImage = m_sectionIconsLayout.getChildAt(in_page-1);

        final int origWidth = iconImage.getLayoutParams().width;     // View's width
        final int origHeight = iconImage.getLayoutParams().height;    // View's height
        Interpolator interpolator = new Interpolator()
        {
            @Override
            public float getInterpolation(float t) {
                t = t < 0.33333334f ? t * 2 : (t + 1) / 2;
                return (float) Math.sin(Math.PI*t);
            }
        };
        // Pulses the icon to 1.1x around its centre over 800 ms with the same curve as pump. The
        // peak comes at 200 ms and the icon is back to normal size at the end.
        final ScaleAnimation anim = new ScaleAnimation(1f, 1.1f, // Start and end values for the X axis scaling
                1f, 1.1f, // Start and end values for the Y axis scaling
                origWidth/2, origHeight/2);
        anim.setDuration(800);
        anim.setInterpolator(interpolator);

        new Handler().postDelayed(new Runnable(){
            public void run() {
                // If the page changed within the 300 ms delay, for example two quick calls for
                // pages 1 then 2, the first runnable returns and only page 2 pulses.
                if ( m_activeSection != in_page )
                    return;

                iconImage.startAnimation(anim);
            }}, 300);
    }

    private Integer getDotsImageThumbId(int in_sectionNumber) {


        // Takes a 1-based number. Numbers above the section count fall back to the last section's
        // dots, so 5 gives s_dots[2]. The number must be at least 1.
        if (in_sectionNumber <= s_sectionsNumber)
            return ( s_dots[in_sectionNumber-1]);
        return s_dots[s_sectionsNumber-1];
    }

    private RelativeLayout addSectionIcon(final int in_iconId, RelativeLayout in_previousIconImage,
                                          int in_maxWidth, int in_maxHeight, int in_sideMargin,
                                          int in_topMargin) {

        // Changes during building; the startScrollToPage call after the loop sets the final value.
        m_activeSection = in_iconId;

        Log.i("addSectionIcon", "iconId = " + m_activeSection + ", previousIconImage = " + (in_previousIconImage == null ? -1 : in_previousIconImage.getId()) );

        // Brand new section layout.
        RelativeLayout sectionLayout = new RelativeLayout(this);
        // A 1-based ID maps to index ID-1, so the ID must lie between 1 and the length of
        // s_shadowSections.
        final CApplicationController.SectionType section = s_shadowSections[in_iconId-1];

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (in_maxWidth,
                in_maxHeight);

        // Add it to layout.
        int backgroundImage = getSectionBackgroundIcon( section );
        sectionLayout.setBackgroundResource(backgroundImage);
        addSectionTitle(sectionLayout, in_maxWidth, in_maxHeight, section );
        // The section number is the view ID, which the next icon's RIGHT_OF rule refers to.
        sectionLayout.setId( in_iconId );

        if( in_previousIconImage != null ) {
            Log.i( "addSectionIcon", "adding = " + in_iconId + "; right of " + in_previousIconImage.getId() );
            params.addRule(RelativeLayout.RIGHT_OF, in_previousIconImage.getId());
        }

        // The first icon's left margin is 1.5 side margins and each later one's is 0.5; with 108
        // px that is 162 and 54.
        float left_margin = 0.5f + (in_previousIconImage==null?1:0);
        params.setMargins((int) (in_sideMargin*left_margin), in_topMargin,0,0);

        // Set on click listener.
        sectionLayout.setOnClickListener(
                new KidsFriendlyClickListener(
                        new Callable<Void>(){
                            @Override
                            public Void call() {
                                LoadSectionClickListener listener = new LoadSectionClickListener(section);
                                m_examAudioPlayer.playClickSectionIcon();
                                // A full-page ad is requested with chance 100 once any question
                                // has been played, and 0 before that. The lesson itself is
                                // launched from the listener's onClose, so navigation depends on
                                // the mediator calling it.
                                int chanceForFullAds = m_applicationController.getPlayedQuestionsNumber() > 0 ? 100 : 0;
                                m_adsMediator.randomlyLoadFullPageAd(listener, chanceForFullAds);
                                return null;
                            }
                        }
                )
        );


        // Add the layout to the view pager.
        m_sectionIconsLayout.addView( sectionLayout, m_activeSection-1, params);
        // Returned so the caller can chain the next icon to the right of it.
        return sectionLayout;
    }

    private View createNativeAdLayout(RelativeLayout sectionLayout) {
        // Inflate our custom view xml.
        ViewGroup adFrame = (ViewGroup) LayoutInflater.from(sectionLayout.getContext())
                .inflate(R.layout.native_ad_frame, null);

        // The frame is inflated without a parent. The inner native_ad group is handed to the
        // mediator to fill, and the caller attaches the returned frame.
        ViewGroup nativeAdView = (ViewGroup) adFrame.findViewById(R.id.native_ad);

        m_adsMediator.loadNativeAds(nativeAdView);

        return adFrame;
    }

    int getTitleLeftMargin(CApplicationController.SectionType in_type, int in_sectionWidth) {

        // All three levels place the title at 150/600 of the section width, 189 px for a 759-px
        // section; other types use 163/600.
        switch (in_type) {
            case LEVEL_1:
                return 150*in_sectionWidth/600;
            case LEVEL_2:
                return 150*in_sectionWidth/600;
            case LEVEL_3:
                return 150*in_sectionWidth/600;
            default:
                return 163*in_sectionWidth/600;
        }
    }

    int getTitleTopMargin(CApplicationController.SectionType in_type, int in_sectionHeight) {

        // Level 1 places the title at 370/600 of the section height and levels 2 and 3 at 350/600;
        // for a 900-px section that is 555 and 525. In the default branch the multiplication
        // happens before the single division.
        switch (in_type) {
            case LEVEL_1:
                return 370*in_sectionHeight/600;
            case LEVEL_2:
                return 350*in_sectionHeight/600;
            case LEVEL_3:
                return 350*in_sectionHeight/600;
            default:
                return (m_isPuzzlesAd? 320*in_sectionHeight : 350*in_sectionHeight)/600;

        }
    }

    private void addSectionTitle(RelativeLayout in_sectionLayout, int in_sectionWidth, int in_sectionHeight, CApplicationController.SectionType in_type) {

        int titleImageThumbId = getSectionTitleIcon(in_type);
        int leftMargin = getTitleLeftMargin(in_type, in_sectionWidth);
        int topMargin = getTitleTopMargin(in_type, in_sectionHeight);
        // The title image is half the section width.
        int maxWidth = 300*in_sectionWidth/600;

        ImageService.addImageWithWidthToLayout( titleImageThumbId,
                maxWidth,
                in_sectionLayout, leftMargin,
                topMargin, 0, 0,
                -1,
                null);
    }

    private int getSectionBackgroundIcon(CApplicationController.SectionType in_type) {
        // Each level type has its own background drawable; any other type returns -1.
        switch (in_type) {

            case LEVEL_1:
                return R.drawable.sec_1;
            case LEVEL_2:
                return R.drawable.sec_2;
            case LEVEL_3:
                return R.drawable.sec_3;
            default:
                return -1;
        }
    }

    private int getSectionTitleIcon(CApplicationController.SectionType in_type) {
        // Level titles are localized and resolved by name through the language service; any other
        // type returns -1.
        switch (in_type) {

            case LEVEL_1:
                return image("level_1");
            case LEVEL_2:
                return image("level_2");
            case LEVEL_3:
                return image("level_3");
            default:
                return -1;
        }
    }

    private String getSectionName(CApplicationController.SectionType in_type) {
        // Returns the analytics event name logged when a section's lesson opens. Types other than
        // the three levels return "math_free".
        switch (in_type) {

            case LEVEL_1:
                return "level_1";
            case LEVEL_2:
                return "level_2";
            case LEVEL_3:
                return "level_3";
            default:
                return "math_free";
        }
    }

    private void updateWinIcons()
    {
        if (m_winIconslayout == null)
            return;

        // Releases the row's old drawables before the three icons are added again with the same
        // IDs.
        layoutCleanup(m_winIconslayout);

        // The row height is the cup image's height as drawn on sections_bg scaled to the screen
        // height. Each icon's width then follows its own aspect ratio.
        int titleHeight = ImageService.getImageHeightOnBackground(this, R.drawable.cup, R.drawable.sections_bg, m_displayService.getHeight());
        int winIconTopMargin = 0;
        int winIconHeight = titleHeight + winIconTopMargin;

        int winRightMargin = titleHeight/10;
        int winIcons = 3;
        ImageView previousImage = null;

        for (int i = 1; i<= winIcons; ++i)
        {

            ImageView winIcon = new ImageView(this);
            // IDs 51 to 53 let each icon be placed RIGHT_OF the one before.
            winIcon.setId(50+i);

            // Icon i shows its medal once i lessons are finished. With 2 finished, icons 1 and 2
            // show md_1 and md_2 and icon 3 shows md_x.
            final boolean canPlayLevel = i <= m_applicationController.getFinishedLessonsNumber();
            final Integer iconId = getWinIconId(i, canPlayLevel);
            winIcon.setImageResource(iconId);

            int winIconWidth = ImageService.getScalledWidth( this, iconId, winIconHeight) ;

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(winIconWidth, winIconHeight);

            if (previousImage != null)
                imageParams.addRule(RelativeLayout.RIGHT_OF, previousImage.getId());

            winIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageParams.setMargins(winRightMargin, winIconTopMargin, 0, 0);
            m_winIconslayout.addView(winIcon, imageParams);

            previousImage = winIcon;

            // Only locked icons respond to taps. A tap alternates between the prize art and the
            // locked art, six frames of 600 ms for 3.6 s in total, played once and ending on the
            // locked art.
            if (!canPlayLevel)
            {
                final int currPrizeIndex = i;
                final ImageView imageView = winIcon;
                winIcon.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                m_examAudioPlayer.playClickExit();
                                final Integer prizeIcon =  getWinIconId(currPrizeIndex, true);
                                AnimationDrawable anim = new AnimationDrawable();
                                anim.setOneShot(true);

                                // Blink between the prize and the locked icon.
                                Resources res = getResources();
                                anim.addFrame(res.getDrawable(prizeIcon), 600);
                                anim.addFrame(res.getDrawable(iconId), 600);
                                anim.addFrame(res.getDrawable(prizeIcon), 600);
                                anim.addFrame(res.getDrawable(iconId), 600);
                                anim.addFrame(res.getDrawable(prizeIcon), 600);
                                anim.addFrame(res.getDrawable(iconId), 600);
                                imageView.setImageDrawable(anim);

                                anim.start();

                            }
                        });
            }
        }

    }

    private void addWinIcons(RelativeLayout in_titleImage)
    {
        m_winIconslayout = new RelativeLayout(this);
        int titleHeight = m_displayService.getHeight();
        int margin = m_displayService.getRegularSideMargin();


        // The row container takes the same cup-on-background height that updateWinIcons uses for
        // the icons.
        titleHeight = ImageService.getImageHeightOnBackground(this, R.drawable.cup, R.drawable.sections_bg, titleHeight);

        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, titleHeight);

        // Pinned to the header's right edge, one regular margin from the top and the right.
        iconLayoutParams.setMargins(0, margin, margin, 0);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        in_titleImage.addView(m_winIconslayout, iconLayoutParams);

        // Fills the newly created container; from here on each onResume redraws it.
        updateWinIcons();
    }

    protected void loadSettingsPage() {

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        layoutCleanup(mainLayout);

        mainLayout.setBackgroundResource(R.drawable.settings_background);

        int screenWidth = m_displayService.getWidth();
        int screenHeight = m_displayService.getHeight();
        int regularLayoutMargin = m_displayService.getRegularSideMargin();

        int titleWidth = ImageService.getImageWidthOnBackground(this,
                R.drawable.settings_title,
                R.drawable.settings_background,
                screenWidth);

        // The title is 90% of the width it would have on settings_background scaled to the screen,
        // centred horizontally half a margin from the top.
        titleWidth = titleWidth*9/10;

        ImageService.addImageWithWidthToLayout( image("settings_title"), titleWidth, mainLayout,
                0, regularLayoutMargin/2, 0, 0, RelativeLayout.CENTER_HORIZONTAL, null);


        LinearLayout settingsLayout = new LinearLayout(this);

        // The settings box is 660/768 of the width and 40% of the height, centred. On a 1080x1920
        // screen that is 928 x 768, split into three 256-px lines.
        int settingLayoutWidth = 660*screenWidth/768;
        int settingLayoutHeight = 40*screenHeight/100;

        RelativeLayout.LayoutParams settingsLayoutParams = new RelativeLayout.LayoutParams(settingLayoutWidth,
                settingLayoutHeight);

        settingsLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        settingsLayout.setOrientation(LinearLayout.VERTICAL);

        // Added before the setting lines are built, because addSettingLine reads this box's layout
        // params for its size.
        mainLayout.addView(settingsLayout, settingsLayoutParams); // add it to layout

        // The call order fixes the top-to-bottom order: music, sound, timer.
        addMusicSetting(settingsLayout);
        addSoundSetting(settingsLayout);
        addTimerSetting(settingsLayout);

        // Add back button
        Integer backImageId = R.drawable.fd_back;
        int width = ImageService.getImageWidthOnBackground(this, backImageId, R.drawable.settings_background, screenWidth);
        // The back button is 70% of its on-background width, bottom-left, and returns to the menu
        // without forcing a pop-up ad.
        width = width*7/10;

        ImageService.addImageWithWidthToLayout( backImageId, width, mainLayout,
                regularLayoutMargin , 0, 0, regularLayoutMargin, RelativeLayout.ALIGN_PARENT_BOTTOM, null).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        m_examAudioPlayer.playSimpleClickSound();
                        loadMainMenu(false);
                    }
                }
        );

    }
    private LinearLayout addSettingLine(LinearLayout in_parent)
    {
        LinearLayout layout = new LinearLayout(this);

        // Reads the parent's explicit layout size, so the parent must already have its layout
        // params set; each line is one third of its height.
        int settingsLayoutWidth = in_parent.getLayoutParams().width;
        int height = in_parent.getLayoutParams().height/3;

        LinearLayout.LayoutParams settingsLayoutParams = new LinearLayout.LayoutParams(settingsLayoutWidth,
                height);

        in_parent.addView(layout, settingsLayoutParams); // add it to layout

        return layout;
    }

    private void addTimerSetting(LinearLayout in_parentLayout)
    {
        LinearLayout timerLineLayout = addSettingLine(in_parentLayout);
        // The check box is added first, so it is the leftmost view on the line.
        final ImageView timerBox = addCheckBox(m_applicationController.isQuestionTimerEnabled(), timerLineLayout);

        int parentWidth = m_displayService.getWidth();
        Integer timerImage = image("timer");
        int width = ImageService.getImageWidthOnBackground(this, timerImage, R.drawable.settings_background, parentWidth);
        int height = ImageService.getScalledHeight(this, timerImage, width);
        // Centres the label vertically in the line.
        int topMargin = (timerLineLayout.getLayoutParams().height - height)/2;

        ImageService.addImageToLayout(timerImage, width, height,
                0, topMargin, 0, topMargin, timerLineLayout);
        timerLineLayout.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_examAudioPlayer.playSimpleClickSound();
                        // The new image is chosen from the state before the toggle, so enabled
                        // shows button_off, and only then is the stored setting flipped.
                        Integer imageId = m_applicationController.isQuestionTimerEnabled() ? R.drawable.button_off:R.drawable.button_on;
                        timerBox.setBackgroundResource(imageId);
                        revertTimerSetting();
                    }

                    private void revertTimerSetting() {
                        if (m_applicationController.isQuestionTimerEnabled()) {
                            m_analyticsLogger.logEvent("turned_timer_off");
                            m_applicationController.turnQuestionTimer(false);
                        }
                        else {
                            m_analyticsLogger.logEvent("turned_timer_on");
                            m_applicationController.turnQuestionTimer(true);
                        }
                    }
                }
        );
    }
    private void addSoundSetting(LinearLayout in_parentLayout)
    {
        LinearLayout soundLineLayout = addSettingLine(in_parentLayout);
        // Sound state is held statically on CExamAudioPlayer rather than by the controller.
        final ImageView soundBox = addCheckBox(CExamAudioPlayer.isSoundOn(), soundLineLayout);

        int parentWidth = m_displayService.getWidth();
        Integer soundImage = image("sound");
        int width = ImageService.getImageWidthOnBackground(this, soundImage, R.drawable.settings_background, parentWidth);
        int height = ImageService.getScalledHeight(this, soundImage, width);
        int topMargin = (soundLineLayout.getLayoutParams().height - height)/2;

        ImageService.addImageToLayout(soundImage, width, height,
                0, topMargin, 0, topMargin, soundLineLayout);

        soundLineLayout.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_examAudioPlayer.playSimpleClickSound();
                        // As with the timer, the image is picked before the toggle; sound changes
                        // log no analytics event.
                        Integer imageId = CExamAudioPlayer.isSoundOn() ? R.drawable.button_off:R.drawable.button_on;
                        soundBox.setBackgroundResource(imageId);
                        revertSoundSetting();
                    }

                    private void revertSoundSetting() {
                        if (CExamAudioPlayer.isSoundOn())
                            CExamAudioPlayer.turnSoundOff();
                        else
                            CExamAudioPlayer.turnSoundOn();
                    }
                }
        );
    }

    private void addMusicSetting(LinearLayout in_parentLayout)
    {
        LinearLayout musicSettingsLayout = addSettingLine(in_parentLayout);
        final ImageView musicBox = addCheckBox(m_applicationController.isMusicEnabled(), musicSettingsLayout);

        int parentWidth = m_displayService.getWidth();
        Integer musicImage = image("music");
        int width = ImageService.getImageWidthOnBackground(this, musicImage, R.drawable.settings_background, parentWidth);
        int height = ImageService.getScalledHeight(this, musicImage, width);
        int topMargin = (musicSettingsLayout.getLayoutParams().height - height)/2;

        ImageService.addImageToLayout(musicImage, width, height,
                0, topMargin, 0, topMargin, musicSettingsLayout);

        musicSettingsLayout.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_examAudioPlayer.playSimpleClickSound();
                        // The image is chosen from the state before the toggle. Turning music on
                        // starts it immediately with turnMusicOn(true).
                        Integer imageId = m_applicationController.isMusicEnabled() ? R.drawable.button_off:R.drawable.button_on;
                        musicBox.setBackgroundResource(imageId);
                        revertMusicSetting();
                    }

                    private void revertMusicSetting() {
                        if (m_applicationController.isMusicEnabled()) {
                            m_analyticsLogger.logEvent("turned_music_off");
                            m_applicationController.turnMusicOff();
                        }
                        else {
                            m_analyticsLogger.logEvent("turned_music_on");
                            m_applicationController.turnMusicOn(true);
                        }
                    }
                }
        );
    }

    private ImageView addCheckBox(boolean in_checked, LinearLayout in_parent)
    {
        Integer checkBoxId = in_checked ? R.drawable.button_on:R.drawable.button_off;
        int parentWidth = in_parent.getLayoutParams().width;
        int parentHeight = in_parent.getLayoutParams().height;

        // The box is a square whose side is the smaller of one eighth of the line width and half
        // its height. A 928x256 line gives min(116, 128) = 116, with a top margin of 70 and side
        // margins of 51.
        int height = Math.min(parentWidth/8, parentHeight/2);
        int width = height;
        int topMargin = (parentHeight-height)/2;
        int rightMargin = parentHeight/5;

        return  ImageService.addImageToLayout(checkBoxId, width, height, rightMargin,
                topMargin,rightMargin , topMargin, in_parent);
    }
    ////////////////////////////////////////

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Logs the request and result codes; the result is not used otherwise.
		Log.i( "CShapesInMotion", "onActivityResult("+requestCode+","+resultCode+","+data );
	}

	///////////
    private Integer getWinIconId(int in_levelsFinished, boolean in_canPlayLevel) {

        // Numbers above 3 return -1. For 1 to 3 the medal or the locked icon is returned, and any
        // lower number falls to the cup branch.
        if (in_levelsFinished > 3)
            return -1;

        switch (in_levelsFinished) {

            case 1:
                return in_canPlayLevel ? R.drawable.md_1 : R.drawable.md_x;
            case 2:
                return in_canPlayLevel ? R.drawable.md_2 : R.drawable.md_x;
            case 3:
                return in_canPlayLevel ? R.drawable.md_3 : R.drawable.md_x;
            default:
                return in_canPlayLevel ? R.drawable.cup : R.drawable.cup_x;

        }
    }


    private int image(String in_imageName) {
        // Resolves a localized drawable by name, so results change after the language service's
        // current flag is set.
        return m_languageService.image(in_imageName);
    }

    /**
     * Resolves a localized audio resource by name through the language service.
     */
    private Integer audio(String in_imageName) {
        return m_languageService.audio(in_imageName);
    }
    /**
     * Bound to one SectionType. The full-page ad's close callback is what opens that section's
     * lesson.
     */
    private class LoadSectionClickListener implements FullPageAdListener {

        private CApplicationController.SectionType m_sectionType;

        public LoadSectionClickListener(
                final CApplicationController.SectionType io_section) {

            m_sectionType = io_section;
        }

        @Override
        public void onClose() {

            // The section type is stored statically on CMatchLesson before the lesson starts, so
            // it is in place when the lesson starts up.
            CMatchLesson.setCurrentSectionType(m_sectionType);
            m_analyticsLogger.logEvent(getSectionName(m_sectionType));
            // Set before startActivity, so the stop callbacks that follow leave the music playing.
            m_keepMusicWhenStoppingActivity = true;
            Intent intent = new Intent(CFamilies.this, CMatchLesson.class);
            startActivity(intent);

        }

        @Override
        public void onOpen() {
        }

    }

    private String GetOwisPackageName() {

        // Returns the OWISS_ADS package name constant.
        return OWISS_ADS;
    }

}
