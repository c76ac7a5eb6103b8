package com.android.tcplugins.FileSystem;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface for the plugin. Stub dispatches incoming calls; asInterface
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
    int execute(String path, String[] arguments, int flags, long remoteSize, long fileTime) throws RemoteException;

    int renameFile(String oldPath, String newPath, int flags) throws RemoteException;

    int transferFile(String from, String to, boolean move, boolean overWrite, long startPos, long size)
            throws RemoteException;

    /**
     * The files array is sent back in the reply after the call.
     */
    int deleteFiles(String[] itemNames, String verb) throws RemoteException;

    Bitmap getThumbnail(String path) throws RemoteException;

    String getDisplayName(String path) throws RemoteException;

    void setOption(String name, boolean value) throws RemoteException;

    void setCallbacks(IRemoteProgressCallback progressCallback, IRemoteDialogCallback dialogCallback)
            throws RemoteException;

    String getParentPath(String path) throws RemoteException;

    void setAttributes(String locale, int attr0, int attr1) throws RemoteException;

    /**
     * Receiving side of IPluginFunctions. Transaction numbers and the order of reads and writes per
     * case form the wire format shared with the calling side.
     */
    public static abstract class Stub extends Binder implements IPluginFunctions {
        /**
         * Checked by enforceInterface on every call; callers that send a different token are rejected.
         */
        private static final String DESCRIPTOR = "com.android.tcplugins.FileSystem.IPluginFunctions";
        /**
         * onTransact switches on literal numbers, not on these fields, so both must be kept in step by
         * hand.
         */
        private static int TRANSACTION_deleteFiles = 9;
        private static int TRANSACTION_execute = 6;
        private static int TRANSACTION_getDisplayName = 11;
        private static int TRANSACTION_getParentPath = 14;
        private static int TRANSACTION_getThumbnail = 10;
        private static int TRANSACTION_getVersion = 1;
        private static int TRANSACTION_isArchive = 5;
        private static int TRANSACTION_isDirectory = 3;
        private static int TRANSACTION_isWritable = 4;
        private static int TRANSACTION_listFiles = 2;
        private static int TRANSACTION_renameFile = 7;
        private static int TRANSACTION_setAttributes = 15;
        private static int TRANSACTION_setCallbacks = 13;
        private static int TRANSACTION_setOption = 12;
        private static int TRANSACTION_transferFile = 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same-process callers get the local object itself, other callers get a proxy, and a null
         * binder gives null.
         */
        public static IPluginFunctions asInterface(IBinder binder) {
            if (binder != null) {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                return (localInterface == null || !(localInterface instanceof IPluginFunctions)) ? new PluginFunctionsProxy(binder) : (IPluginFunctions) localInterface;
            } else {
                return null;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String string;
            boolean secondBoolean;
            String path;
            boolean firstBoolean;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    List listFiles = listFiles(data.readString());
                    reply.writeNoException();
                    reply.writeTypedList(listFiles);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isDirectory = isDirectory(data.readString());
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0.
                    reply.writeInt(isDirectory ? 1 : 0);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    firstBoolean = isWritable(data.readString());
                    reply.writeNoException();
                    reply.writeInt(firstBoolean ? 1 : 0);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    firstBoolean = isArchive(data.readString());
                    reply.writeNoException();
                    reply.writeInt(firstBoolean ? 1 : 0);
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    path = data.readString();
                    String[] arguments = data.createStringArray();
                    // Java evaluates arguments left to right, so the parcel is read in parameter
                    // order: flags, then error, then output.
                    code = execute(path, arguments, data.readInt(), data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(code);
                    // The result goes first, then the possibly changed arguments array.
                    reply.writeStringArray(arguments);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    code = renameFile(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(code);
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    path = data.readString();
                    string = data.readString();
                    // Read order is from, to, move, overWrite, startPos, size; reordering these lines
                    // changes the protocol.
                    firstBoolean = data.readInt() != 0;
                    secondBoolean = data.readInt() != 0;
                    code = transferFile(path, string, firstBoolean, secondBoolean, data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(code);
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    String[] files = data.createStringArray();
                    code = deleteFiles(files, data.readString());
                    reply.writeNoException();
                    reply.writeInt(code);
                    reply.writeStringArray(files);
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap thumbnail = getThumbnail(data.readString());
                    reply.writeNoException();
                    if (thumbnail != null) {
                        // A 1 or 0 presence flag comes before the bitmap, so a null thumbnail costs
                        // only the flag. Flag value 1 is PARCELABLE_WRITE_RETURN_VALUE.
                        reply.writeInt(1);
                        thumbnail.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 11:
                    data.enforceInterface(DESCRIPTOR);
                    string = getDisplayName(data.readString());
                    reply.writeNoException();
                    reply.writeString(string);
                    return true;
                case 12:
                    data.enforceInterface(DESCRIPTOR);
                    path = data.readString();
                    secondBoolean = data.readInt() != 0;
                    setOption(path, secondBoolean);
                    reply.writeNoException();
                    return true;
                case 13:
                    IRemoteProgressCallback iRemoteProgressCallback;
                    IRemoteDialogCallback iRemoteDialogCallback = null;
                    data.enforceInterface(DESCRIPTOR);
                    // For each callback, a null binder becomes null, a local object is used directly,
                    // and anything else is wrapped in a proxy.
                    IBinder binder = data.readStrongBinder();
                    if (binder == null) {
                        iRemoteProgressCallback = null;
                    } else {
                        IInterface localInterface = binder.queryLocalInterface("com.android.tcplugins.FileSystem.IRemoteProgressCallback");
                        if (localInterface == null || !(localInterface instanceof IRemoteProgressCallback)) {
                            iRemoteProgressCallback = new RemoteProgressCallbackProxy(binder);
                        } else {
                            iRemoteProgressCallback = (IRemoteProgressCallback) localInterface;
                        }
                    }
                    binder = data.readStrongBinder();
                    if (binder != null) {
                        IInterface localInterface = binder.queryLocalInterface("com.android.tcplugins.FileSystem.IRemoteDialogCallback");
                        if (localInterface == null || !(localInterface instanceof IRemoteDialogCallback)) {
                            iRemoteDialogCallback = new RemoteDialogCallbackProxy(binder);
                        } else {
                            iRemoteDialogCallback = (IRemoteDialogCallback) localInterface;
                        }
                    }
                    setCallbacks(iRemoteProgressCallback, iRemoteDialogCallback);

                    reply.writeNoException();
                    return true;
                case 14:
                    data.enforceInterface(DESCRIPTOR);
                    string = getParentPath(data.readString());
                    reply.writeNoException();
                    reply.writeString(string);
                    return true;
                case 15:
                    data.enforceInterface(DESCRIPTOR);
                    setAttributes(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                // Answered without enforceInterface, by writing back the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
