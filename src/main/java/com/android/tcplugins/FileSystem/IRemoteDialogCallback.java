/*
 * Binder interface through which the plugin asks its host to show a dialog and gets a string
 * answer back. The nested Stub is the receiving side. asInterface returns the local implementation
 * for a binder from this process and a RemoteDialogCallbackProxy otherwise. onTransact reads the
 * dialog type, title and message in that order, calls showDialog, and writes a status and then the
 * answer.
 */
package com.android.tcplugins.FileSystem;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteDialogCallback extends IInterface
{
    public abstract java.lang.String showDialog(int type, java.lang.String title, java.lang.String message) throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteDialogCallback
    {
        /**
         * Token that enforceInterface checks; the sending side must write the same string.
         */
        private static final String DESCRIPTOR = "com.android.tcplugins.FileSystem.IRemoteDialogCallback";
        static final int TRANSACTION_showDialog = 1;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteDialogCallback asInterface(IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteDialogCallback)))
            {
                return ((IRemoteDialogCallback) iin);
            }
            // A binder from another process gets a proxy that parcels each call.
            return new RemoteDialogCallbackProxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case TRANSACTION_showDialog:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    // The reads above follow the sender's write order: the int type, then the
                    // title, then the message.
                    java.lang.String _result = this.showDialog(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // The answer may be null; writeString carries a null string as such.
                    reply.writeString(_result);
                    return true;
                // Answers the interface-name query without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
