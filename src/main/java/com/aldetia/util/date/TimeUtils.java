/*
 * Converts a millisecond duration into text. It either joins every nonzero unit with commas, or
 * scales the value to the largest unit that fits and prints one number.
 */
package com.aldetia.util.date;

import com.aldetia.util.NumberUtils;

public class TimeUtils{
	
	public static final long TIME_DAY=1000*60*60*24;
	public static final long TIME_HOUR=1000*60*60;
	public static final long TIME_MINUTE=1000*60;
	public static final long TIME_SECOND=1000;
	

	/**
	 * This method is recursive. Each call takes the largest unit that fits and passes the
	 * remainder on, so 90061001 becomes "1d,1h,1m,1s,1ms", and a zero remainder adds nothing.
	 */
	public static String toText(long spentTimes) {
		// Recursion only happens for a positive remainder, so an empty result appears only for a
		// top-level zero.
		if(spentTimes==0) return "";
		
		if(spentTimes>=TIME_DAY){
			long remain=spentTimes%TIME_DAY;
			return spentTimes/TIME_DAY + "d"+ (remain>0?(","+toText(remain)):""); 
		}
		
		if(spentTimes>=TIME_HOUR){
			long remain=spentTimes%TIME_HOUR;
			return spentTimes/TIME_HOUR + "h"+ (remain>0?(","+toText(remain)):""); 
		}else if(spentTimes>=TIME_MINUTE){
			long remain=spentTimes%TIME_MINUTE;
			return spentTimes/TIME_MINUTE + "m"+ (remain>0?(","+toText(remain)):""); 
		}else if(spentTimes>=TIME_SECOND){
			long remain=spentTimes%TIME_SECOND;
			return spentTimes/TIME_SECOND + "s"+ (remain>0?(","+toText(remain)):""); 
		}else{
			return spentTimes+(new String(new char[]{'m','s'}));
		}
	}

	public static String getSpentTimeText(long spentTimes){
		if(spentTimes<TIME_SECOND) return spentTimes+"ms";
		
		// Each step divides the previous result. For example, 90000 ms gives 90 s, then 1.5, which
		// goes to NumberUtils.floor with 3 and gets the suffix "m".
		double times=spentTimes/(double)TIME_SECOND;
		if(times<60){
			return NumberUtils.floor(times , 3)+"s";
		}
		times=times/60;
		if(times<60) return NumberUtils.floor(times , 3)+"m";
		
		times=times/60;
		if(times<24) return NumberUtils.floor(times , 3)+"h";
		
		times=times/24;
		return NumberUtils.floor(times , 3)+"d";
	}
}
