/*
 * An ImageView that is both a drag source and a drop target for a CDragController, with dragging
 * gated by m_enableDrag and dropping by m_acceptDrop. Clicks and long clicks reach their listeners
 * only while dragging is enabled. A drop is accepted only when the target allows it and the
 * source's controller-mapped drop id equals the target's view id. When the drop completes, the
 * source stops dragging, is removed from the controller, and paints its result thumbnail onto the
 * target. The Integer background setter records the resource, which serves as the drag thumb and
 * as the key for the result thumbnail.
 */
package com.obdavik.tech.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.obdavik.tech.general.utils.ImageService;

public class CDragableImageView extends ImageView implements IDragSource, IDropTarget {

	public boolean m_enableDrag = false;
	public boolean m_acceptDrop = false;
	/**
	 * Set only by the Integer overload of setBackgroundResource and null until then;
	 * getDragThumbId and getResultThumbIdResource unbox it.
	 */
	private Integer m_backGroundResource;
	
	/**
	 * Must be set before getDropId, onDropCompleted or getResultThumbIdResource run, since each of
	 * them calls it.
	 */
	public CDragController m_dragController;
	public CDragableImageView( Context context)  {
		super(context);
	}
	
	public CDragableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDragableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/*************************
	 *  IDragSource
	 *************************/

	@Override
	public boolean allowDrag() {
		return m_enableDrag;
	}

	@Override
	public int getThumbIdResource() {
		return 0;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		
		// The target is cast to this class, so this path expects both ends to be
		// CDragableImageView. The target's drawable is cleared, then its background is set, then
		// it shows this source's result thumbnail.
		if( success ){
			m_enableDrag = false;
			m_dragController.removeDragView(this);
			((CDragableImageView)target).setImageDrawable(null);
			((CDragableImageView)target).setBackgroundResource(m_dragController.getDropBackgroundImageId());
			((CDragableImageView)target).setImageDrawable(this.getResources().getDrawable(this.getResultThumbIdResource()));
		}
	}

	@Override
	public void setAlpha(float alpha) {
		// A zero-length animation with fill-after makes the view look faded without changing the
		// View alpha property. Any later startAnimation, such as fade, replaces it.
		AlphaAnimation alphaUp = new AlphaAnimation(alpha, alpha);
        alphaUp.setDuration(0);
        alphaUp.setFillAfter(true);
        this.startAnimation(alphaUp);
	}

	@Override
	public boolean performClick() {
		// With dragging disabled, the click is reported as unhandled and no listener runs.
		if(m_enableDrag ){
			return super.performClick();
		}
		else{
			return false;
		}
	}
	
	@Override
	public boolean performLongClick() {
		if(m_enableDrag ){
			return super.performLongClick();
		}
		else{
			return false;
		}
	}
	
	public void fade(float fromAlpha, float toAlpha, int duration, int repeatCount) {
		Animation anim = new AlphaAnimation(fromAlpha, toAlpha);

		anim.setDuration(duration);
		anim.setInterpolator(new LinearInterpolator());
		// REVERSE plays each repeat backwards, so a repeat count of 1 fades out and back.
		anim.setRepeatCount(repeatCount);
		anim.setRepeatMode(Animation.REVERSE);
		this.startAnimation(anim);
	}

	/*******************************
	 * IDropTarget
	 ******************************/

	@Override
	public boolean acceptDrop(IDragSource source, int x, int y, int xOffset,
			int yOffset, CDragView dragView, Object dragInfo) {
		// Example: the controller maps the source's id to 3, so only a target whose view id is 3
		// and whose m_acceptDrop is set accepts the drop.
		return m_acceptDrop && (source.getDropId() == this.getId());
	}

	@Override
	public void onDrop(IDragSource source, int x, int y, int xOffset,
			int yOffset, CDragView dragView, Object dragInfo) {
		// Each target takes one drop; later drops are rejected until m_acceptDrop is set again.
		m_acceptDrop = false;
		dragView.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_bright));
		
	}

	public Rect estimateDropLocation(IDragSource source, int x, int y,
			int xOffset, int yOffset, CDragView dragView, Object dragInfo,
			Rect recycle) {
		return null;
	}

	public void onDragEnter(IDragSource source, int x, int y, int xOffset,
			int yOffset, CDragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragOver(IDragSource source, int x, int y, int xOffset,
			int yOffset, CDragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragExit(IDragSource source, int x, int y, int xOffset,
			int yOffset, CDragView dragView, Object dragInfo) {

	}

	/*******
	 * Generic 
	 * 
	 */
	public void setDragController(CDragController dragController) {
		m_dragController = dragController;
	}
	public void setDropId(int i) {
		// The drop id becomes the view id, which acceptDrop compares against the source's mapped
		// id.
		super.setId(i);
		
	}
	public int getDropId() {
		// Maps this view's own id through the controller; this is the value a matching target's id
		// must equal.
		return m_dragController.getDropId(this.getId());
	}

	
	/**
	 * Only an Integer argument selects this overload; an int argument resolves to View's own
	 * setBackgroundResource(int), which does not record m_backGroundResource.
	 */
	public void setBackgroundResource(Integer backGroundRes) {
		ImageService.setBackground(this, backGroundRes);
		m_backGroundResource = backGroundRes;
	}
	
	public int getResultThumbIdResource() {
		// The controller returns -1 when it has no result thumbnail for this background, so the
		// background itself is used instead.
		int res = m_dragController.getDropResultTumbId(m_backGroundResource);
		if( res == -1){
			res = m_backGroundResource;
		}
		return res;
	}

	public int getDragThumbId() {
		return m_backGroundResource;
	}
}
