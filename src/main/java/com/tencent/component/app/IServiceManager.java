package com.tencent.component.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for looking up, binding and registering services by name. Transaction codes 1
 * to 7 follow the order of the Stub constants, and both sides must agree on them.
 */
public abstract interface IServiceManager extends IInterface
{
    public abstract IBinder getService(String name)throws RemoteException;
    public abstract IBinder getServiceByProvider(String name)
            throws RemoteException;
    public abstract IBinder getServiceWithProvider(String name)
      throws RemoteException;
    public abstract void bindService(String name, IServiceConnection conn)
      throws RemoteException;
    public abstract void bindServiceByProvider(String pkgName, IServiceConnection conn)
      throws RemoteException;
    public abstract void bindServiceWithProvider(String pkgName, IServiceConnection conn)
      throws RemoteException;
    public abstract boolean registerService(String targetPluginId, IBinder service)
      throws RemoteException;
    public static abstract class Stub extends Binder
    implements IServiceManager
{
    private static final String DESCRIPTOR = "com.tencent.component.app.IServiceManager";
    /**
     * Renumbering any of these breaks callers built against the old numbering.
     */
    static final int TRANSACTION_getService = 1, TRANSACTION_getServiceByProvider = 2,
        TRANSACTION_getServiceWithProvider = 3,
        TRANSACTION_bindService = 4,
        TRANSACTION_bindServiceByProvider = 5,
        TRANSACTION_bindServiceWithProvider = 6,
        TRANSACTION_registerService = 7;

    public Stub()
    {
        attachInterface(this, "com.tencent.component.app.IServiceManager");
    }

    /**
     * Same-process binders are returned unwrapped. Remote ones get a Proxy. A null binder gives
     * null.
     */
    public static IServiceManager asInterface(IBinder obj)
    {
        IServiceManager manager;
        if (obj == null)
        {
            manager = null;
            return manager;
        }
        IInterface iface = obj.queryLocalInterface("com.tencent.component.app.IServiceManager");
        if ((iface != null) && ((iface instanceof IServiceManager)))
            manager = (IServiceManager)iface;
        else
            manager = new Proxy(obj);
        return manager;
    }

    public IBinder asBinder()
    {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)throws RemoteException
    {
        boolean bool = true;
        // Stays null when the client passes no connection binder, so the bind methods can receive
        // null.
        Object connection = null;
        switch (code)
        {
        default:
            bool = super.onTransact(code, data, reply, flags);
            break;
        // Binder's standard interface-descriptor query.
        case 1598968902:
            reply.writeString("com.tencent.component.app.IServiceManager");
            break;
        case 1:
            data.enforceInterface("com.tencent.component.app.IServiceManager");
            String serviceName = data.readString();
            IBinder serviceBinder = getService(serviceName);
            // The exception header must come before the result, because the Proxy calls
            // readException before reading the binder.
            reply.writeNoException();
            reply.writeStrongBinder(serviceBinder);
            break;
        case 2:
            data.enforceInterface("com.tencent.component.app.IServiceManager");
            String byProviderName = data.readString();
            IBinder byProviderBinder = getServiceByProvider(byProviderName);
            reply.writeNoException();
            reply.writeStrongBinder(byProviderBinder);
            break;
        case 3:
            data.enforceInterface("com.tencent.component.app.IServiceManager");
            String withProviderName = data.readString();
            IBinder withProviderBinder = getServiceWithProvider(withProviderName);
            reply.writeNoException();
            reply.writeStrongBinder(withProviderBinder);
            break;
        case 4:
            data.enforceInterface("com.tencent.component.app.IServiceManager");
            String bindName = data.readString();
            IBinder bindConnBinder = data.readStrongBinder();
            if (bindConnBinder != null)
                connection = IServiceConnection.Stub.asInterface(bindConnBinder);
            // No reply is written for cases 4 to 6, matching the one-way calls in the Proxy.
            bindService(bindName, (IServiceConnection)connection);
            break;
        case 5:
            data.enforceInterface("com.tencent.component.app.IServiceManager");
            String bindByProviderName = data.readString();
            IBinder bindByProviderConnBinder = data.readStrongBinder();
            if (bindByProviderConnBinder != null)
                connection = IServiceConnection.Stub.asInterface(bindByProviderConnBinder);
            bindServiceByProvider(bindByProviderName, (IServiceConnection)connection);
            break;
        case 6:
            data.enforceInterface("com.tencent.component.app.IServiceManager");
            String bindWithProviderName = data.readString();
            IBinder bindWithProviderConnBinder = data.readStrongBinder();
            if (bindWithProviderConnBinder != null)
                connection = IServiceConnection.Stub.asInterface(bindWithProviderConnBinder);
            bindServiceWithProvider(bindWithProviderName, (IServiceConnection)connection);
            break;
        case 7:
            data.enforceInterface("com.tencent.component.app.IServiceManager");
            String registerName = data.readString();
            IBinder registerBinder = data.readStrongBinder();
            boolean registered = registerService(registerName, registerBinder);
            reply.writeNoException();
            // Booleans cross the parcel as an int: 1 for true, 0 for false.
            int resultFlag;
            if (registered)
                resultFlag = 1;
            else
                resultFlag = 0;
            reply.writeInt(resultFlag);
        }
        return bool;
    }

    private static class Proxy
    implements IServiceManager
{
    private IBinder mRemote;

    Proxy(IBinder remote)
    {
        this.mRemote = remote;
    }

    public IBinder asBinder()
    {
        return this.mRemote;
    }

    public String getInterfaceDescriptor()
    {
        return "com.tencent.component.app.IServiceManager";
    }

    /**
     * Blocks until the remote side replies. A null binder in the reply comes back as null.
     */
    public IBinder getService(String name)throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IBinder realBinder;
        try
        {
            _data.writeInterfaceToken("com.tencent.component.app.IServiceManager");
            _data.writeString(name);
            this.mRemote.transact(1, _data, _reply, 0);
            // Rethrows any exception the remote side wrote, before the result is read.
            _reply.readException();
            realBinder = _reply.readStrongBinder();
        }
        finally
        {
            // Both parcels are recycled even when the transaction throws.
            _reply.recycle();
            _data.recycle();
        }
        return realBinder;
    }

    public IBinder getServiceByProvider(String name)
            throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IBinder _result;
        try
        {
            _data.writeInterfaceToken("com.tencent.component.app.IServiceManager");
            _data.writeString(name);
            this.mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readStrongBinder();
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    public IBinder getServiceWithProvider(String name)
      throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IBinder _result;
        try
        {
            _data.writeInterfaceToken("com.tencent.component.app.IServiceManager");
            _data.writeString(name);
            this.mRemote.transact(3, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readStrongBinder();
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    /**
     * One-way call with no reply parcel. Completion is reported later through conn, if conn is not
     * null.
     */
    public void bindService(String name, IServiceConnection conn)
      throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken("com.tencent.component.app.IServiceManager");
            _data.writeString(name);
            IBinder connBinder = null;
            // A null connection is sent as a null binder. The receiving side then passes null on.
            if (conn != null)
                connBinder = conn.asBinder();
            _data.writeStrongBinder(connBinder);
            this.mRemote.transact(4, _data, null, 1);
        }
        finally
        {
            _data.recycle();
        }
    }

    public void bindServiceByProvider(String pkgName, IServiceConnection conn)
      throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken("com.tencent.component.app.IServiceManager");
            _data.writeString(pkgName);
            IBinder connBinder = null;
            if (conn != null)
                connBinder = conn.asBinder();
            _data.writeStrongBinder(connBinder);
            this.mRemote.transact(5, _data, null, 1);
        }
        finally
        {
            _data.recycle();
        }
    }

    public void bindServiceWithProvider(String pkgName, IServiceConnection conn)
      throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken("com.tencent.component.app.IServiceManager");
            _data.writeString(pkgName);
            IBinder connBinder = null;
            if (conn != null)
                connBinder = conn.asBinder();
            _data.writeStrongBinder(connBinder);
            this.mRemote.transact(6, _data, null, 1);
        }
        finally
        {
            _data.recycle();
        }
    }

    /**
     * Any nonzero int in the reply counts as true.
     */
    public boolean registerService(String pkgName, IBinder service)
      throws RemoteException
    {
        boolean bool = false;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken("com.tencent.component.app.IServiceManager");
            _data.writeString(pkgName);
            _data.writeStrongBinder(service);
            this.mRemote.transact(7, _data, _reply, 0);
            _reply.readException();
            int _result = _reply.readInt();
            if (_result != 0)
                bool = true;
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
        return bool;
    }
}
}
}
