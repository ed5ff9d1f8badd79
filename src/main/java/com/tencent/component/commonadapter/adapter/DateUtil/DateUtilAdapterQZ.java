/*
 * Date formatter that forwards each IDateUtilAdapter call to com.qzonex.utils.DateUtil; the
 * manager maps DateUtilAdapter to this class when the environment is env_qz.
 */
package com.tencent.component.commonadapter.adapter.DateUtil;

import com.qzonex.utils.DateUtil;

import java.util.Calendar;

public class DateUtilAdapterQZ implements IDateUtilAdapter{
    /**
     * The int overload calls a separate int-specific helper instead of widening the value to the
     * long form.
     */
    @Override
	public String getDisplayTime(int date) {
		return DateUtil.getDisplayTimeFromInt(date);
	}

	@Override
	public String getDisplayTime(long date) {
		return DateUtil.getDisplayTime(date);
	}

	@Override
	public String getDisplayTime(long date, Calendar calendar) {
		return DateUtil.getDisplayTimeWithCalendar(date, calendar);
	}

	@Override
	public boolean isSameDay(long date1, long date2) {
		return DateUtil.isSameDay(date1, date2);
	}

	
}
