/*
 * Routes a drag-and-drop exercise's input to a CDragController and turns each finished drag into
 * feedback and scoring. Key, intercept, touch and unhandled-move events go to the controller once
 * one is set, and fall back to default handling otherwise. As the controller's listener,
 * onDragStart registers the grid's cells as drop targets, and onDragEnd clears them, decides
 * whether a card left the image frame, and plays sounds. When the last card leaves the frame,
 * onDragEnd also finishes the question with a star score. Call setDragController before
 * setDragLayout, and call setLesson and setCurrentQuestion before the first drag ends.
 */
package com.obdavik.tech.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obdavik.tech.families1.lib.ILesson;
import com.obdavik.tech.general.utils.CExamAudioPlayer;

import java.util.Date;

public class CDragLayer extends RelativeLayout implements CDragController.DragListener
{
    CDragController m_dragController; 
    FrameLayout m_imagesFrame; 
    GridView m_dropGridView;
    /**
     * Expected number of drags for the question, used as the baseline for stars.
     */
    private int m_currentQuestionDropImages;   
    /**
     * Stamped at each drag end so delayed callbacks can tell whether a newer question has started
     * since.
     */
    private Date m_dropTime;
    /**
     * Child count of the image frame when the drag began, compared after the drop.
     */
    private int m_frameImagesAtDragStart;
    private int m_dragedImage;
    CExamAudioPlayer  m_examAudioPlayer;
    ILesson m_lesson;
    /**
     * Counts every ended drag, cancelled ones included, and is reset by setCurrentQuestion.
     */
    private int m_currentQuestionDragTries;
    int m_currentLevel;
    int m_currentQuestionNumber;

    public CDragLayer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setDragController(CDragController dragController)
    {
        m_dragController = dragController;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {

        if (m_dragController == null)
        {
    		return super.dispatchKeyEvent(event);
    	}
    	// The controller returns true while a drag is active, so keys are consumed and the default
    	// handling is skipped.
    	return m_dragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
    	if (m_dragController == null)
    	{
    		return false;
    	}
    	 return m_dragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
    	if (m_dragController == null){

    		return false;
    	}
    	return m_dragController.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction){
    	if (m_dragController == null){

    		return false;
    	}
    	 return m_dragController.dispatchUnhandledMove(focused, direction);
    }
    
    public GridView getDropGridView()
    {
        return m_dropGridView;
    }

    public void setDragLayout(FrameLayout imagesFrame)
    {
        m_imagesFrame = imagesFrame;
        // Dereferences the controller, so setDragController must already have been called.
        m_dragController.setDragLayout(imagesFrame);
    }

    public void setDropGridView(GridView dropGridView)
    {
        m_dropGridView = dropGridView;
        
    }
  
    public void setLesson(ILesson lesson)
    {
        m_lesson = lesson;
        m_examAudioPlayer = CApplicationController.instance(lesson.getContext()).m_examAudioPlayer;    
    }

    public void  onDragStart(IDragSource source, Object info, int dragAction)
    {
        // Snapshot taken before the drop so onDragEnd can detect that a card left the frame.
        m_frameImagesAtDragStart = m_imagesFrame.getChildCount();
        // The source must be a CDragableImageView, otherwise this cast throws.
        CDragableImageView dragedView = (CDragableImageView)source;
        m_dragedImage = dragedView.getDragThumbId();
        if(m_dropGridView != null)
        {
            int dropCount = m_dropGridView.getChildCount() ;
            // Targets are re-added on every drag and all cleared in onDragEnd, so the list always
            // reflects the grid's current children.
            for (int i=0;i<dropCount;i++)
            {
                IDropTarget dropView = (IDropTarget)m_dropGridView.getChildAt(i);
                m_dragController.addDropTarget(dropView);
            }
        }
        // Hides the original card while the drag view follows the finger.
        dragedView.setAlpha(0);
    }


    public void  onDragEnd(boolean dropTargetFound, boolean cancel)
    {
        m_currentQuestionDragTries ++;
        m_dragController.removeAllDropTargets();
        m_dropTime = new Date();
        int frameImagesCountAfterDrop = m_imagesFrame.getChildCount();
        // True only if the frame lost a child during the drag, meaning the card was taken out of
        // it.
        boolean puttedOnDropTarget = m_frameImagesAtDragStart > frameImagesCountAfterDrop;
        int resArrayLength = m_dragController.getDropCompleteRawAudioFile(m_dragedImage).length;  
        boolean atLiestOneSound = resArrayLength > 0;        
        int delay = 0;
        // Leaves time for the drop sounds before the next card appears, e.g. two sounds give
        // (2*2-1)*500+400 = 1900 ms.
        if (puttedOnDropTarget && (!cancel || resArrayLength > 0))     
            delay = (resArrayLength * 2 - 1) * 500 + 400;     
       
        if (m_imagesFrame.getChildCount() > 0)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Date questionStartTime = m_lesson.getLastQuestionStartTime();
                    // Skips the work if the current question started after this drop, so a stale
                    // callback does not touch a new question's cards.
                    if (questionStartTime != null  && questionStartTime.before(m_dropTime))
                    {   
                        if (m_imagesFrame.getChildCount() > 0)
                        {
                            CDragableImageView topCard = (CDragableImageView)m_imagesFrame.getChildAt(m_imagesFrame.getChildCount() - 1);
                            topCard.m_enableDrag= true;
                            topCard.setAlpha(1);
                        }
                    }
                }
                
            }, delay);

        }
        // Hides the card beneath the top one so only the re-enabled top card shows.
        if (m_imagesFrame.getChildCount() > 1)
        {
            CDragableImageView secondTopCard = (CDragableImageView)m_imagesFrame.getChildAt(m_imagesFrame.getChildCount() - 2);
            secondTopCard.setAlpha(0);
        }
        if (m_examAudioPlayer == null)
          m_examAudioPlayer = CApplicationController.instance(m_lesson.getContext()).m_examAudioPlayer;


        // An empty frame means the last card was placed, so the question is completed.
        if (m_imagesFrame.getChildCount() == 0 )
        {
            
            Handler h = new Handler();
            //if it was the last image, and we have at leat one sound, we will want to play it over the congratz sounds          
            if (puttedOnDropTarget && atLiestOneSound)
                m_dragController.playDropCompletedAudio(m_dragedImage);
            
            h.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Date questionStartTime = m_lesson.getLastQuestionStartTime();
                    if (questionStartTime != null && questionStartTime.before(m_dropTime))
                        m_examAudioPlayer.playCorrectAnswer();                  
                }          
            }, resArrayLength * 1000);
            // With two sounds this runs at 2*500+400 = 1400 ms, while the correct-answer sound is
            // posted for 2000 ms.
            h.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Date questionStartTime = m_lesson.getLastQuestionStartTime();
                    if (questionStartTime != null && questionStartTime.before(m_dropTime))
                    {
                        int finalStars = getCurrentQuestionStars();
                        m_lesson.finishQuestion(m_currentLevel,m_currentQuestionNumber, finalStars);
                    }
                }
           }, resArrayLength * 500 + 400);

        }
        else
        {
            // A target was hit but the card stayed in the frame, so the drop was rejected.
            // Otherwise a placed card gets a generic sound when it has no sounds of its own, or
            // its own sounds.
            if (!puttedOnDropTarget && dropTargetFound)
                m_examAudioPlayer.playIncorrectPeeb();
            else if (m_frameImagesAtDragStart > m_imagesFrame.getChildCount() && m_imagesFrame.getChildCount() != 0 && !atLiestOneSound)
                m_examAudioPlayer.playCorrectDrop();
            else if (puttedOnDropTarget && atLiestOneSound)
                m_dragController.playDropCompletedAudio(m_dragedImage);
        }
        
    }

    public int getCurrentQuestionStars()
    {
        int finalStars  = 1;
        // Integer arithmetic, e.g. 5 expected drags allows up to 6 tries for 3 stars, 7 for 2, and
        // anything more gets 1.
        if (m_currentQuestionDragTries <= m_currentQuestionDropImages * 120/ 100)
            finalStars  = 3;
        else if (m_currentQuestionDragTries <= m_currentQuestionDropImages * 140/ 100)
            finalStars  = 2;             
        return finalStars ;
    }

    /**
     * Resets the try count, so call this at the start of each question.
     */
    public void setCurrentQuestion(int currentLevel, int currentQuestionNumber, int questionDrags)
    {
        m_currentLevel = currentLevel;
        m_currentQuestionNumber = currentQuestionNumber;        
        m_currentQuestionDragTries = 0;
        m_currentQuestionDropImages = questionDrags;
    }
    
    public void toast(String txt)
    {
        Toast toast = Toast.makeText(this.getContext(), txt, Toast.LENGTH_SHORT); 
        toast.show();
    }
    
}
