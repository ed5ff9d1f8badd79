/*
 * Tests ServiceManager, a registry of binders by name, and its IServiceManager binder interface.
 * setUp installs meta-data naming Registry and sets up the Provider under the package name plus
 * AUTHORITY before getInstance. Tests then register, look up and bind services, and binds report
 * to the recording connection field. The last test runs the proxy and stub over a binder that
 * forwards raw transactions, so the parcel marshalling code runs.
 */
package com.tencent.component.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ServiceManagerTest {

    /**
     * Static so Registry, built by the manager and not by the test, can report how often it ran.
     */
    static int sRegistryRuns;

    public static class Registry implements ServiceRegistry {
        @Override
        public void onRegister(ServiceManager manager, Context context) {
            sRegistryRuns++;
            // Registers a service during onRegister, so theRegistryInTheMetaDataRunsOnce can find
            // it.
            manager.registerService("registry.service", new Binder());
        }
    }

    public static class EchoProvider implements ServiceProvider<Binder> {
        static final Binder BINDER = new Binder();

        @Override
        public Binder get(Context context) {
            return BINDER;
        }
    }

    /**
     * Points at EchoProvider, so a lookup by Echo's class name resolves through that provider.
     */
    @ProvidedBy(EchoProvider.class)
    public static class Echo {
    }

    private final List<String> calls = new ArrayList<String>();
    private final List<Thread> threads = new ArrayList<Thread>();
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(String name, IBinder service) {
            calls.add("connected " + name);
            // Records the delivering thread so tests can check which looper ran the callback.
            threads.add(Thread.currentThread());
        }

        @Override
        public void onServiceDisconnected(String name) {
            calls.add("disconnected " + name);
        }
    };

    private ServiceManager manager;

    /** Plays the system's part: the app's meta-data names the registry and the provider is installed. */
    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // The meta-data key is the package name followed by REGISTRY_META_NAME; the value is
        // Registry's class name.
        metaData.putString(context.getPackageName() + ServiceRegistry.REGISTRY_META_NAME, Registry.class.getName());
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        Robolectric.setupContentProvider(ServiceManager.Provider.class,
                context.getPackageName() + ServiceManager.Provider.AUTHORITY);
        manager = ServiceManager.getInstance(context);
    }

    @Test
    public void registeredServiceIsFoundByName() {
        Binder service = new Binder();
        manager.registerService("name.lookup", service);
        assertSame(service, manager.getService("name.lookup"));
        // An unknown name yields null rather than an exception.
        assertNull(manager.getService("name.missing"));
    }

    @Test
    public void aDuplicateNameIsRefused() {
        Binder first = new Binder();
        manager.registerService("name.duplicate", first);
        try {
            manager.registerService("name.duplicate", new Binder());
            throw new AssertionError("a duplicate name was accepted");
        } catch (RuntimeException expected) {
            // The second registration is refused with this message, and the first binder stays
            // registered.
            assertEquals("cannot register duplicated service name.duplicate", expected.getMessage());
        }
        assertSame(first, manager.getService("name.duplicate"));
    }

    @Test
    public void providerClassBuildsTheServiceForGetAndBind() {
        // Lookup by provider class returns whatever the provider's get returns, here the shared
        // BINDER.
        assertSame(EchoProvider.BINDER, manager.getService(EchoProvider.class));
        assertTrue(manager.bindService(EchoProvider.class, connection));
        assertEquals(List.of("connected " + EchoProvider.class.getName()), calls);
    }

    @Test
    public void bindWithoutLooperDeliversAtOnceAndWithLooperOnIt() throws Exception {
        manager.registerService("bind.direct", new Binder());
        // With no looper the callback runs inside bindService on the calling thread.
        assertTrue(manager.bindService("bind.direct", connection));
        assertEquals(List.of("connected bind.direct"), calls);
        // Unbound first so the same connection can be bound again with a looper.
        manager.unbindService(connection);

        manager.registerService("bind.looper", new Binder());
        Thread worker = new Thread(() -> manager.bindService("bind.looper", connection, Looper.getMainLooper()));
        worker.start();
        worker.join();
        // Still one call after the worker finished: delivery waits for the main looper.
        assertEquals(1, calls.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("connected bind.looper", calls.get(1));
        assertSame(Looper.getMainLooper().getThread(), threads.get(1));
    }

    @Test
    public void unbindStopsCallbacksAndALooperCannotChange() {
        manager.registerService("bind.unbind", new Binder());
        manager.bindService("bind.unbind", connection, Looper.getMainLooper());
        try {
            // The connection is already bound with the main looper, so binding it without one is
            // expected to throw.
            manager.bindService("bind.unbind", connection);
            throw new AssertionError("a second looper was accepted");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("registered with differing looper"));
        }
        manager.unbindService(connection);
        // Unbinding before the looper runs must drop the queued connected callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void theRegistryInTheMetaDataRunsOnce() {
        assertEquals(1, sRegistryRuns);
        assertTrue(manager.getService("registry.service") instanceof Binder);
    }

    /** A binder in another "process": no local interface, every call goes through transact. */
    private static IBinder remote(final Binder target) {
        // The wrapper never attaches an interface, so asInterface finds no local object and builds
        // a proxy that goes through transact.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return target.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void proxyAndStubTransactAcrossANonLocalBinder() throws Exception {
        ServiceManager.ServiceManagerServer server = new ServiceManager.ServiceManagerServer(RuntimeEnvironment.getApplication());
        IServiceManager proxy = IServiceManager.Stub.asInterface(remote(server));
        // The proxy is not the server itself, which shows the calls are marshalled.
        assertTrue(proxy != server);

        Binder service = new Binder();
        assertTrue(proxy.registerService("remote.service", service));
        assertSame(service, proxy.getService("remote.service"));
        assertSame(EchoProvider.BINDER, proxy.getServiceWithProvider(EchoProvider.class.getName()));
        // Echo carries @ProvidedBy(EchoProvider), so its class name resolves to BINDER. Registry
        // has no such annotation and yields null.
        assertSame(EchoProvider.BINDER, proxy.getServiceByProvider(Echo.class.getName()));
        assertNull(proxy.getServiceByProvider(Registry.class.getName()));

        final List<IBinder> delivered = new ArrayList<IBinder>();
        IServiceConnection.Stub callback = new IServiceConnection.Stub() {
            @Override
            public void connected(String name, IBinder binder) {
                calls.add("connected " + name);
                delivered.add(binder);
            }
        };
        IServiceConnection callbackProxy = IServiceConnection.Stub.asInterface(remote(callback));
        assertTrue(callbackProxy != callback);
        // Calling the callback proxy directly checks IServiceConnection marshalling on its own.
        callbackProxy.connected("remote.callback", service);
        proxy.bindService("remote.service", callback);
        proxy.bindServiceWithProvider(EchoProvider.class.getName(), callback);
        // Both binds over the proxy are expected to reach the stub callback, after the direct
        // call.
        assertEquals(List.of("connected remote.callback", "connected remote.service",
                "connected " + EchoProvider.class.getName()), calls);
        // The delivered binders must be the same objects that were registered or provided.
        assertEquals(List.of(service, service, EchoProvider.BINDER), delivered);
    }
}
