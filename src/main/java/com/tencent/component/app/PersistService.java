/*
 * Provider hands out a binder through a content provider: it builds the service once in onCreate,
 * stores it inside a ParcelableBinder in the extras of one shared cursor, and returns that cursor
 * from every query. Client queries the uri and reads the binder back out of the cursor extras. It
 * caches the binder and queries again whenever the cached one is null, dead or fails a ping. The
 * insert, update and delete methods change nothing.
 */
package com.tencent.component.app;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.tencent.component.app.common.BundleCursor;
import com.tencent.component.app.common.ParcelableBinder;
import com.tencent.component.utils.AssertUtils;
import com.tencent.component.utils.LogUtil;

/** Binder service published through a content provider; clients obtain it by querying the provider's uri.
 * 
 * */
public interface PersistService extends IBinder {

    static abstract class Provider<T extends PersistService> extends ContentProvider {
        static final String EXTRA_SERVICE = "service";
        /**
         * One cursor serves every query, so all callers get the same extras holding the service
         * binder.
         */
        private final Cursor mCursor;
        private ProviderInfo mInfo;

        public Provider() {
            mCursor = new BundleCursor();
        }

        @Override
        public final void attachInfo(Context context, ProviderInfo info) {
            // Kept so that subclasses can read the declared provider info through getInfo.
            mInfo = info;
            super.attachInfo(context, info);
        }

        @Override
        public boolean onCreate() {
            Bundle extras = mCursor.getExtras();
            // The service is created once per provider instance and wrapped so it can be stored as
            // a Parcelable in the Bundle.
            T service = newService();
            extras.putParcelable(EXTRA_SERVICE, new ParcelableBinder(service));
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Uri, projection and selection are ignored; every query returns the same cursor.
            return mCursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported, and insert, delete and update below leave nothing changed.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        public final ProviderInfo getInfo() {
            return mInfo;
        }

        protected abstract T newService();
    }

    static class Client {
        private final Context mContext;
        private final ContentResolver mResolver;
        private final Uri mUri;
        private final Object mServiceLock = new Object();
        private volatile IBinder mService;

        public Client(Context context, Uri uri) {
            // A null uri is rejected here, before any query is made.
            AssertUtils.assertTrue(uri != null);
            mContext = context.getApplicationContext();
            mResolver = context.getApplicationContext().getContentResolver();
            mUri = uri;
            // Fetches the binder eagerly; a failure leaves mService null, and the next getService
            // call tries again.
            getService();
        }

        public IBinder getService() {
            // Fast path without the lock; mService is volatile, so a binder stored by another
            // thread is seen here.
            if (isServiceAlive(mService)) {
                return mService;
            } else {
                synchronized (mServiceLock) {
                    // Checked again under the lock so threads that all found a dead binder do not
                    // each query the provider.
                    if (isServiceAlive(mService)) {
                        return mService;
                    } else {
                        IBinder service = queryService();
                        // A null result is cached as well, so the next call queries again.
                        mService = service;
                        return service;
                    }
                }
            }
        }

        private IBinder queryService() {
            IBinder ret = null;
            Cursor cursor = mResolver.query(mUri, null, null, null, null);
            try {
                if (cursor == null) {
                    throw new RuntimeException("fail to obtain remote cursor");
                }
                Bundle extras = cursor.getExtras();
                if (extras == null) {
                    throw new RuntimeException("remote cursor contains no valid extras");
                }
                // The Bundle needs this app's class loader to unmarshal ParcelableBinder.
                extras.setClassLoader(mContext.getClassLoader());
                ParcelableBinder parcelableBinder = extras.getParcelable(Provider.EXTRA_SERVICE);
                IBinder service = parcelableBinder != null ? parcelableBinder.getBinder() : null;
                if (service == null) {
                    throw new RuntimeException("remote cursor contains no service binder");
                }
                ret = service;
            } catch (Exception e) {
                // any failure yields a null binder
                LogUtil.w("PersistService", "fail to obtain service from " + mUri, e);
            } finally {
                // Runs on success and on every exception, so the cursor is never left open.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return ret;
        }

        public static boolean isServiceAlive(IBinder service) {
            // Null short-circuits; isBinderAlive checks the hosting process, and pingBinder makes
            // a round trip to it.
            return service != null && service.isBinderAlive() && service.pingBinder();
        }
    }
}
