package com.android.tcplugins.FileSystem;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface for the plugin. IPluginFunctions$Stub dispatches incoming calls; asInterface
 * hands remote callers a PluginFunctionsProxy.
 */
public interface IPluginFunctions extends IInterface
{
    int getVersion() throws RemoteException;

    List listFiles(String path) throws RemoteException;

    boolean isDirectory(String uri) throws RemoteException;

    boolean isWritable(String uri) throws RemoteException;

    boolean isArchive(String uri) throws RemoteException;

    /**
     * The arguments array is written back to the caller after the call, so changes made by the
     * implementation reach it.
     */
    int execute(String path, String[] arguments, int flags, long error, long output) throws RemoteException;

    int renameFile(String oldPath, String newPath, int flags) throws RemoteException;

    int transferFile(String from, String to, boolean move, boolean overWrite, long startPos, long size)
            throws RemoteException;

    /**
     * The files array is sent back in the reply after the call.
     */
    int deleteFiles(String[] files, String path) throws RemoteException;

    Bitmap getThumbnail(String path) throws RemoteException;

    String getDisplayName(String path) throws RemoteException;

    void setOption(String name, boolean value) throws RemoteException;

    void setCallbacks(IRemoteProgressCallback progressCallback, IRemoteDialogCallback dialogCallback)
            throws RemoteException;

    String getParentPath(String path) throws RemoteException;

    void setAttributes(String path, int attr, int value) throws RemoteException;
}
