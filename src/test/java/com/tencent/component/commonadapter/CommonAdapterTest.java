/*
 * Checks that CommonAdapterManager.init chooses adapter implementations by environment: ENV_QZ
 * gives the QZ classes, while ENV_MQ and null give the defaults. Each test calls init first,
 * because getInterface resolves against the most recent call. The log checks read Robolectric's
 * ShadowLog, so they see what reached android.util.Log.
 */
package com.tencent.component.commonadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.tencent.component.biz.common.offline.QLog;
import com.tencent.component.commonadapter.adapter.DateUtil.DateUtilAdapter;
import com.tencent.component.commonadapter.adapter.DateUtil.DateUtilAdapterDefault;
import com.tencent.component.commonadapter.adapter.DateUtil.DateUtilAdapterQZ;
import com.tencent.component.commonadapter.adapter.QZlog.QZlogAdapter;
import com.tencent.component.commonadapter.adapter.QZlog.QZlogAdapterDefault;
import com.tencent.component.commonadapter.adapter.QZlog.QZlogAdapterQZ;
import com.tencent.component.commonadapter.adapter.ViewUtil.IViewUtilAdapter;
import com.tencent.component.commonadapter.adapter.ViewUtil.ViewUtilAdapter;
import com.tencent.component.commonadapter.manager.CommonAdapterConstant;
import com.tencent.component.commonadapter.manager.CommonAdapterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommonAdapterTest {

    @Test
    public void qzEnvironmentResolvesTheQzClasses() {
        CommonAdapterManager.init(RuntimeEnvironment.getApplication(), CommonAdapterConstant.ENV_QZ);
        assertTrue(new QZlogAdapter().getInterface() instanceof QZlogAdapterQZ);
        assertTrue(new DateUtilAdapter().getInterface() instanceof DateUtilAdapterQZ);

        // The log is cleared first so that index 0 is the entry from this call.
        ShadowLog.clear();
        // Only the message "hello" is checked. The int argument does not appear in the recorded
        // message.
        new QZlogAdapter().getInterface().i("tag", 1, "hello");
        assertEquals("hello", ShadowLog.getLogsForTag("tag").get(0).msg);
    }

    @Test
    public void mqAndUnsetEnvironmentsFallBackToTheDefaults() {
        CommonAdapterManager.init(RuntimeEnvironment.getApplication(), CommonAdapterConstant.ENV_MQ);
        assertTrue(new QZlogAdapter().getInterface() instanceof QZlogAdapterDefault);
        // Passing null as the environment also resolves to the default implementation.
        CommonAdapterManager.init(RuntimeEnvironment.getApplication(), null);
        assertTrue(new DateUtilAdapter().getInterface() instanceof DateUtilAdapterDefault);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void viewUtilDefaultReadsTheDisplayMetrics() {
        CommonAdapterManager.init(RuntimeEnvironment.getApplication(), CommonAdapterConstant.ENV_QZ);
        IViewUtilAdapter viewUtil = new ViewUtilAdapter().getInterface();
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        assertEquals(2f, viewUtil.getDensity(), 0f);
        // Width and height match the system display metrics, not values computed separately.
        assertEquals(metrics.widthPixels, viewUtil.getScreenWidth());
        assertEquals(metrics.heightPixels, viewUtil.getScreenHeight());
        // 10.3 dip times a density of 2 gives 20.6. The result 21 shows that dip2px rounds to the
        // nearest pixel instead of truncating to 20.
        assertEquals(21, viewUtil.dip2px(10.3f));
    }

    @Test
    public void qLogReachesLogUtil() {
        ShadowLog.clear();
        Throwable failure = new Throwable("boom");
        QLog.e("offline", QLog.CLR, "failed", failure);
        QLog.i("offline", QLog.USR, "info");
        ShadowLog.LogItem error = ShadowLog.getLogsForTag("offline").get(0);
        assertEquals("failed", error.msg);
        // The same Throwable instance reaches the log record. The QLog.CLR and QLog.USR arguments
        // are not part of the checked message.
        assertSame(failure, error.throwable);
        assertEquals("info", ShadowLog.getLogsForTag("offline").get(1).msg);
    }
}
