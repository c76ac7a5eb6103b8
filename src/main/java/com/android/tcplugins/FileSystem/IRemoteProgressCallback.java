package com.android.tcplugins.FileSystem;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The stub writes nothing to the reply for any of these methods.
 */
public interface IRemoteProgressCallback extends IInterface
{
    /**
     * Sets current progress to a numeric value
     *
     * @param nProgress Numeric progress counter to display
     */
    public abstract void setProgress(int nProgress) throws RemoteException;

    public abstract void setProgressMessage(int nProgress, java.lang.String msgText) throws RemoteException;

    public abstract void showMessage(java.lang.String msgTitle, java.lang.String msgText)
            throws RemoteException;

}
