package com.obdavik.tech.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * The floating copy of a dragged view. It sits in its own window over the activity, with the
 * touch point registrationX, registrationY inside it kept under the finger.
 */
public class CDragView extends View {

	private Bitmap m_bitmap;
	private int m_registrationX;
	private int m_registrationY;
	private WindowManager m_windowManager;
	private WindowManager.LayoutParams m_layoutParams;

	/**
	 * The region is copied, so the caller may recycle the bitmap.
	 */
	public CDragView(Context context, Bitmap bitmap, int registrationX, int registrationY,
			int left, int top, int width, int height) {
		super(context);
		m_windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		m_bitmap = Bitmap.createBitmap(bitmap, left, top, width, height).copy(Bitmap.Config.ARGB_8888, false);
		m_registrationX = registrationX;
		m_registrationY = registrationY;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(m_bitmap.getWidth(), m_bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(m_bitmap, 0, 0, null);
	}

	/**
	 * A sub-panel of the activity's window: with no token, the activity's window manager gives it
	 * the activity's.
	 */
	public void show(IBinder windowToken, int touchX, int touchY) {
		m_layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				touchX - m_registrationX, touchY - m_registrationY,
				WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		m_layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		m_layoutParams.token = windowToken;
		m_windowManager.addView(this, m_layoutParams);
	}

	public void move(int touchX, int touchY) {
		m_layoutParams.x = touchX - m_registrationX;
		m_layoutParams.y = touchY - m_registrationY;
		m_windowManager.updateViewLayout(this, m_layoutParams);
	}

	public void remove() {
		m_windowManager.removeView(this);
	}
}
