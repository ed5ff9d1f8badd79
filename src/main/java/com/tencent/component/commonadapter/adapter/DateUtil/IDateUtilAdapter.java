package com.tencent.component.commonadapter.adapter.DateUtil;

import java.util.Calendar;

/**
 * Contract each environment implementation must fulfil; the default implementation returns null or
 * false.
 */
public interface IDateUtilAdapter  {
	
	/**
	 * 把一个时间戳转化成显示的时间
	 * 
	 * @param date 时间戳
	 */
	public String getDisplayTime(long date);
	
	/**
	 * 把一个时间戳转化成显示的时间
	 */
	public String getDisplayTime(long date, Calendar calendar);

	/**
	 * 把一个整数时间转化成显示的时间
	 */
	public String getDisplayTime(int date);
	
	/**
	 * 判断是否为同一天
	 * @param date1 时间戳
	 * @param date2 时间戳
	 */
	public boolean isSameDay(long date1, long date2);
	
	

	
	
	
	


}
