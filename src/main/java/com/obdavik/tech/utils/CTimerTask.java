/*
 * A TimerTask that shows the time elapsed since its construction in a TextView it creates itself,
 * exposed through getTimerTextView for placing in a layout.
 */
package com.obdavik.tech.utils;

import android.content.Context;
import android.widget.TextView;

import java.util.Date;
import java.util.TimerTask;

public class CTimerTask extends TimerTask {

	private Context m_context;
	private Date m_startTime;
	private TextView m_timerText;

	   CTimerTask(Context context) {
	      m_context = context;
	      m_startTime = new Date();
	      m_timerText = new TextView( m_context );
	   }
	   
	   public TextView getTimerTextView(){
		   return m_timerText;
	   }

	   public void run() {
	   		
		   	Date nowTime = new Date();
			float millis = nowTime.getTime() - m_startTime.getTime();
			// Minutes are not padded and seconds are: 65000 ms shows "1:05" and 75000 ms shows
			// "1:15".
			int minutes = (int) ((millis / 1000.0f) / 60.0f);
			int seconds = (int) ((millis / 1000.0f )% 60.0f);
			// The task runs on the Timer's thread, so the text is set on the view's own thread.
			m_timerText.post(new Runnable() {
			public void run() {
				if( seconds < 10 ){
					m_timerText.setText(minutes+":0" + seconds);
				}
				else{
					m_timerText.setText(minutes+":" + seconds);
				}
			}
			});
	   }

}
