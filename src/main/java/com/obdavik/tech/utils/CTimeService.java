/*
 * Time helpers that work on "HH:mm" strings and zero-padded two-part output. Parse failures are
 * printed, and the method then returns "00:00" or false instead of throwing.
 */
package com.obdavik.tech.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CTimeService {

	public void wait(double timeInSeconds) {
		try {

			// Fractions below one millisecond are dropped: 1.5005 becomes 1500 ms. Any exception,
			// including interruption, is swallowed and the method returns early.
			int timeRounded = (int) Math.floor(timeInSeconds * 1000);
			Thread.sleep(timeRounded);

		} catch (Exception e) {
		}

	}
	
	public String formatTime(Date date) {
		return fromatTime(date.getHours(), date.getMinutes());
	}

	public String addMinutes( String startTime, int minuteToAdd ) {

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date startTimeToDate;
		try {
			startTimeToDate = sdf.parse( startTime );
			int startTimeMinutes = startTimeToDate.getHours() * 60 + startTimeToDate.getMinutes();
			int newMinutes = startTimeMinutes + minuteToAdd;
			// Hours wrap around the day and floor division handles negatives. For "23:50" plus 20,
			// 1450 minutes gives 24 hours and then hour 0 with 10 minutes, so "00:10". For "00:10"
			// minus 30, -20 minutes gives -1 hours and then hour 23 with 40 minutes, so "23:40".
			int hoursToAdd = (int)Math.floor( newMinutes / 60.0 );
			int newHours = Math.floorMod( hoursToAdd, 24 );
			int minutes = newMinutes - hoursToAdd * 60;
			return fromatTime( newHours, minutes );
		} 	
		catch (ParseException e) {
				System.out.println("Got an exception " + e.toString() + " while trying to parse a time string; return 00:00!");
				return "00:00";
		}
	} 

	
	/**
	 * Both times parse onto the same date, so this is a strict time-of-day comparison; equal times
	 * give false here and in isABeforeB.
	 */
	boolean isAAfterB( String tA, String tB  ) {

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date A, B;
		try {
			A = sdf.parse( tA );
			B = sdf.parse( tB );
			return A.after( B );
		} 	
		catch (ParseException e) {
				System.out.println("Got an exception " + e.toString() + " while trying to parse a time string; return false from isAAfterB!");
				return false;
			}
	} 
	
	boolean isABeforeB( String tA, String tB  ) {

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date tAtimeToDate, tBtimeToDate;
		try {
			tAtimeToDate = sdf.parse( tA );
			tBtimeToDate = sdf.parse( tB );
			return tAtimeToDate.before( tBtimeToDate );
		} 	
		catch (ParseException e) {
			System.out.println("Got an exception " + e.toString() + " while trying to parse a time string; return false from isABeforeB!");
			return false;
		}
	} 
	
	boolean areEqual( String tA, String tB  ) {

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date tAtimeToDate, tBtimeToDate;
		try {
			tAtimeToDate = sdf.parse( tA );
			tBtimeToDate = sdf.parse( tB );
			return tAtimeToDate.equals( tBtimeToDate );
		} 	
		catch (ParseException e) {
				System.out.println("Got an exception " + e.toString() + " while trying to parse a time string; return false from areEqual!");
				return false;
			}
	}
	
	public String fromatTimeInMinutesSeconds(float millis) {
		int totalSeconds = (int) (millis / 1000);
		// Hours are discarded by the modulo. 125000 ms gives "02:05", and so does 3725000 ms.
		int minutes = totalSeconds / 60 % 60;
		int seconds = totalSeconds % 60;
		return fromatTime( minutes, seconds );
	}
	
	private String fromatTime(int hours, int minutes) {
		// Each part below 10 gets a leading zero: 5 and 7 give "05:07".
		String time = (hours < 10 ? "0" : "") + hours + ":";
		
		time += minutes < 10 ? "0"+minutes : minutes;
		return time;
	}


}
