/*
 * Checks the helper's static switches and its package-manager reads. The test changes the
 * Robolectric app's shadow package info in place, so later calls see the new flags and metadata.
 */
package com.tencent.component.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneHelperTest {

    @Test
    public void switchesAreStoredAndReadBack() {
        assertFalse(PhoneHelper.isMagnifierOpen());
        PhoneHelper.openMagnifier(true);
        assertTrue(PhoneHelper.isMagnifierOpen());
        // Even with this static field set true, openMagnifier(false) must report closed; the field
        // is reset afterwards so other tests start from false.
        PhoneHelper.isOpen_SNGAPM_MagnifierSDK = true;
        PhoneHelper.openMagnifier(false);
        assertFalse(PhoneHelper.isMagnifierOpen());
        PhoneHelper.isOpen_SNGAPM_MagnifierSDK = false;

        assertFalse(PhoneHelper.isTestEnv());
        PhoneHelper.setTestEnv(true);
        assertTrue(PhoneHelper.isTestEnv());
    }

    @Test
    public void manifestFlagsMetaDataAndPackagesAreRead() {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow hands back the live ApplicationInfo, so edits to flags and metaData take
        // effect without reinstalling the package.
        ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        // isDebug follows the FLAG_DEBUGGABLE bit: it is false once the bit is cleared and true
        // once it is set.
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(PhoneHelper.isDebug());
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        info.metaData = new Bundle();
        info.metaData.putString("channel", "store");
        assertTrue(PhoneHelper.isDebug());
        assertEquals("store", PhoneHelper.getAppMetaData(context, "channel"));
        // An absent metadata key yields null rather than an exception.
        assertNull(PhoneHelper.getAppMetaData(context, "missing"));

        PackageInfo packageInfo = PhoneHelper.getPackageInfo(context);
        assertEquals(context.getPackageName(), packageInfo.packageName);
        // A null context returns null instead of throwing.
        assertNull(PhoneHelper.getPackageInfo(null));
        assertTrue(PhoneHelper.isAppInstalled(context.getPackageName()));
        assertFalse(PhoneHelper.isAppInstalled("no.such.app"));
        // Gives the same answers as isAppInstalled for an installed package and an unknown one.
        assertTrue(PhoneHelper.isAvilible(context.getPackageName()));
        assertFalse(PhoneHelper.isAvilible("no.such.app"));
    }
}
