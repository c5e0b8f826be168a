/*
 * Splash screen that, once loading completes, records the launch, may show a full-page ad, and
 * moves on to the families screen when that ad's listener reports it closed.
 */
package com.obdavik.tech.families1.lib;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.RemoteConfig;
import com.obdavik.tech.general.utils.SplashScreenAbs;
import com.obdavik.tech.utils.CApplicationController;

public class CSplashScreen extends SplashScreenAbs
{
	@Override

 	public void OnLoadComplete() {

  	CApplicationController l_applicationController =  CApplicationController.instance(CSplashScreen.this);
  	int l_launches = l_applicationController.registerLaunch();
    RemoteConfig.getInstance(this).getConfigLongVarValue("first_open_ad_percentage");
    // The first recorded launch passes 0 as the second argument to the ad loader, and every later
    // launch passes 100.
    int l_adMinValue = (l_launches == 1) ? 0 : 100;

    if (!l_applicationController.isAdsVersion())
    	m_adsMediator.disableAds();
    
    m_adsMediator.randomlyLoadFullPageAd(new SplashScreenAdListener(), l_adMinValue);
 }
	
    @Override
    public int GetOrientation() { return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; }

    @Override
    public int GetLoadingDelay() { return 5000; }
    

    class SplashScreenAdListener implements FullPageAdListener {
        @Override public void onOpen() {}

        @Override public void onClose() {
        	//Open the next screen
        	Intent l_familiesIntent = new Intent(CSplashScreen.this, CFamilies.class);
            startActivity(l_familiesIntent);
            // Finishing the splash takes it off the back stack, so Back from the next screen does
            // not return here.
            finish();
        }
    }
}
