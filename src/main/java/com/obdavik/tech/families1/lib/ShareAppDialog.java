/*
 * Shows a pop-up that invites the user to share the app's store link. Show sizes the dialog from
 * the screen width, adds a close button and a randomly chosen message image, then builds a row of
 * share icons for the installed tools it finds, plus a generic chooser icon, and centres that row.
 * Each icon gets a click listener that logs the tool and the chosen message index and then starts
 * the matching share intent; if the start fails, the failure is logged instead of thrown. The
 * message index is kept in a field so the click handlers can report which message was shown.
 */
package com.obdavik.tech.families1.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ShareService;
import com.obdavik.tech.utils.CApplicationController;

public class ShareAppDialog
{
  private Activity m_context;
  private int m_displayWidth;
  private int m_displayHeight;
  private LanguageService m_languageService;
  private AnalyticsLogger m_analyticsLogger;
  private String m_ShareMessages[] = {"share_1", "share_2", "share_3", "share_4"};
  /**
   * Stays -1 until AddShareMessage picks a message; after that it holds a 1-based position in
   * m_ShareMessages.
   */
  private int m_shareMessageIndex = -1;
  
  public ShareAppDialog(Activity a_context)
  {
     m_context = a_context;
     //get device dimensions
     DisplayService l_displayService = new DisplayService(m_context);
     m_displayWidth = l_displayService.getWidth();
     m_displayHeight = l_displayService.getHeight();
     m_analyticsLogger = new AnalyticsLogger(m_context);
     m_languageService = CApplicationController.instance(m_context).m_languageService;
  }
  
  public void Show()
  {
     //Initialize dialog
     final Dialog l_dialog = new Dialog(m_context);
     l_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
     l_dialog.setContentView(R.layout.main_menu);
   
     //Set dialog width and height
     int l_dialogWidth = m_displayWidth  * 700/768;
     // Width is 700/768 of the screen and height keeps a 900:768 ratio to it, so a 768 px wide
     // screen gives a 700 x 820 dialog.
     int l_dialogHeight = l_dialogWidth  * 900/768;

     RelativeLayout l_layout = new RelativeLayout(m_context);
     l_layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
     //set the dialog params
     android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(l_dialogWidth, l_dialogHeight);
      //add background
      l_layout.setBackgroundResource(m_languageService.image("share_pop_up"));
      //close button
      int l_closeButtonWidth = m_displayWidth  * 40/768;
      // The close button is 40/768 of the screen width and anchored to the dialog's top-right
      // corner; tapping it only dismisses the dialog.
      View l_closeWindow = ImageService.addImageWithWidthToLayout(R.drawable.exit, l_closeButtonWidth, l_layout,
               0,
               0,
               0, 0,
               RelativeLayout.ALIGN_PARENT_RIGHT,
               null);
       l_closeWindow.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View a_v) {
                    l_dialog.dismiss();
                 }
      });

      AddShareMessage(l_layout, l_dialogWidth, l_dialogHeight);
      //Create the share service that share the current message with the social media tool
      ShareService l_sharer = new ShareService(m_context);
      LinearLayout l_toolsLayout = new LinearLayout(m_context);

      int l_availableShareTools = l_sharer.GetAvailableShareTools();

      Log.i("","Share: is FB installed? " + l_sharer.IsFBInstalled());
      Log.i("","Share: is VK installed? " + l_sharer.IsVKInstalled());
      Log.i("","Share: is Twitter installed? " + l_sharer.IsTwitterInstalled());
      Log.i("","Share: is Whatsapp installed? " + l_sharer.IsWhatsappInstalled());

      m_analyticsLogger.logEvent("share", "avialable_tools", Integer.toString(l_availableShareTools));

      int l_toolWidth = m_displayWidth * 105/768;
      // Spacing splits what five icons leave of the dialog width into six gaps: with a 700 px
      // dialog and 105 px icons, (700 - 525) / 6 = 29 px.
      int l_iconSeparatorWidth = (l_dialogWidth - 5 * l_toolWidth)/6;
      
      // The Facebook icon also appears when no tool is found, but in that case it opens the system
      // chooser instead of Facebook, so the row still shows two icons.
      if (l_sharer.IsFBInstalled() || l_availableShareTools == 0)
      {
         ImageView l_imageView = ImageService.addImageToLayout(R.drawable.share_facebook, l_toolWidth, l_toolWidth, 0, 0, 0, 0, l_toolsLayout);          
         if (l_sharer.IsFBInstalled()) {
            m_analyticsLogger.logEvent("share", "tool", "FB");
            shareAppLinkInFB(l_imageView, l_sharer);
         }
         else shareAppLinkWithAppChooser(l_imageView);
      }

      // VK, Twitter and WhatsApp icons are added only when installed, each with a separator-wide
      // left margin. The "tool" events record which icons were shown, not which were clicked.
      if (l_sharer.IsVKInstalled())
      {
         m_analyticsLogger.logEvent("share", "tool", "VK");
         ImageView l_imageView = ImageService.addImageToLayout(R.drawable.share_vk, l_toolWidth, l_toolWidth,  l_iconSeparatorWidth, 0, 0, 0, l_toolsLayout);
         shareAppLinkInVK(l_imageView, l_sharer);
      }
      if (l_sharer.IsTwitterInstalled())
      {
         m_analyticsLogger.logEvent("share", "tool", "Twitter");
         ImageView l_imageView = ImageService.addImageToLayout(R.drawable.share_twitter, l_toolWidth, l_toolWidth,  l_iconSeparatorWidth, 0, 0, 0, l_toolsLayout);
         shareAppLinkInTwitter(l_imageView, l_sharer);
      }
      if (l_sharer.IsWhatsappInstalled())
      {
         m_analyticsLogger.logEvent("share", "tool", "Whatsapp");
         ImageView l_imageView = ImageService.addImageToLayout(R.drawable.share_whatsapp, l_toolWidth, l_toolWidth,  l_iconSeparatorWidth, 0, 0, 0, l_toolsLayout);
         shareAppLinkInWhatsapp(l_imageView, l_sharer);
      }

      // The chooser icon is always added last, whatever else is installed.
      ImageView l_imageView = ImageService.addImageToLayout(R.drawable.share_more, l_toolWidth, l_toolWidth,  l_iconSeparatorWidth, 0, 0, 0, l_toolsLayout);
      shareAppLinkWithAppChooser(l_imageView);
      // Whichever icon comes first, Facebook or not, has no gap before it.
      ((LinearLayout.LayoutParams) l_toolsLayout.getChildAt(0).getLayoutParams()).leftMargin = 0;
      
      // Center the tools row horizontally
      
      int l_topMargin = l_dialogHeight * 400/900;
      
      //Layout holding the available tools plus the chooser
      int l_toolsNumber = Math.max(l_availableShareTools, 1) + 1;
   
      // Row width assumes the icon count is the available-tool count (at least 1) plus the
      // chooser. With 3 tools and the sizes above, 4 * 105 + 3 * 29 = 507 px, centred with a (700
      // - 507) / 2 = 96 px offset. The row's top sits at 400/900 of the dialog height, which is
      // 364 px in an 820 px dialog.
      int l_toolsWidth = l_toolsNumber * l_toolWidth + (l_toolsNumber - 1) * l_iconSeparatorWidth;
      int l_widthOffset = (l_dialogWidth - l_toolsWidth)/2;
      RelativeLayout.LayoutParams l_params =  new RelativeLayout.LayoutParams(l_toolsWidth, l_toolWidth);
      l_params.setMargins(l_widthOffset, l_topMargin, 0, 0);
      l_layout.addView(l_toolsLayout, l_params);

      l_dialog.setCanceledOnTouchOutside(false);
      // The dialog dims the screen behind it while its own window background stays transparent, so
      // only the pop-up artwork shows.
      l_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      //set transparent background
      l_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

      l_dialog.addContentView(l_layout, params);
        //Show the dialog
      l_dialog.show();
      // The fly-in animation starts only after the fully assembled layout has been added and the
      // dialog shown.
      l_layout.startAnimation(AnimationUtils.loadAnimation(m_context, R.anim.flyin_from_top_with_overshoot));

   }

   private void AddShareMessage(RelativeLayout a_layout, int a_dialogWidth, int a_dialogHeight)
   {
      // The index comes from RandomService.rand(1, length) and is used minus one as the array
      // index; the 1-based value is what the analytics events report.
      m_shareMessageIndex = RandomService.rand(1, m_ShareMessages.length);

      //Attach the share text image
      int l_shareMessageWidth = a_dialogWidth * 723/768;
      // The top margin is 40/1280 of the screen height, scaled by the dialog height over 900: a
      // 1280 px high screen with an 820 px dialog gives 40 * 820 / 900 = 36 px.
      int l_topMargin = (m_displayHeight * 40 / 1280 ) * a_dialogHeight/900;
      // The message image is 723/768 of the dialog width and centred: a 700 px dialog gives a 658
      // px image with 21 px margins.
      int l_leftMargin = (a_dialogWidth - l_shareMessageWidth) / 2;

      ImageService.addImageWithWidthToLayout(m_languageService.image(m_ShareMessages[m_shareMessageIndex-1]), l_shareMessageWidth, a_layout,
             l_leftMargin,
             l_topMargin,
             0,
             0,
             RelativeLayout.LayoutParams.WRAP_CONTENT,
             null);
      m_analyticsLogger.logEvent("share", "selected_message", Integer.toString(m_shareMessageIndex));
   }
  
   private void shareAppLinkInFB(ImageView a_imageView, final ShareService a_sharer)
   {
        a_imageView.setOnClickListener(new View.OnClickListener() {
      	  public void onClick(View a_v) {
      		  // Both analytics events fire before the intent is built, so a click is logged even
      		  // when starting the share activity fails.
      		  try 
      		  {
                 m_analyticsLogger.logEvent("share", "clicked_tool", "FB");
                 m_analyticsLogger.logEvent("share", "clicked_message_index", Integer.toString(m_shareMessageIndex));
      		   Intent l_intent = a_sharer.GetFBIntent(GetAppLink());
      		   m_context.startActivity(l_intent);
      		  }
      		  catch (Exception ex)
      		  {
                  // Any exception from building or starting the intent, such as no activity to
                  // handle it, is logged as an event and swallowed, leaving the dialog open.
                  m_analyticsLogger.logEvent("exception", "share", "FB_activity_start");
      		  }
		   }
       });
   }

   private void shareAppLinkInVK(ImageView a_imageView, final ShareService a_sharer)
   {
        a_imageView.setOnClickListener(new View.OnClickListener() {
      	  public void onClick(View a_v) {
      		 try { 
                 m_analyticsLogger.logEvent("share", "clicked_tool", "VK");
                 m_analyticsLogger.logEvent("share", "clicked_message_index", Integer.toString(m_shareMessageIndex));
      		   // Same flow as the Facebook handler, using the VK intent and its own exception
      		   // label.
      		   Intent l_intent = a_sharer.GetVKIntent(GetAppLink());
      		   m_context.startActivity(l_intent);
      		 }
      		 catch (Exception ex)
      		 {
               m_analyticsLogger.logEvent("exception", "share", "VK_activity_start");
      		 }
		   }
       });
   }

   private void shareAppLinkInTwitter(ImageView a_imageView, final ShareService a_sharer)
   {
        a_imageView.setOnClickListener(new View.OnClickListener() {
      	  public void onClick(View a_v) {
      		 try { 
                 m_analyticsLogger.logEvent("share", "clicked_tool", "Twitter");
                 m_analyticsLogger.logEvent("share", "clicked_message_index", Integer.toString(m_shareMessageIndex));
      		   Intent l_intent = a_sharer.GetTwitterIntent(GetAppLink());
      		   m_context.startActivity(l_intent);
      		 }
      		 catch (Exception ex)
      		 {
                 m_analyticsLogger.logEvent("exception", "share", "Twitter_activity_start");
      		 }
		   }
       });
   }

  private void shareAppLinkInWhatsapp(ImageView a_imageView, final ShareService a_sharer)
  {
    a_imageView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View a_v) {
        try {
          m_analyticsLogger.logEvent("share", "clicked_tool", "Whatsapp");
          m_analyticsLogger.logEvent("share", "clicked_message_index", Integer.toString(m_shareMessageIndex));
          Intent l_intent = a_sharer.GetWhatsappIntent(GetAppLink());
          m_context.startActivity(l_intent);
        }
        catch (Exception ex)
        {
          m_analyticsLogger.logEvent("exception", "share", "Whatsapp_activity_start");
        }
      }
    });
  }



	private void shareAppLinkWithAppChooser(ImageView a_imageView){
		a_imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View a_v) {
			try {
		    	m_analyticsLogger.logEvent("share", "clicked_tool", "Tool-Chooser");
              m_analyticsLogger.logEvent("share", "clicked_message_index", Integer.toString(m_shareMessageIndex));
			   // A plain-text ACTION_SEND carrying the store link, wrapped in a system chooser so
			   // the user can pick any app that accepts text.
			   Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			   sendIntent.setType("text/plain");
			   sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, GetAppLink());
			   m_context.startActivity(Intent.createChooser(sendIntent, "Share Kids Garden"));
		}
		catch (Exception e) {
              m_analyticsLogger.logEvent("exception", "share", "ToolChooser_activity_start");
	    }
		}
       });
	}



   private String GetAppLink()
   {
      // Builds a Google Play listing URL from this app's package name, so the link follows
      // whatever package the app is built as.
      return "https://play.google.com/store/apps/details?id=" + m_context.getPackageName() + "&feature=search_result";
   }
}
