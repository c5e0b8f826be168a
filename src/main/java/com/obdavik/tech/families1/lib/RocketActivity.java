/*
 * Plays a celebration of rising rockets in a full-screen transparent dialog, then notifies a
 * listener. StartActivity builds and shows the dialog and hands its layout to ShowRockets, which
 * schedules applause, six staggered rocket launches and a final dismissal on one Handler. Each
 * rocket flies from just below the screen to well above it and is removed shortly after. Tapping a
 * rocket restarts its flight at a quarter of the remaining time and plays a rocket sound.
 */
package com.obdavik.tech.families1.lib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.utils.CApplicationController;

import java.util.Date;

public class RocketActivity
{
  /**
   * Each colour appears twice. The array is static, so the shuffle in ShowRockets reorders it in
   * place and that order carries over to later instances.
   */
  private static Integer[] m_rockets =
      {R.drawable.rocket_green_animation, R.drawable.rocket_green_animation,
       R.drawable.rocket_red_animation, R.drawable.rocket_red_animation,
       R.drawable.rocket_yellow_animation, R.drawable.rocket_yellow_animation,
       R.drawable.rocket_purple_animation, R.drawable.rocket_purple_animation};

  private Dialog m_dialog;
  private Activity m_context;
  private int m_displayWidth;
  private int m_displayHeight;
  private CExamAudioPlayer m_examAudioPlayer;
  private CApplicationController m_applicationController;
  private OnActivityFinishListener m_activityFinishListener;
  //Sounds played when a rocket is tapped
  Integer m_rocketSounds[] =
      {
       R.raw.rocket_2, R.raw.rocket_3
      };
  
  
   
  public RocketActivity(Activity a_context, OnActivityFinishListener a_activityFinishListener)
  {
     m_activityFinishListener = a_activityFinishListener;
     m_context = a_context;
     m_applicationController = CApplicationController.instance(m_context);
     //get device dimensions
     DisplayService l_displayService = new DisplayService(m_context);
     m_displayWidth = l_displayService.getWidth();
     m_displayHeight = l_displayService.getHeight();
   	 m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
  }

  //Get the image thumb id
  private Integer image(String a_imageKey) { return ImageService.getImageThumbId(m_context, a_imageKey); }
  
  public void StartActivity()
  {
		//Initialize dialog
  	    //Creates the dailog with a style that removes the dialog title
        m_dialog = new Dialog(m_context,R.style.NoTitleDialog);
        //set full screen dialog
        ViewService.SetFullPage(m_dialog);
        //create main layout
        RelativeLayout l_layout = new RelativeLayout(m_context);
        // Forcing left-to-right keeps the rocket column margins measured from the left edge in
        // right-to-left locales.
        l_layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        //set the dialog params
        android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(m_displayWidth, m_displayHeight);
        //set the dialog view
        m_dialog.setCanceledOnTouchOutside(false);
        //set transparent background
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_dialog.addContentView(l_layout, params);
        //Show the dialog
        m_dialog.show();

        ShowRockets(l_layout);
  }
  
  
	private Integer getRocketSound()
	{
		// A random number modulo the array length picks the sound, so an even draw gives rocket_2
		// and an odd one gives rocket_3.
		return m_rocketSounds[RandomService.rand(0, 1000) % m_rocketSounds.length];
	}
	
  private void ShowRockets(final RelativeLayout a_layout)
  {
	  // The Handler binds to the calling thread's Looper, so this must run on the UI thread for
	  // the posted view work.
	  Handler l_handler = new Handler();
	  
	  l_handler.postDelayed(new Runnable() { public void run() {m_examAudioPlayer.playApplause();} }, 300);
	  
	  long l_nextpause  = 300;
	  
	  
	  RandomService.shuffle(m_rockets);
	  
	  //Show 6 rockets
	  for (int l_rocketIter = 0; l_rocketIter < 6; ++l_rocketIter)
	  {
		  // Rocket width is 170/786 of the screen width, which is 170 px on a 786 px screen; the
		  // height keeps the red_1 image's aspect ratio.
		  final int l_rocketWidth = m_displayWidth * 170/786;
		  final int l_rocketHeight = ImageService.getScalledHeight(m_context, R.drawable.red_1, l_rocketWidth);
		  final int l_rocketSeparatorWidth = (m_displayWidth - l_rocketWidth)/6;
		  // The left margin is a whole number of separator widths, so rockets sit in evenly spaced
		  // columns. A multiple of six puts the rocket's right edge at the screen edge, give or
		  // take rounding.
		  final int l_leftMargin = (RandomService.rand(1, 7) - 1) * l_rocketSeparatorWidth;
		  final Integer l_rocketThumb = m_rockets[l_rocketIter];
		  
		  // The first rocket leaves at 300 ms, together with the applause; each later one waits a
		  // further random multiple of 150 ms.
		  if (l_rocketIter != 0) l_nextpause += RandomService.rand(1,4) * 150;
		  l_handler.postDelayed(new Runnable() {
				 public void run() {
				  	  
					  //add the rocket image below the bottom of the layout
					  final View l_rocket = ImageService.addImageWithWidthToLayout(R.drawable.red_1, l_rocketWidth, a_layout,
						        l_leftMargin,
						        m_displayHeight,
						        0, 
						        -l_rocketHeight, 
						        RelativeLayout.LayoutParams.WRAP_CONTENT,
						        null);
					  l_rocket.setBackgroundResource(l_rocketThumb);
					  l_rocket.setTag(l_rocketThumb);
					  ((AnimationDrawable) l_rocket.getBackground()).start();
					  // A top margin equal to the display height, with a negative bottom margin,
					  // places the rocket just below the visible area. It then climbs the full
					  // height plus three rocket heights so that it fully clears the top.
					  final int l_translateDistance = -(m_displayHeight + l_rocketHeight * 3);
					  // The 6000L literal keeps the arithmetic in long: a draw of 90 gives 90 *
					  // 6000 / 100 = 5400 ms.
					  final long l_duration = RandomService.rand(80, 100) * 6000L/100;
					  final ObjectAnimator l_animator = ObjectAnimator.ofFloat(l_rocket, "translationY", 0, l_translateDistance);
					  l_animator.setDuration(l_duration);
					  final Date l_playTime = new Date();
					  final AnimatorSet l_animationSet = new AnimatorSet();
					  l_animationSet.play(l_animator);
					  l_animationSet.start();  
					  l_rocket.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View a_v) {
			  				l_animationSet.cancel();
			  				
			  				m_examAudioPlayer.playRawAudioFile(getRocketSound());
			  				
			  				long l_millis = (new Date().getTime() - l_playTime.getTime());
			  				// The faster flight takes the remaining time divided by four. A 5400
			  				// ms flight tapped after 1400 ms finishes in 1000 ms, which is before
			  				// the removal scheduled at the original duration plus 100 ms.
			  				long l_newDuration = (l_duration - l_millis)/4;
			  				int[] l_location = new int[2];
			  				// Converting the view's on-screen top into a translation lets the new
			  				// animation start near where the cancelled one stopped, not back at
			  				// the bottom.
			  				a_v.getLocationOnScreen(l_location);
			  				
			  				//Start animate the rocket with shorter time
			  				final ObjectAnimator l_animator = ObjectAnimator.ofFloat(a_v, "translationY", -(m_displayHeight - l_location[1] - a_v.getHeight()/6), l_translateDistance);
			  				l_animator.setDuration(l_newDuration);
			  				final AnimatorSet l_animationSet1 = new AnimatorSet();
			  				l_animationSet1.play(l_animator);
			  				l_animationSet1.start();  
						}
					});
					  
					  new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
						   MemoryManagement.removeView(l_rocket);
						}
					}, l_duration + 100);
				}
	      },
	      l_nextpause);
	  }
	  l_handler.postDelayed(new Runnable() {
		  public void run() {
		    // Dismissal comes 4 s after the last launch, and the listener is told only after the
		    // dialog is gone.
		    ViewService.SafeDismiss(m_dialog);
		    m_activityFinishListener.finishActivity();
		}
	  }, l_nextpause + 4000);
  }
}
