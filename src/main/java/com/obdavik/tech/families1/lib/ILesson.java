/*
 * Contract between a lesson activity and the screens that drive it. Questions are addressed by a
 * level index plus a question index, and the calls cover loading and finishing questions and
 * levels, paging through levels, purchases, time-outs and exit.
 */
package com.obdavik.tech.families1.lib;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.utils.CApplicationController;

import java.util.Date;

public interface ILesson
{
	public CApplicationController.TLessonType getType();
	public boolean isNewQuestion(int a_levelIndex, int a_questionIndex);
	public void addPrisesButton(RelativeLayout a_layout);
	public void setIconView(int a_levelIndex, int a_questionIndex, ImageView a_imageView);
	public Integer getQuestionIcon(int a_levelIndex, int a_questionIndex);
	public void setComplexityLevel(int a_level);
	public int getComplexityLevel();
	public void loadQuestion(int a_levelIndex, int a_questionIndex);
	/**
	 * Takes the stars earned on the question.
	 */
	public void finishQuestion(int a_levelIndex, int a_questionIndex, int a_stars);
	public void finishLevel(int a_levelIndex);
	public void loadLevelsPage(int a_levelsPageIndex, boolean a_isBackward);
	public void purchaseFullVersion();
	public void exit();
	public void handleTimeOut();
	public Date getLastQuestionStartTime();
	public boolean isFinishing();
	public boolean isExiting();
	/**
	 * a_levelIndex is the level of the question being left.
	 */
	public void handleExitQuestion(int a_levelIndex);
	/**
	 * Typed as Activity rather than Context, so implementers must return a live activity, which is
	 * what the dialogs in this package take.
	 */
	public Activity getContext();
	
}
