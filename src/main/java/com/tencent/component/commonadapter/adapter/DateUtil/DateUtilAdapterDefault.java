/*
 * Fallback date formatter used when reflective lookup fails: every display method returns null and
 * isSameDay returns false, so callers must cope with null text.
 */
package com.tencent.component.commonadapter.adapter.DateUtil;

import java.util.Calendar;

public class DateUtilAdapterDefault implements IDateUtilAdapter{
    
	@Override
	public String getDisplayTime(int date) {
		return null;
	}

	@Override
	public String getDisplayTime(long date) {
		return null;
	}

	@Override
	public String getDisplayTime(long date, Calendar calendar) {
		return null;
	}

	@Override
	public boolean isSameDay(long date1, long date2) {
		return false;
	}

}
