/*
 * A one-item adapter that supplies a plain ImageView showing one fixed drawable resource. The view
 * is sized to the given width and height and scaled to fit inside without cropping. A recycled
 * convertView is reused, and the image and clickable flag are set again on every bind.
 */
package com.obdavik.tech.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class CSingleImageGridViewAdapter extends BaseAdapter {
	
	private Integer m_imageId;
	private Context m_context;
	private int m_imageWidth, m_imageHeight;

	public CSingleImageGridViewAdapter(Context c, Integer imageId, int imageWidth, int imageHeight) {
	    m_imageId = imageId;
	    m_context = c;
	    m_imageWidth = imageWidth;
	    m_imageHeight = imageHeight;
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
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("CSingleImageGridViewAdapter", "view at position" + position);
		ImageView imageView;
		// A new view is configured only here; recycled views keep their earlier size, scale type
		// and padding.
		if (convertView == null) { 
			
			imageView = new ImageView(m_context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(m_imageWidth, m_imageHeight));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// With no padding, the image can use the full layout size.
			int imagePadding = 0;
			imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
		}
		else 
		{
			imageView = (ImageView) convertView;
		}
		// Set on every bind so a recycled view still shows this adapter's resource.
		imageView.setImageResource(m_imageId);
		imageView.setClickable(true);

		return imageView;
    }
   
}
