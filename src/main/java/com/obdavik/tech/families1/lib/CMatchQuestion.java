/*
 * Adapter that supplies a grid with one draggable image card per drawable id passed in, each sized
 * to a fixed width and height. The constructor copies the id array, getCount follows its length,
 * and getView builds each card and tags it so drag-and-drop code can match it by its id.
 */
package com.obdavik.tech.families1.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.utils.CDragableImageView;

public class CMatchQuestion extends BaseAdapter {
	private Context m_context;//The application context
	private Integer[] m_gridThumbIds;//The image ids shown in the grid
	private int m_imageWidth;
	private int m_imageHeight;
    private static int s_numberOfShapes = 9;
    private DisplayService m_displayService;

   public CMatchQuestion(
	   Context a_context, 
	   Integer[] a_thumbIds, 
	   int a_imageWidth, 
	   int a_imageHeight)
   {
      this.m_context = a_context;
      m_displayService = new DisplayService(this.m_context);
      this.m_imageWidth = a_imageWidth;
      this.m_imageHeight = a_imageHeight;
      // Cloning the array means later changes to the caller's array leave the grid's contents and
      // count unchanged.
      m_gridThumbIds = a_thumbIds.clone();
   }
    
   @Override
   public int getCount() {
      return m_gridThumbIds.length;
   }


   @Override
   public Object getItem(int a_position) {
      return null;
   }


   @Override
   public long getItemId(int a_position) {
      return 0;
   }

   @Override
   public View getView(int a_position, View a_convertView, ViewGroup a_parent) {
      if (a_convertView != null) return a_convertView;

      // Padding is 5% of the card width, multiplied before dividing so integer division keeps the
      // value: a 200 px card gets 10 px on each side.
      int paddingSpace = m_imageWidth * 5/100;
      
      CDragableImageView imageView = new CDragableImageView(m_context);
      imageView.setBackgroundColor(Color.WHITE);

      imageView.setLayoutParams(new AbsListView.LayoutParams(m_imageWidth, m_imageHeight));
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      imageView.setPadding(paddingSpace, paddingSpace, paddingSpace, paddingSpace);
      imageView.setBackgroundResource(R.drawable.card_white_4);

      
      imageView.setImageResource(m_gridThumbIds[a_position]);
      
      // The view id is set to the drawable id itself, so a view can be matched to the image it
      // shows.
      imageView.setId(m_gridThumbIds[a_position]);
      imageView.m_acceptDrop = true;
      imageView.setTag("clickable");
      
      return imageView;
   }
   
   public int getImageWidth()
   {
      return m_imageWidth;
   }
   
   public int getImageHeight()
   {
      return m_imageHeight;  
   }
}
