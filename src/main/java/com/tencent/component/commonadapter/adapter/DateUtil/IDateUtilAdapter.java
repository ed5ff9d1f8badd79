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
	 * @param paramLong 时间戳
	 */
	public String getDisplayTime(long paramLong);
	
	/**
	 * 把一个时间戳转化成显示的时间
	 */
	public String getDisplayTime(long paramLong, Calendar paramCalendar);

	/**
	 * 把一个整数时间转化成显示的时间
	 */
	public String getDisplayTime(int paramInt);
	
	/**
	 * 判断是否为同一天
	 * @param paramLong1 时间戳
	 * @param paramLong2 时间戳
	 */
	public boolean isSameDay(long paramLong1, long paramLong2);
	
	

	
	
	
	


}
