/*
 * Runs one CTimerTask tick on a plain background thread, as a timer would, and checks that the
 * text it sets reaches the timer's view once the main looper has run.
 */
package com.obdavik.tech.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CTimerTaskTest {

	@Test
	public void tickOnTheTimersThreadShowsTheTimeOnTheShownView() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CTimerTask task = new CTimerTask(activity);
		FrameLayout layout = new FrameLayout(activity);
		layout.addView(task.getTimerTextView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		activity.setContentView(layout);
		// Laid out once, the view asks for a new layout when its text grows.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

		// A one-element array, because the lambda can only capture effectively final locals; a
		// throwable from the thread would otherwise be lost there.
		Throwable[] failure = new Throwable[1];
		Thread timer = new Thread(() -> {
			try {
				task.run();
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		timer.start();
		// Joining makes the thread's write to failure visible here before it is checked.
		timer.join();
		assertNull(failure[0]);
		// Drained before reading, so any work the tick posted to the main thread has run; 0:00 is
		// the time shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0:00", task.getTimerTextView().getText().toString());
	}
}
