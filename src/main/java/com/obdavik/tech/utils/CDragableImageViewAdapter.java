/*
 * A one-item adapter whose only cell is a draggable image view built from a single drawable
 * resource. The new view gets its drop id from the controller's mapping of the image id, plus the
 * image as background, a size shrunk by padding, and the controller. Every bind turns dragging
 * back on and attaches the context as the view's listeners, so the context must implement the
 * touch, click and long-click listener interfaces.
 */
package com.obdavik.tech.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class CDragableImageViewAdapter extends BaseAdapter {
	
	public static final int DEFAULT_NUM_IMAGES = 8;
	/**
	 * Holds the parent passed to the most recent getView call.
	 */
	public ViewGroup m_parentView = null;	
	
	private Integer m_imageId;
	private Context m_context;
	private int m_imageWidth, m_imageHeight;
	private CDragController m_dragController;

	public CDragableImageViewAdapter(Context c, CDragController dragController, Integer imageId, int imageWidth, int imageHeight) {
	    m_imageId = imageId;
	    m_context = c;
	    m_imageWidth = imageWidth;
	    m_imageHeight = imageHeight;
	    m_dragController = dragController;
	}
	
	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CDragableImageView drawView;
		m_parentView = parent;
		if (convertView == null) {
			
			drawView = new CDragableImageView(m_context);
			drawView.setDropId(m_dragController.getDropId(m_imageId));

			// Padding is 5% of the width on each side. With width 200 and height 300, the padding
			// is 10 and the layout is 180 by 280.
			int imagePadding = m_imageWidth*5/100;
			// An Integer argument, so the overload that records the background for thumbnail
			// lookups is used.
			drawView.setBackgroundResource(m_imageId);
			drawView.setLayoutParams(new AbsListView.LayoutParams(m_imageWidth -imagePadding*2, m_imageHeight-imagePadding*2));
			drawView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
	        drawView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        drawView.setDragController(m_dragController);
		}
		else 
		{
			drawView = (CDragableImageView) convertView;
		}
		
		// Set on every bind, so a recycled view whose drag was disabled by a completed drop
		// becomes draggable again.
		drawView.m_enableDrag = true;
		// These casts throw ClassCastException if the context lacks any of the three listener
		// interfaces.
		drawView.setOnTouchListener((View.OnTouchListener)m_context);
		drawView.setOnClickListener((View.OnClickListener)m_context);
		drawView.setOnLongClickListener((View.OnLongClickListener)m_context);

		return drawView;
    }
   
}
