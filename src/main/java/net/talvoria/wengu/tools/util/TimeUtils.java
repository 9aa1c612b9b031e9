/*
 * Small conversions between epoch milliseconds, formatted date strings and distance labels, all
 * using the default time zone and locale. Parse failures give 0 or an empty string instead of an
 * exception.
 */
package net.talvoria.wengu.tools.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	
	private static long days;
	/**
	 * Counts whole days from now until endtime, truncated toward zero. 36 hours ahead gives 1, 36
	 * hours past gives -1, and anything within 24 hours gives 0.
	 */
	public static long getTimeFormat(long endtime){
		Date curDate =  new Date(System.currentTimeMillis());
		Date date = new Date(endtime);
		long days = 0;
		try {
			days = (date.getTime()-curDate.getTime())/(1000*60*60*24);
		} catch (Exception e) {
		}
		return days;
	}
	/**
	 * time must be epoch milliseconds as a decimal string; anything else, including null, yields
	 * the empty string.
	 */
	public static String getTime(String time){
		SimpleDateFormat fm2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = "";
		try {
			date = fm2.format(new Date(Long.parseLong(time)));
		} catch (Exception e) {
		}
		return date;
	}
	/**
	 * Input is in meters. Values below 1000 stay in meters, for example 850.27 gives "850.3m",
	 * while 1500 gives "1.5km".
	 */
	public static String getDistance(double distance){
		DecimalFormat df=new DecimalFormat("0.0");
		String str="";
		if(distance<1000){
			String dis=df.format(distance);
			str=dis+"m";
		}else{
			String dis=df.format(distance/1000);
			str=dis+"km";
		}
		return str;
	}
	 /*计算两个时间差，返回的是其中秒的部分s
	    *@param time1
	    *@param time2
	    *@return long
	 */
	public static long countTime(String time1,String time2){
		long diff = 0;
		try {
		
		    SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		    //获得两个时间的毫秒时间差异   
		    Date d1 = df.parse(time1);
		    Date d2 = df.parse(time2);
		    diff= d1.getTime() - d2.getTime();   
		    
		    // Days, hours and minutes are taken off in turn, so s is only the seconds part.
		    // 10:00:00 minus 09:58:30 is 90000 ms, giving min 1 and s 30. A negative difference
		    // gives a negative s.
		    long day = diff / (24 * 60 * 60 * 1000);  
		    long hour = (diff / (60 * 60 * 1000) - day * 24); 
		    long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);  
		    long s = ((diff/ 1000) - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		    
		    return s;
		} catch (Exception e) {
		}
	    return 0;
	}
	
}
