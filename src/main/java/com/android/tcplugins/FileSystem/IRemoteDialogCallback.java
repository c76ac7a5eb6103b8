package com.android.tcplugins.FileSystem;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteDialogCallback extends IInterface
{
    /**
     * The returned string travels back to the caller in the reply parcel.
     */
    public abstract java.lang.String showDialog(int type, java.lang.String title, java.lang.String message) throws RemoteException;
}
