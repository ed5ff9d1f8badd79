/*
 * Carries the launch-source tag across activities: checkIsFromQQ tests whether the current
 * activity's intent explicitly holds FROM_TYPE_QQ, and setIfFromMobileQQ copies that value onto a
 * new intent.
 */
package com.tencent.component.app.util;

import android.app.Activity;
import android.content.Intent;

public class SyncAccountMgr {
    public static final int FROM_TYPE_INTERNAL = 1;
    public static final int FROM_TYPE_QQ = 2;
    public static final String PARAMS_FROM_TYPE = "params_from_type";

    public static void setIfFromMobileQQ(Activity activity, Intent intent) {
        // A null intent or an untagged activity leaves the intent untouched, so FROM_TYPE_INTERNAL
        // is never written explicitly.
        if (intent != null && checkIsFromQQ(activity)) {
            intent.putExtra(PARAMS_FROM_TYPE, FROM_TYPE_QQ);
        }
    }

    public static boolean checkIsFromQQ(Activity activity) {
        if (activity == null) {
            return false;
        }
        Intent intent = activity.getIntent();
        // Extras without the key default to FROM_TYPE_INTERNAL, so only an explicit FROM_TYPE_QQ
        // counts as from QQ.
        return intent != null && intent.getIntExtra(PARAMS_FROM_TYPE, FROM_TYPE_INTERNAL) == FROM_TYPE_QQ;
    }
}
