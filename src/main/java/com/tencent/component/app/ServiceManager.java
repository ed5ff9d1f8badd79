/*
 * Process-wide singleton that gives access to named binder services kept by a server object, which
 * a content provider hosts. Lookups and binds go through ServiceManagerClient, which gets the
 * server's binder directly when the server lives in this process, or otherwise through
 * PersistService.Client and the package's content URI, and which caches service binders by name.
 * ServiceManagerServer holds registered local binders in a map and can create services lazily from
 * ServiceProvider classes found by class name, either the named class itself or the class its
 * ProvidedBy annotation points to. Binding wraps each caller's ServiceConnection in a
 * ServiceDispatcher, which tracks live binders per name with death links and reports connects and
 * disconnects on the caller's thread or on a given Looper. When the provider first creates the
 * server, ServiceRegistryInitializer reads a registry class from manifest meta-data and lets it
 * register services.
 */
package com.tencent.component.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.tencent.component.utils.LogUtil;
import com.tencent.component.utils.Singleton;
import com.tencent.component.utils.handler.BaseHandler;
import com.tencent.component.utils.handler.BaseHandlerThread;

import dalvik.system.Zygote;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class ServiceManager {

    /**
     * One dispatcher per caller ServiceConnection, guarded by synchronizing on the map itself;
     * entries are added by getServiceDispatcher and removed only by unbindService.
     */
    private final HashMap<ServiceConnection, ServiceDispatcher> mServiceDispatchers = new HashMap<ServiceConnection, ServiceDispatcher>();

    /**
     * Always the ServiceManagerClient built in the constructor; every lookup, bind and
     * registration goes through it.
     */
    private final IServiceManager mService;

    private static final String TAG = "ServiceManager";

    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile ServiceManager sInstance;

    /**
     * Looks up a binder registered under exactly this name and never creates one; returns null
     * when none is registered or when the call fails with RemoteException, which is logged.
     */
    public IBinder getService(String name) {
        try {
            return mService.getService(name);
        } catch (RemoteException e) {
            LogUtil.w(TAG, "fail to get service " + name, e);
        }
        return null;
    }

    /**
     * Sends the provider class's name, so the server can instantiate that class as the
     * ServiceProvider when nothing is registered under the name yet; returns null on
     * RemoteException.
     */
    public IBinder getService(Class<? extends ServiceProvider<? extends IBinder>> service) {
        try {
            return mService.getServiceWithProvider(service.getName());
        } catch (RemoteException e) {
            LogUtil.w(TAG, "fail to get service " + service, e);
        }
        return null;
    }

    public boolean bindService(String name, ServiceConnection conn) {
        return bindService(name, conn, null);
    }

    /**
     * Reuses the dispatcher already tied to conn, so binding the same connection again with a
     * different looper throws from validate. The connection may be notified later and on another
     * thread; true only means the request was handed to the client without a RemoteException.
     */
    public boolean bindService(String name, ServiceConnection conn, Looper looper) {
        IServiceConnection sc = getServiceDispatcher(conn, looper).getIServiceConnection();
        if (sc != null) {
            try {
                mService.bindService(name, sc);
                return true;
            } catch (RemoteException e) {
                LogUtil.w(TAG, "fail to bind service " + name, e);
            }
        }
        return false;
    }

    public boolean bindService(Class<? extends ServiceProvider<? extends IBinder>> service, ServiceConnection conn) {
        return bindService(service, conn, null);
    }

    /**
     * Same as the name-based bind, but the server may create the service from the provider class
     * when it is not yet registered.
     */
    public boolean bindService(Class<? extends ServiceProvider<? extends IBinder>> service, ServiceConnection conn,
            Looper looper) {
        IServiceConnection sc = getServiceDispatcher(conn, looper).getIServiceConnection();
        if (sc != null) {
            try {
                mService.bindServiceWithProvider(service.getName(), sc);
                return true;
            } catch (RemoteException e) {
                LogUtil.w(TAG, "fail to bind service " + service, e);
            }
        }
        return false;
    }

    /**
     * Unknown connections are a no-op. The dispatcher is removed under the lock but forgotten
     * outside it; forget unlinks its death monitors and makes it drop any later connected calls.
     * No onServiceDisconnected is sent on unbind.
     */
    public void unbindService(ServiceConnection conn) {
        ServiceDispatcher sd;
        synchronized (mServiceDispatchers) {
            sd = mServiceDispatchers.remove(conn);
        }
        if (sd != null) {
            sd.forget();
        }
    }

    /**
     * The server rejects calls from another process, non-local binders and duplicate names by
     * throwing RuntimeException, and returns false for an empty name; only RemoteException is
     * caught and logged here.
     */
    public void registerService(String name, IBinder service) {
        try {
            mService.registerService(name, service);
        } catch (RemoteException e) {
            LogUtil.w(TAG, "fail to register service", e);
        }
    }

    /**
     * The first call for a connection fixes its looper; later calls must pass the same looper by
     * reference. Example: bindService(a, conn) stores a null looper, so a later bindService(b,
     * conn, mainLooper) throws.
     */
    private ServiceDispatcher getServiceDispatcher(ServiceConnection conn, Looper looper) {
        synchronized (mServiceDispatchers) {
            ServiceDispatcher sd = mServiceDispatchers.get(conn);
            if (sd == null) {
                sd = new ServiceDispatcher(conn, looper);
                mServiceDispatchers.put(conn, sd);
            } else {
                sd.validate(looper);
            }
            return sd;
        }
    }

    /**
     * Only getInstance calls this. The client built here resolves the server binder at once, so
     * construction throws RuntimeException when no binder can be obtained.
     */
    private ServiceManager(Context context) {
        Zygote.class.getName();
        mService = new ServiceManagerClient(context);
    }

    /**
     * Adapts one ServiceConnection to the IServiceConnection callback interface. It keeps the
     * binder currently connected under each name together with its death monitor, and turns
     * connect, replace and death events into onServiceConnected and onServiceDisconnected calls,
     * posted to mHandler's looper when one was given.
     */
    static final class ServiceDispatcher {
        /**
         * Keyed by service name and guarded by synchronized(this); it holds only binders that were
         * successfully linked to death.
         */
        private final HashMap<String, ConnectionInfo> mActiveConnections = new HashMap<String, ConnectionInfo>();
        private final ServiceConnection mConnection;
        private final Looper mLooper;
        private final BaseHandler mHandler;
        /**
         * Created once per dispatcher, so every bind of this connection passes the same callback
         * object to the server; the stub holds the dispatcher only weakly.
         */
        private final IServiceConnection mIServiceConnection = new InnerConnection(this);

        /**
         * Set by forget and never cleared; once set, doConnected returns before recording anything
         * or calling back.
         */
        private boolean mForgotten;

        private boolean mDied;

        ServiceDispatcher(ServiceConnection conn, Looper looper) {
            Zygote.class.getName();
            mConnection = conn;
            mLooper = looper;
            // A null looper means callbacks run inline on whichever thread delivers the connected
            // call or the death notice.
            mHandler = looper != null ? new BaseHandler(looper) : null;
        }

        IServiceConnection getIServiceConnection() {
            return mIServiceConnection;
        }

        ServiceConnection getServiceConnection() {
            return mConnection;
        }

        /**
         * Unlinks each death monitor so later binder deaths no longer reach this dispatcher, then
         * clears the record of active connections.
         */
        void forget() {
            synchronized (this) {
                for (ConnectionInfo conn : mActiveConnections.values()) {
                    conn.binder.unlinkToDeath(conn.deathMonitor, 0);
                }
                mActiveConnections.clear();
                mForgotten = true;
            }
        }

        /**
         * With a handler, posts command 0 so doConnected runs on the looper; without one, it runs
         * on the calling thread.
         */
        void connected(String name, IBinder service) {
            if (mHandler != null) {
                mHandler.post(new RunConnection(name, service, 0));
            } else {
                doConnected(name, service);
            }
        }

        /**
         * Under the lock, decides what changed for name: the same binder again means nothing; a
         * new non-null binder is linked to death and recorded, replacing any old one; a null
         * binder drops the record. The callbacks run after the lock is released. Example: "x" is
         * connected to A and then B arrives, so A is unlinked, then onServiceDisconnected("x")
         * runs, then onServiceConnected("x", B).
         */
        void doConnected(String name, IBinder service) {
            ConnectionInfo old;

            synchronized (this) {
                if (mForgotten) {
                    return;
                }
                old = mActiveConnections.get(name);
                // The binder is compared by identity, so the same binder reported twice, for
                // example after a repeated bind, triggers no callbacks.
                if (old != null && old.binder == service) {
                    return;
                }

                if (service != null) {
                    mDied = false;
                    ConnectionInfo info = new ConnectionInfo();
                    info.binder = service;
                    info.deathMonitor = new DeathMonitor(name, service);
                    try {
                        // linkToDeath throws RemoteException if the binder is already dead; the
                        // name's entry is then removed and the method returns without any
                        // callback.
                        service.linkToDeath(info.deathMonitor, 0);
                        mActiveConnections.put(name, info);
                    } catch (RemoteException e) {
                        mActiveConnections.remove(name);
                        return;
                    }
                } else {
                    mActiveConnections.remove(name);
                }

                // The old monitor is unlinked only after the new entry is recorded.
                if (old != null) {
                    old.binder.unlinkToDeath(old.deathMonitor, 0);
                }
            }

            // The disconnect comes before the connect, so the caller sees a replacement as
            // disconnect-then-connect.
            if (old != null) {
                mConnection.onServiceDisconnected(name);
            }
            if (service != null) {
                mConnection.onServiceConnected(name, service);
            }
        }

        /**
         * Called by DeathMonitor when a watched binder dies. The disconnect is reported only when
         * the binder recorded under name is this same binder; it is posted as command 1 when a
         * handler exists.
         */
        void death(String name, IBinder service) {
            synchronized (this) {
                mDied = true;
                ConnectionInfo old = mActiveConnections.remove(name);
                if (old == null || old.binder != service) {
                    return;
                }
                old.binder.unlinkToDeath(old.deathMonitor, 0);
            }

            if (mHandler != null) {
                mHandler.post(new RunConnection(name, service, 1));
            } else {
                doDeath(name, service);
            }
        }

        /**
         * Only reports the disconnect; nothing here reconnects, so a new connected call is needed.
         */
        void doDeath(String name, IBinder service) {
            mConnection.onServiceDisconnected(name);
        }

        /**
         * Loopers are compared by reference, and two nulls match.
         */
        void validate(Looper looper) {
            if (mLooper != looper) {
                throw new RuntimeException("ServiceConnection " + mConnection + " registered with differing looper (was "
                        + mLooper + " now " + looper + ")");
            }
        }

        /**
         * Binder stub handed to the server. Because it holds the dispatcher weakly, a stub that
         * another process still references does not keep the dispatcher or the user's connection
         * reachable.
         */
        private static class InnerConnection extends IServiceConnection.Stub {
            private final WeakReference<ServiceDispatcher> mDispatcher;

            InnerConnection(ServiceDispatcher dispatcher) {
                Zygote.class.getName();
                mDispatcher = new WeakReference<ServiceDispatcher>(dispatcher);
            }

            @Override
            public void connected(String name, IBinder service) throws RemoteException {
                ServiceDispatcher dispatcher = mDispatcher.get();
                // The reference is null once the dispatcher has been collected, and the call is
                // then dropped.
                if (dispatcher != null) {
                    dispatcher.connected(name, service);
                }
            }
        }

        /**
         * Carries a deferred event to the handler: command 0 runs doConnected, 1 runs doDeath, and
         * any other value does nothing.
         */
        private final class RunConnection implements Runnable {
            final String mName;
            final IBinder mService;
            final int mCommand;

            RunConnection(String name, IBinder service, int command) {
                Zygote.class.getName();
                mName = name;
                mService = service;
                mCommand = command;
            }

            @Override
            public void run() {
                if (mCommand == 0) {
                    doConnected(mName, mService);
                } else if (mCommand == 1) {
                    doDeath(mName, mService);
                }
            }
        }

        /**
         * Remembers the name and binder it watches so that death can tell a notice for the current
         * binder from a stale one.
         */
        private final class DeathMonitor implements IBinder.DeathRecipient {
            final String mName;
            final IBinder mService;

            DeathMonitor(String name, IBinder service) {
                Zygote.class.getName();
                mName = name;
                mService = service;
            }

            @Override
            public void binderDied() {
                death(mName, mService);
            }
        }

        /**
         * Pairs a connected binder with the monitor linked to it, so that exact monitor can be
         * unlinked later.
         */
        private static class ConnectionInfo {
            IBinder binder;
            IBinder.DeathRecipient deathMonitor;

            ConnectionInfo() {
                Zygote.class.getName();
            }
        }
    }

    /**
     * IServiceManager for callers. It forwards to the server's IServiceManager, fetches that again
     * when its binder is no longer alive, and caches looked-up service binders by name.
     */
    static final class ServiceManagerClient implements IServiceManager {

        /**
         * These mode values belong to this class and pick which server method is called; the
         * server numbers its own modes differently.
         */
        private static final int MODE_WITH_NAME = 1;
        private static final int MODE_BY_PROVIDER = 2;
        private static final int MODE_WITH_PROVIDER = 3;

        private final PersistService.Client mClient;

        /**
         * Volatile for the lock-free fast path in obtainServiceManager; it is replaced when its
         * binder is no longer alive.
         */
        private volatile IServiceManager mService;

        /**
         * Keyed by name alone, so all three lookup modes share entries. Guarded by synchronizing
         * on the map itself.
         */
        private final HashMap<String, IBinder> mServiceCache = new HashMap<String, IBinder>();

        private final Object mServiceLock = new Object();

        /**
         * One lazily started background thread, named "service_mgr" and shared by every client;
         * bindService uses it only when the server binder is not alive, so the new query runs off
         * the caller's thread.
         */
        private static final Singleton<BaseHandler, Void> sHandler = new Singleton<BaseHandler, Void>() {
            {
                Zygote.class.getName();
            }

            @Override
            protected BaseHandler create(Void data) {
                BaseHandlerThread thread = new BaseHandlerThread("service_mgr", android.os.Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();
                return new BaseHandler(thread.getLooper());
            }
        };

        ServiceManagerClient(Context context) {
            Zygote.class.getName();
            // In-process shortcut: if this process's Provider has already created the server, its
            // binder is used directly; otherwise PersistService.Client fetches it through the
            // content URI.
            mClient = new PersistService.Client(context.getApplicationContext(), Provider.getUri(context)) {
                {
                    Zygote.class.getName();
                }

                @Override
                public IBinder getService() {
                    IBinder localService = Provider.queryLocalService();
                    if (localService != null) {
                        return localService;
                    }
                    return super.getService();
                }
            };
            // Resolves the server eagerly, so a missing server fails at construction.
            obtainServiceManager();
        }

        /**
         * Double-checked: there is no locking while the current server binder is alive; after a
         * death, only one thread fetches it again under mServiceLock.
         */
        private IServiceManager obtainServiceManager() {
            if (isServiceManagerAlive()) {
                return mService;
            }
            synchronized (mServiceLock) {
                if (isServiceManagerAlive()) {
                    return mService;
                }
                mService = queryServiceManager();
                return mService;
            }
        }

        /**
         * Throws rather than returning null, so obtainServiceManager never yields a null server.
         * asInterface returns the server object itself in its own process and a proxy elsewhere.
         */
        private IServiceManager queryServiceManager() {
            IBinder service = mClient.getService();
            if (service == null) {
                throw new RuntimeException("remote cursor contains no service binder");
            }
            return IServiceManager.Stub.asInterface(service);
        }

        private boolean isServiceManagerAlive() {
            return mService != null && PersistService.Client.isServiceAlive(mService.asBinder());
        }

        @Override
        public IBinder getService(String name) throws RemoteException {
            return getService(name, MODE_WITH_NAME);
        }

        @Override
        public IBinder getServiceByProvider(String name) throws RemoteException {
            return getService(name, MODE_BY_PROVIDER);
        }

        @Override
        public IBinder getServiceWithProvider(String name) throws RemoteException {
            return getService(name, MODE_WITH_PROVIDER);
        }

        @Override
        public void bindService(String name, IServiceConnection connection) throws RemoteException {
            bindService(name, connection, MODE_WITH_NAME);
        }

        @Override
        public void bindServiceByProvider(String name, IServiceConnection connection) throws RemoteException {
            bindService(name, connection, MODE_BY_PROVIDER);
        }

        @Override
        public void bindServiceWithProvider(String name, IServiceConnection connection) throws RemoteException {
            bindService(name, connection, MODE_WITH_PROVIDER);
        }

        @Override
        public boolean registerService(String name, IBinder service) throws RemoteException {
            return obtainServiceManager().registerService(name, service);
        }

        /**
         * Returns the server's binder, not one belonging to this client.
         */
        @Override
        public IBinder asBinder() {
            return obtainServiceManager().asBinder();
        }

        /**
         * Holds the cache lock across the server call, so concurrent lookups run one at a time. A
         * cached binder that has died is fetched again; a null result is not cached, so a missing
         * service is queried on every call. Example: "x" returns B, which is cached; after B's
         * process dies, isServiceAlive is false and the server is asked again.
         */
        private IBinder getService(String name, int mode) throws RemoteException {
            synchronized (mServiceCache) {
                IBinder cachedService = mServiceCache.get(name);
                if (cachedService == null || !PersistService.Client.isServiceAlive(cachedService)) {
                    cachedService = performGetService(name, mode);
                    if (cachedService != null) {
                        mServiceCache.put(name, cachedService);
                    }
                }
                return cachedService;
            }
        }

        /**
         * An unknown mode leaves service null.
         */
        private IBinder performGetService(String name, int mode) throws RemoteException {
            IBinder service = null;
            switch (mode) {
                case MODE_WITH_NAME:
                    service = obtainServiceManager().getService(name);
                    break;
                case MODE_BY_PROVIDER:
                    service = obtainServiceManager().getServiceByProvider(name);
                    break;
                case MODE_WITH_PROVIDER:
                    service = obtainServiceManager().getServiceWithProvider(name);
                    break;
            }
            return service;
        }

        /**
         * Takes one of three paths. A live cached binder is delivered at once on this thread
         * without asking the server. A live server is asked to bind now. Otherwise the bind is
         * posted to the background thread, where obtainServiceManager fetches the server again.
         * The cache lock is released before the liveness check.
         */
        private void bindService(final String name, final IServiceConnection connection, final int mode)
                throws RemoteException {
            IBinder cachedService;
            synchronized (mServiceCache) {
                cachedService = mServiceCache.get(name);
            }
            if (cachedService != null && PersistService.Client.isServiceAlive(cachedService)) {
                try {
                    // A failed delivery is dropped, and the server is not asked as a fallback.
                    connection.connected(name, cachedService);
                } catch (RemoteException e) {
                    // ignore
                }
            } else if (isServiceManagerAlive()) {
                performBindService(name, connection, mode);
            } else {
                // The caller returns immediately; a RemoteException in the posted bind is dropped,
                // so the connection is simply never notified.
                sHandler.get(null).post(new Runnable() {
                    {
                        Zygote.class.getName();
                    }

                    @Override
                    public void run() {
                        try {
                            performBindService(name, connection, mode);
                        } catch (RemoteException e) {
                            // ignore
                        }
                    }
                });
            }
        }

        /**
         * An unknown mode makes no call.
         */
        private void performBindService(String name, IServiceConnection connection, int mode) throws RemoteException {
            switch (mode) {
                case MODE_WITH_NAME:
                    obtainServiceManager().bindService(name, connection);
                    break;
                case MODE_BY_PROVIDER:
                    obtainServiceManager().bindServiceByProvider(name, connection);
                    break;
                case MODE_WITH_PROVIDER:
                    obtainServiceManager().bindServiceWithProvider(name, connection);
                    break;
            }
        }
    }

    /**
     * Server-side registry living in the provider's process. mServices maps names to local
     * binders, filled by registerService or lazily by providers.
     */
    static final class ServiceManagerServer extends IServiceManager.Stub implements PersistService {

        private static final int MODE_BY_PROVIDER = 1;
        private static final int MODE_WITH_PROVIDER = 2;

        /**
         * Guarded by synchronizing on the map itself; every insertion is preceded by
         * throwIfRemoteBinder, so each value is a local Binder.
         */
        private final HashMap<String, IBinder> mServices = new HashMap<String, IBinder>();

        private final Context mContext;

        private static final String TAG = "ServiceManagerServer";

        /**
         * Static and shared by all server instances; caches one provider per name, including
         * sNullProvider for names that failed, so a failing class name is not loaded again.
         * Guarded by synchronizing on the map itself.
         */
        private static final HashMap<String, ServiceProvider<?>> sProviders = new HashMap<String, ServiceProvider<?>>();

        /**
         * Cached for names whose provider could not be created; its get always returns null, so
         * lookups of that name yield null without loading classes again.
         */
        private static final ServiceProvider<IBinder> sNullProvider = new ServiceProvider<IBinder>() {
            {
                Zygote.class.getName();
            }

            @Override
            public IBinder get(Context appContext) {
                return null;
            }
        };

        ServiceManagerServer(Context context) {
            Zygote.class.getName();
            mContext = context.getApplicationContext();
        }

        /**
         * A plain lookup that never creates a service.
         */
        @Override
        public IBinder getService(String name) throws RemoteException {
            synchronized (mServices) {
                return mServices.get(name);
            }
        }

        @Override
        public IBinder getServiceByProvider(String name) throws RemoteException {
            return getProvideService(name, MODE_BY_PROVIDER);
        }

        @Override
        public IBinder getServiceWithProvider(String name) throws RemoteException {
            return getProvideService(name, MODE_WITH_PROVIDER);
        }

        /**
         * Checks the registered service first. Otherwise it takes the provider cached for the name
         * or creates one according to mode, calls it, requires a local Binder, and stores the
         * result. The provider cache is keyed by name only, so a name resolved under one mode
         * reuses the same provider under the other. Example: getServiceWithProvider("a.B")
         * instantiates a.B, whose get returns X; X is stored under "a.B", so getService("a.B")
         * then returns X too.
         */
        private IBinder getProvideService(String name, int mode) throws RemoteException {
            if (isEmpty(name)) {
                return null;
            }
            synchronized (mServices) {
                IBinder iBinder = mServices.get(name);
                if (iBinder != null) {
                    return iBinder;
                }
            }
            ServiceProvider<?> provider = null;
            synchronized (sProviders) {
                provider = sProviders.get(name);
                if (provider == null) {
                    provider = generateProvider(name, mode);
                    if (provider == null) {
                        provider = sNullProvider;
                    }
                    sProviders.put(name, provider);
                }
            }
            // Called with no lock held, so it may run at the same time for one name on several
            // threads; only the first result stored is kept and returned to all of them.
            IBinder iBinder = provider.get(mContext);
            if (iBinder != null) {
                throwIfRemoteBinder(iBinder, "only support local process service: " + name);
                synchronized (mServices) {
                    IBinder alreadyIn = mServices.get(name);
                    if (alreadyIn == null) {
                        mServices.put(name, iBinder);
                    } else {
                        iBinder = alreadyIn;
                    }
                }
            }
            return iBinder;
        }

        /**
         * Binding here is synchronous: the connection is notified at once if the service exists;
         * otherwise nothing happens, and no later notice is sent even if the service is registered
         * afterwards.
         */
        @Override
        public void bindService(String name, IServiceConnection connection) throws RemoteException {
            IBinder service = getService(name);
            if (service != null && connection != null) {
                connection.connected(name, service);
            }
        }

        @Override
        public void bindServiceByProvider(String name, IServiceConnection connection) throws RemoteException {
            IBinder service = getServiceByProvider(name);
            if (service != null && connection != null) {
                connection.connected(name, service);
            }
        }

        @Override
        public void bindServiceWithProvider(String name, IServiceConnection connection) throws RemoteException {
            IBinder service = getServiceWithProvider(name);
            if (service != null && connection != null) {
                connection.connected(name, service);
            }
        }

        /**
         * Checks run in order: caller process, local binder, non-empty name, then no duplicate; an
         * empty name returns false while the other failures throw RuntimeException.
         */
        @Override
        public boolean registerService(String name, IBinder service) throws RemoteException {
            throwIfRemoteCall("cannot register service from remote process: " + name);
            throwIfRemoteBinder(service, "only support local process service: " + name);
            if (!isServiceNameValid(name)) {
                return false;
            }
            synchronized (mServices) {
                if (mServices.containsKey(name)) {
                    throw new RuntimeException("cannot register duplicated service " + name);
                }
                mServices.put(name, service);
                LogUtil.i(TAG, "service registered: " + name);
                return true;
            }
        }

        /**
         * An unknown mode returns null.
         */
        private static ServiceProvider<?> generateProvider(String name, int mode) {
            ServiceProvider<?> provider = null;
            switch (mode) {
                case MODE_BY_PROVIDER:
                    provider = generateProviderBy(name);
                    break;
                case MODE_WITH_PROVIDER:
                    provider = generateProviderWith(name);
                    break;
            }
            return provider;
        }

        /**
         * Here name is the service class; its ProvidedBy annotation names the provider class,
         * which is instantiated through its no-arg constructor. Any Throwable is logged and yields
         * null, and so does a class without the annotation.
         */
        private static ServiceProvider<?> generateProviderBy(String name) {
            if (isEmpty(name)) {
                return null;
            }
            try {
                Class<?> clazz = Class.forName(name);
                ProvidedBy providedBy = clazz.getAnnotation(ProvidedBy.class);
                if (providedBy != null) {
                    return providedBy.value().newInstance();
                }
            } catch (Throwable e) {
                LogUtil.w(TAG, "fail to generate provider for " + name, e);
            }
            return null;
        }

        /**
         * Here name must itself be a ServiceProvider class with an accessible no-arg constructor;
         * a class of the wrong type fails the cast, which is caught and logged.
         */
        private static ServiceProvider<?> generateProviderWith(String name) {
            if (isEmpty(name)) {
                return null;
            }
            try {
                return (ServiceProvider<?>) Class.forName(name).newInstance();
            } catch (Throwable e) {
                LogUtil.w(TAG, "fail to generate provider for " + name, e);
            }
            return null;
        }

        /**
         * Binder.getCallingPid returns this process's own pid when not inside an incoming binder
         * call, so direct in-process calls pass.
         */
        private static void throwIfRemoteCall(String message) {
            int callingPid = Binder.getCallingPid();
            if (callingPid != android.os.Process.myPid()) {
                throw new RuntimeException(message);
            }
        }

        /**
         * Only local Binder objects pass; a proxy to an object in another process is not a Binder.
         */
        private static void throwIfRemoteBinder(IBinder binder, String message) {
            if (!(binder instanceof Binder)) {
                throw new RuntimeException(message);
            }
        }

        private static boolean isServiceNameValid(String name) {
            return !isEmpty(name);
        }

        private static boolean isEmpty(String s) {
            return s == null || s.length() == 0;
        }
    }

    /**
     * Finds the app's ServiceRegistry through manifest meta-data and lets it register services on
     * the manager. A missing entry or a failed instantiation is logged and skipped.
     */
    static final class ServiceRegistryInitializer {

        private static final String TAG = "ServiceRegistry";

        ServiceRegistryInitializer() {
            Zygote.class.getName();
        }

        protected static void initialize(ServiceManager serviceManager, Context context) {
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.e(TAG, "initialize failed " + e.toString());
            }

            String registryClazz = null;
            // Example: package "a.b" gives the key "a.b.component.service.registry"; its string
            // value is the registry class name.
            String registryName = context.getPackageName() + ServiceRegistry.REGISTRY_META_NAME;
            if (applicationInfo != null && applicationInfo.metaData != null) {
                registryClazz = applicationInfo.metaData.getString(registryName);
            }
            if (registryClazz == null) {
                LogUtil.i(TAG, "no service registry");
                return;
            }
            ServiceRegistry registry = newServiceRegistry(registryClazz);
            if (registry == null) {
                LogUtil.w(TAG, "fail to new service registry " + registryClazz);
                return;
            }
            // Called from Provider.newService right after the server is created, so registration
            // runs in the provider's process.
            registry.onRegister(serviceManager, context);
        }

        /**
         * Needs a public no-arg constructor; any failure, including a class that is not a
         * ServiceRegistry, is logged and returns null.
         */
        private static ServiceRegistry newServiceRegistry(String className) {
            try {
                Class<?> clazz = Class.forName(className);
                return (ServiceRegistry) clazz.newInstance();
            } catch (Throwable e) {
                LogUtil.w(TAG, e);
            }
            return null;
        }
    }

    /**
     * Content provider that hosts the server. The static instance means one server per process,
     * which same-process clients reach through queryLocalService.
     */
    public static final class Provider extends PersistService.Provider<ServiceManagerServer> {

        static final String AUTHORITY = ".component.service.provider";

        private static volatile ServiceManagerServer sServiceInstance;

        public Provider() {
            Zygote.class.getName();
        }

        @Override
        protected ServiceManagerServer newService() {
            // sServiceInstance is assigned before getInstance runs, so the manager built here
            // finds the server through queryLocalService instead of querying the provider that is
            // still being created.
            if (sServiceInstance == null) {
                Context appContext = getContext().getApplicationContext();
                sServiceInstance = new ServiceManagerServer(appContext);
                ServiceManager manager = ServiceManager.getInstance(appContext);
                ServiceRegistryInitializer.initialize(manager, appContext);
            }
            return sServiceInstance;
        }

        static protected IBinder queryLocalService() {
            return sServiceInstance;
        }

        static protected Uri getUri(Context context) {
            return Uri.parse("content://" + context.getPackageName() + AUTHORITY);
        }
    }

    /**
     * Double-checked on the class lock. Only the first call's context is used, and the client
     * keeps just its application context; contexts passed later are ignored.
     */
    public static ServiceManager getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (ServiceManager.class) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new ServiceManager(context);
        }
        return sInstance;
    }
}
