/*
 * Binder interface carrying one callback, which hands a named service binder to a connection
 * object that may live in another process. The receiving side extends Stub, which decodes incoming
 * transactions into calls to connected. asInterface gives callers either the local object or a
 * Proxy, and the Proxy writes the same fields in the same order and sends them one-way.
 */
package com.tencent.component.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceConnection extends IInterface
{
	public void connected(String name, IBinder service)
      throws RemoteException;
    public static abstract class Stub extends Binder
    implements IServiceConnection
{
    /**
     * The Proxy writes this as its interface token and Stub checks it with enforceInterface, so
     * both sides must use the same string.
     */
    private static final String DESCRIPTOR = "com.tencent.component.app.IServiceConnection";
    static final int TRANSACTION_connected = 1;

    public Stub()
    {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns the object itself when the binder lives in this process, which avoids parceling; any
     * other binder is wrapped in a Proxy.
     */
    public static IServiceConnection asInterface(IBinder obj)
    {
        IServiceConnection connection;
        if (obj == null)
        {
            return null;
        }
        IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
        if ((iface != null) && ((iface instanceof IServiceConnection)))
            connection = (IServiceConnection)iface;
        else
            connection = new Proxy(obj);
        return connection;
    }

    public IBinder asBinder()
    {
        return this;
    }

    /**
     * Unknown codes fall through to Binder, and INTERFACE_TRANSACTION is answered with the
     * descriptor.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)throws RemoteException
    {
        boolean handled = true;
        switch (code)
        {
        default:
            handled = super.onTransact(code, data, reply, flags);
            break;
        case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            break;
        case TRANSACTION_connected:
            data.enforceInterface(DESCRIPTOR);
            // The read order must match the Proxy's write order: name string first, then binder.
            String name = data.readString();
            IBinder service = data.readStrongBinder();
            connected(name, service);
        }
        return handled;
    }

    private static class Proxy
    implements IServiceConnection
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

    public void connected(String name, IBinder service)
    throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(name);
            _data.writeStrongBinder(service);
            // One-way: the call returns without waiting, and remote failures are not reported
            // back.
            this.mRemote.transact(TRANSACTION_connected, _data, null, FLAG_ONEWAY);
        }
        finally
        {
            _data.recycle();
        }
    }
}
}
}
