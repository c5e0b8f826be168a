package com.obdavik.tech.utils;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Stateless animation helpers for views: an instant visual alpha, a repeating alpha fade on the
 * real alpha property, a timed cycle of image resources, and a repeating scale about the view
 * centre.
 */
public class CViewAnimationService {
	public void setAlpha(View v, float alpha) {
		AlphaAnimation alphaUp = new AlphaAnimation(alpha, alpha);
        alphaUp.setDuration(0);
        alphaUp.setFillAfter(true);
        v.startAnimation(alphaUp);
	}
	
	public static void fade(View view, float fromAlpha, float toAlpha, int duration, int repeatCount, int startOffset ) {
		// Animates the View alpha property itself, unlike setAlpha above, which only changes how
		// the view looks through a filled animation.
		ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);
		fadeAnim.setStartDelay(startOffset);
		fadeAnim.setRepeatCount(repeatCount);
		fadeAnim.setRepeatMode(ObjectAnimator.REVERSE);
		fadeAnim.setDuration(duration);
		fadeAnim.start();
	}
	
	public static void replaceImageSource(final ImageView imageView,
			final Integer originalThumbId,
			final Integer firstThumbId,
			final Integer secondThumbId,
			final int duration, final int repitition) {

		// Each level shows three images, one every duration milliseconds. It then recurses with
		// the first and last swapped, so the images run original, first, second, first, original,
		// and so on. Zero repetitions ends the chain.
		if (repitition == 0) {
			return;
		}
		
		imageView.setImageResource(originalThumbId);

		// new Handler() binds to the calling thread's Looper, so this must run on a looper thread
		// such as the UI thread. The nested delays then run on that same thread.
		new Handler().postDelayed(new Runnable() {
				public void run() {
					imageView.setImageResource(firstThumbId);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							imageView.setImageResource(secondThumbId);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									replaceImageSource(imageView, secondThumbId, firstThumbId, originalThumbId, duration, repitition-1);
								}

							}, duration);

						}
					}, duration);
				}
		}, duration);

	}	
	
	public static void scaleAnimation(View view, float fromX, float toX, float fromY, float toY, long duration, int repeatCount){
		// The pivot is at half the view's own width and height, so it scales about its centre, and
		// REVERSE makes each repeat scale back.
		Animation animation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    animation.setDuration(duration);
	    animation.setRepeatCount(repeatCount);
	    animation.setRepeatMode(Animation.REVERSE);
	    view.startAnimation(animation);
	}

}
