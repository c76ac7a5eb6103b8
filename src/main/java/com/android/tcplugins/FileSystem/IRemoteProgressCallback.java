/*
 * Binder interface for reporting progress and messages back to the plugin's host;
 * FileEntityWithProgress feeds its setProgress the 0 to 100 percentages it computes during
 * uploads. Stub.asInterface gives the local object for an in-process binder and a
 * RemoteProgressCallbackProxy otherwise. onTransact checks the token, reads the arguments and
 * calls the matching method. Unlike the dialog callback, none of the three method cases writes
 * anything to the reply, so the caller receives neither a status nor a result.
 */
package com.android.tcplugins.FileSystem;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteProgressCallback extends IInterface
{
    /**
     * Sets current progress to a numeric value
     *
     * @param nProgress Numeric progress counter to display
     */
    public abstract void setProgress(int nProgress) throws RemoteException;

    /**
     * Pairs a numeric progress value with a line of text.
     */
    public abstract void setProgressMessage(int nProgress, java.lang.String msgText) throws RemoteException;

    public abstract void showMessage(java.lang.String msgTitle, java.lang.String msgText)
            throws RemoteException;


    public static abstract class Stub extends Binder implements IRemoteProgressCallback
    {
        private static final String DESCRIPTOR = "com.android.tcplugins.FileSystem.IRemoteProgressCallback";
        /**
         * The codes are not in declaration order: showMessage is 2 and setProgressMessage is 3, so
         * a sender must use these exact numbers.
         */
        static final int TRANSACTION_setProgress = 1;
        static final int TRANSACTION_setProgressMessage = 3;
        static final int TRANSACTION_showMessage = 2;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteProgressCallback asInterface(IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteProgressCallback)))
            {
                return ((IRemoteProgressCallback) iin);
            }
            return new RemoteProgressCallbackProxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case TRANSACTION_setProgress:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.setProgress(_arg0);
                    return true;
                }
                case TRANSACTION_showMessage:
                {
                    // The title is read before the text, matching the parameter order of
                    // showMessage.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.showMessage(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_setProgressMessage:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The number comes before the text, so the sender must write the int first.
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.setProgressMessage(_arg0, _arg1);
                    return true;
                }
                // Answers the interface-name query without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
