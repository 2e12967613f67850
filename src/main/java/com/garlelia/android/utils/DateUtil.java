/*
 * Date helpers: formatting milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone, mapping
 * a Date to a Monday-based weekday from 1 to 7, and checking a week number against a week-list
 * string.
 */
package com.garlelia.android.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	@SuppressLint("SimpleDateFormat")
	public static String long2TimeStr(long time){
		Date d = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(d);
	}
	
	public static int getDayOfWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7 whatever the first day of the week is.
		// Subtracting one gives Monday=1, and Sunday's 0 becomes 7.
		int w = cal.get(Calendar.DAY_OF_WEEK )-1;
		if (w==0) {
			w=7;
		}
		return w;
	}
	// weeks is a comma-separated list of single weeks or ranges, optionally limited to odd (单) or even (双) weeks
	public static boolean isRightWeek(String week,String weeks){
		boolean isRightWeek=false;
		// For example, weeks "1-8单周,10" becomes "1-8单,10". With week "5", the part "1-8单" gives
		// s1="1" and s2="8" after the trailing marker is cut off; 5 is odd and in range, so the
		// result is true.
		weeks=weeks.replaceAll("周", "");
		String[] arr=weeks.split(",");
		// Every part is checked, and a match is never undone. A part that isn't numeric makes
		// Integer.valueOf throw NumberFormatException.
		for (String s:arr){
			if(s.contains("-")){
				String s1=s.substring(0, s.indexOf("-"));
				String s2;
				if(s.contains("单")||s.contains("双")){
					if(s.length()==s.indexOf("-")+2){
						s2=s.substring(s.indexOf("-")+1);
					}else{
						s2=s.substring(s.indexOf("-")+1,s.length()-1);
					}
					if((Integer.valueOf(week)>=Integer.valueOf(s1))&&(Integer.valueOf(week)<=Integer.valueOf(s2))){
						if(s.contains("单")){
							if(Integer.valueOf(week)%2!=0){
								isRightWeek=true;
							}
						}else if(s.contains("双")&&(Integer.valueOf(week)%2==0)){
							isRightWeek=true;
						}
					}
				}else{
					if(s.length()==s.indexOf("-")+2){
						s2=s.substring(s.indexOf("-")+1);
					}else{
						s2=s.substring(s.indexOf("-")+1,s.length());
					}
					if((Integer.valueOf(week)>=Integer.valueOf(s1))&&(Integer.valueOf(week)<=Integer.valueOf(s2))){
						isRightWeek=true;
					}
				}
			}else{
				if(Integer.valueOf(week).intValue()==Integer.valueOf(s).intValue()){
					isRightWeek=true;
				}
			}
		}
		return isRightWeek;
	}
	
}
