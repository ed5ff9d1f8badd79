/*
 * Tests three intent helpers. SafeIntent getters return defaults when an extra cannot be
 * unparceled. TabIntent copies the current activity's extras under a new action. SyncAccountMgr
 * copies the from-type extra onto a new intent only when the current activity's intent carries it.
 */
package com.tencent.component.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.component.app.common.SafeIntent;
import com.tencent.component.app.util.SyncAccountMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class IntentTest {

    /** A parcelable that cannot be read back, as extras from a newer app version may be. */
    public static class Unreadable implements Parcelable {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * createFromParcel always throws, so any read that unparcels this extra fails.
         */
        public static final Creator<Unreadable> CREATOR = new Creator<Unreadable>() {
            @Override
            public Unreadable createFromParcel(Parcel source) {
                throw new IllegalStateException("unreadable");
            }

            @Override
            public Unreadable[] newArray(int size) {
                return new Unreadable[size];
            }
        };
    }

    @Test
    public void safeIntentGettersAnswerDefaultsForUnreadableExtras() {
        Intent source = new Intent().putExtra("bad", new Unreadable());
        Parcel parcel = Parcel.obtain();
        // A round trip through a Parcel leaves the extras in parceled form until the first read,
        // as with an intent received from another process.
        source.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The class loader is set so the failure comes from CREATOR itself and not from a class
        // that cannot be found.
        received.setExtrasClassLoader(Unreadable.class.getClassLoader());

        try {
            received.getParcelableExtra("bad");
            throw new AssertionError("the plain intent read the extra");
        } catch (IllegalStateException expected) {
        }
        // After the plain read fails, each typed getter is expected to absorb the failure and
        // return its default: null, 5, null and true.
        SafeIntent safe = new SafeIntent(received);
        assertNull(safe.getParcelableExtra("bad"));
        assertEquals(5, safe.getIntExtra("bad", 5));
        assertNull(safe.getStringExtra("bad"));
        assertTrue(safe.getBooleanExtra("bad", true));
    }

    @Test
    public void tabIntentCopiesTheCurrentActivitysExtras() {
        Activity activity = Robolectric.buildActivity(BaseActivity.class, new Intent().putExtra("uin", 42L)).setup().get();
        TabIntent intent = new TabIntent(activity, "next");
        assertEquals("next", intent.getAction());
        // The long extra from the activity's launch intent is expected on the new intent.
        assertEquals(42L, intent.getLongExtra("uin", 0));
        // With a null activity nothing is copied.
        assertFalse(new TabIntent(null, "next").hasExtra("uin"));
    }

    @Test
    public void syncAccountMarksIntentsOnlyFromTheOtherApp() {
        Activity fromOtherApp = Robolectric.buildActivity(BaseActivity.class,
                new Intent().putExtra(SyncAccountMgr.PARAMS_FROM_TYPE, SyncAccountMgr.FROM_TYPE_QQ)).setup().get();
        Activity internal = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        Intent next = new Intent();
        // The internal activity's intent has no from-type extra, so next stays unmarked. The other
        // activity's value is then copied over.
        SyncAccountMgr.setIfFromMobileQQ(internal, next);
        assertFalse(next.hasExtra(SyncAccountMgr.PARAMS_FROM_TYPE));
        SyncAccountMgr.setIfFromMobileQQ(fromOtherApp, next);
        assertEquals(SyncAccountMgr.FROM_TYPE_QQ, next.getIntExtra(SyncAccountMgr.PARAMS_FROM_TYPE, 0));
        // A null argument is expected to yield false rather than throw.
        assertFalse(SyncAccountMgr.checkIsFromQQ(null));
    }
}
