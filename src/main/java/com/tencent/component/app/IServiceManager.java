/*
 * Binder interface for a named service registry. It can look up a service binder by name in three
 * variants, request one through an IServiceConnection callback in three variants, and register a
 * binder under a name. On the caller side, Proxy writes the interface token and arguments. On the
 * implementing side, Stub checks the token, reads the arguments in the same order and calls the
 * matching abstract method. Lookups and registration are synchronous and return their results in a
 * reply parcel, while bind calls are one-way and return nothing to the caller.
 */
package com.tencent.component.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceManager extends IInterface
{
    public IBinder getService(String name)throws RemoteException;
    public IBinder getServiceByProvider(String name)
            throws RemoteException;
    public IBinder getServiceWithProvider(String name)
      throws RemoteException;
    public void bindService(String name, IServiceConnection conn)
      throws RemoteException;
    public void bindServiceByProvider(String name, IServiceConnection conn)
      throws RemoteException;
    public void bindServiceWithProvider(String name, IServiceConnection conn)
      throws RemoteException;
    public boolean registerService(String name, IBinder service)
      throws RemoteException;
    public static abstract class Stub extends Binder
    implements IServiceManager
{
    private static final String DESCRIPTOR = "com.tencent.component.app.IServiceManager";
    /**
     * Stub and Proxy dispatch on these same constants, so a peer built with different values would
     * invoke the wrong method.
     */
    static final int TRANSACTION_getService = 1, TRANSACTION_getServiceByProvider = 2,
        TRANSACTION_getServiceWithProvider = 3,
        TRANSACTION_bindService = 4,
        TRANSACTION_bindServiceByProvider = 5,
        TRANSACTION_bindServiceWithProvider = 6,
        TRANSACTION_registerService = 7;

    public Stub()
    {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null, a binder from this process yields the local implementation
     * directly, and any other binder is wrapped in a Proxy.
     */
    public static IServiceManager asInterface(IBinder obj)
    {
        IServiceManager manager;
        if (obj == null)
        {
            return null;
        }
        IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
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

    /**
     * Synchronous cases write writeNoException before the result, so the Proxy can call
     * readException and then read the value in that same order.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)throws RemoteException
    {
        boolean handled = true;
        // Stays null when the caller sent a null binder, so a bind method can receive a null
        // connection.
        IServiceConnection connection = null;
        switch (code)
        {
        default:
            handled = super.onTransact(code, data, reply, flags);
            break;
        case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            break;
        case TRANSACTION_getService:
            data.enforceInterface(DESCRIPTOR);
            String serviceName = data.readString();
            IBinder serviceBinder = getService(serviceName);
            reply.writeNoException();
            reply.writeStrongBinder(serviceBinder);
            break;
        case TRANSACTION_getServiceByProvider:
            data.enforceInterface(DESCRIPTOR);
            String byProviderName = data.readString();
            IBinder byProviderBinder = getServiceByProvider(byProviderName);
            reply.writeNoException();
            reply.writeStrongBinder(byProviderBinder);
            break;
        case TRANSACTION_getServiceWithProvider:
            data.enforceInterface(DESCRIPTOR);
            String withProviderName = data.readString();
            IBinder withProviderBinder = getServiceWithProvider(withProviderName);
            reply.writeNoException();
            reply.writeStrongBinder(withProviderBinder);
            break;
        case TRANSACTION_bindService:
            data.enforceInterface(DESCRIPTOR);
            String bindName = data.readString();
            IBinder bindConnBinder = data.readStrongBinder();
            // asInterface turns the binder into either a local connection or a Proxy that calls
            // back across processes.
            if (bindConnBinder != null)
                connection = IServiceConnection.Stub.asInterface(bindConnBinder);
            // No reply is written for the bind calls, matching the one-way calls in the Proxy.
            bindService(bindName, connection);
            break;
        case TRANSACTION_bindServiceByProvider:
            data.enforceInterface(DESCRIPTOR);
            String bindByProviderName = data.readString();
            IBinder bindByProviderConnBinder = data.readStrongBinder();
            if (bindByProviderConnBinder != null)
                connection = IServiceConnection.Stub.asInterface(bindByProviderConnBinder);
            bindServiceByProvider(bindByProviderName, connection);
            break;
        case TRANSACTION_bindServiceWithProvider:
            data.enforceInterface(DESCRIPTOR);
            String bindWithProviderName = data.readString();
            IBinder bindWithProviderConnBinder = data.readStrongBinder();
            if (bindWithProviderConnBinder != null)
                connection = IServiceConnection.Stub.asInterface(bindWithProviderConnBinder);
            bindServiceWithProvider(bindWithProviderName, connection);
            break;
        case TRANSACTION_registerService:
            // The token is checked first, then the name and binder are read in the order the Proxy
            // wrote them.
            data.enforceInterface(DESCRIPTOR);
            String registerName = data.readString();
            IBinder registerBinder = data.readStrongBinder();
            boolean registered = registerService(registerName, registerBinder);
            reply.writeNoException();
            // The boolean crosses as an int, 1 or 0, because the Proxy reads it back with readInt.
            reply.writeInt(registered ? 1 : 0);
        }
        return handled;
    }

    /**
     * Caller-side implementation. Each method obtains its parcels and recycles them in finally, so
     * a RemoteException from transact or readException does not leave them unrecycled.
     */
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
        return DESCRIPTOR;
    }

    public IBinder getService(String name)throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IBinder realBinder;
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(name);
            // Flag 0 makes the call wait until the remote side has filled the reply.
            this.mRemote.transact(TRANSACTION_getService, _data, _reply, 0);
            // Rethrows an exception recorded by the remote side before the binder is read.
            _reply.readException();
            realBinder = _reply.readStrongBinder();
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
        return realBinder;
    }

    /**
     * Same wire layout as getService under its own transaction code; only the implementation tells
     * the variants apart.
     */
    public IBinder getServiceByProvider(String name)
            throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IBinder _result;
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(name);
            this.mRemote.transact(TRANSACTION_getServiceByProvider, _data, _reply, 0);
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
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(name);
            this.mRemote.transact(TRANSACTION_getServiceWithProvider, _data, _reply, 0);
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
     * A null conn is sent as a null binder. With FLAG_ONEWAY and no reply parcel, the call returns
     * right away, and the caller learns nothing about whether binding succeeded.
     */
    public void bindService(String name, IServiceConnection conn)
      throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(name);
            IBinder connBinder = null;
            if (conn != null)
                connBinder = conn.asBinder();
            _data.writeStrongBinder(connBinder);
            this.mRemote.transact(TRANSACTION_bindService, _data, null, FLAG_ONEWAY);
        }
        finally
        {
            _data.recycle();
        }
    }

    /**
     * Identical to bindService except for the transaction code.
     */
    public void bindServiceByProvider(String name, IServiceConnection conn)
      throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(name);
            IBinder connBinder = null;
            if (conn != null)
                connBinder = conn.asBinder();
            _data.writeStrongBinder(connBinder);
            this.mRemote.transact(TRANSACTION_bindServiceByProvider, _data, null, FLAG_ONEWAY);
        }
        finally
        {
            _data.recycle();
        }
    }

    public void bindServiceWithProvider(String name, IServiceConnection conn)
      throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(name);
            IBinder connBinder = null;
            if (conn != null)
                connBinder = conn.asBinder();
            _data.writeStrongBinder(connBinder);
            this.mRemote.transact(TRANSACTION_bindServiceWithProvider, _data, null, FLAG_ONEWAY);
        }
        finally
        {
            _data.recycle();
        }
    }

    /**
     * Any nonzero int in the reply counts as registered, so 1 maps to true and 0 to false.
     */
    public boolean registerService(String name, IBinder service)
      throws RemoteException
    {
        boolean registered = false;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(name);
            _data.writeStrongBinder(service);
            this.mRemote.transact(TRANSACTION_registerService, _data, _reply, 0);
            _reply.readException();
            int _result = _reply.readInt();
            if (_result != 0)
                registered = true;
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
        return registered;
    }
}
}
}
