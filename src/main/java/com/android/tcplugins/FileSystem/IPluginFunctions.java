/*
 * Declares the remote operations of a file-system plugin, covering listing and inspecting paths,
 * running commands, renaming, transferring and deleting files, thumbnails and settings. It also
 * holds the server-side dispatcher for these calls. Each call arrives in Stub.onTransact as a
 * transaction code and a Parcel. onTransact checks the interface token, reads the arguments in the
 * order the sender wrote them, calls the matching abstract method of the implementing subclass,
 * and writes a no-exception status followed by the result. Every read and write must keep the
 * proxy's order and types, or values land in the wrong parameters.
 */
package com.android.tcplugins.FileSystem;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface for the plugin. Stub dispatches incoming calls; asInterface
 * hands remote callers a PluginFunctionsProxy.
 */
public interface IPluginFunctions extends IInterface
{
    int getVersion() throws RemoteException;

    /**
     * Returns a raw List; onTransact sends it with writeTypedList, so its elements must be
     * Parcelable.
     */
    List listFiles(String path) throws RemoteException;

    boolean isDirectory(String uri) throws RemoteException;

    boolean isWritable(String uri) throws RemoteException;

    boolean isArchive(String uri) throws RemoteException;

    /**
     * The arguments array is written back to the reply after the call, so entries the
     * implementation changes reach the caller.
     */
    int execute(String path, String[] arguments, int flags, long remoteSize, long fileTime) throws RemoteException;

    int renameFile(String oldPath, String newPath, int flags) throws RemoteException;

    int transferFile(String from, String to, boolean move, boolean overWrite, long startPos, long size)
            throws RemoteException;

    /**
     * As with execute, the itemNames array is sent back after the result code.
     */
    int deleteFiles(String[] itemNames, String verb) throws RemoteException;

    Bitmap getThumbnail(String path) throws RemoteException;

    String getDisplayName(String path) throws RemoteException;

    void setOption(String name, boolean value) throws RemoteException;

    /**
     * Either callback may arrive as null, since asInterface maps a null binder to null.
     */
    void setCallbacks(IRemoteProgressCallback progressCallback, IRemoteDialogCallback dialogCallback)
            throws RemoteException;

    String getParentPath(String path) throws RemoteException;

    void setAttributes(String locale, int attr0, int attr1) throws RemoteException;

    public static abstract class Stub extends Binder implements IPluginFunctions {
        /**
         * Interface token: enforceInterface rejects a Parcel whose sender wrote a different token,
         * and INTERFACE_TRANSACTION answers with it.
         */
        private static final String DESCRIPTOR = "com.android.tcplugins.FileSystem.IPluginFunctions";
        /**
         * Transaction numbers of the methods; PluginFunctionsProxy sends the same ones.
         */
        static final int TRANSACTION_deleteFiles = 9;
        static final int TRANSACTION_execute = 6;
        static final int TRANSACTION_getDisplayName = 11;
        static final int TRANSACTION_getParentPath = 14;
        static final int TRANSACTION_getThumbnail = 10;
        static final int TRANSACTION_getVersion = 1;
        static final int TRANSACTION_isArchive = 5;
        static final int TRANSACTION_isDirectory = 3;
        static final int TRANSACTION_isWritable = 4;
        static final int TRANSACTION_listFiles = 2;
        static final int TRANSACTION_renameFile = 7;
        static final int TRANSACTION_setAttributes = 15;
        static final int TRANSACTION_setCallbacks = 13;
        static final int TRANSACTION_setOption = 12;
        static final int TRANSACTION_transferFile = 8;

        /**
         * Registering this object under the token lets queryLocalInterface find it for callers in
         * the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process yields the implementing object itself, so calls run directly
         * without parceling. A remote binder is wrapped in a PluginFunctionsProxy, and null gives
         * null.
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

        /**
         * Returning true marks the code as handled. Each handled method case writes the
         * no-exception status before any result, so the proxy can read the status first.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String string;
            boolean secondBoolean;
            String path;
            boolean firstBoolean;
            switch (code) {
                case TRANSACTION_getVersion:
                    data.enforceInterface(DESCRIPTOR);
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                case TRANSACTION_listFiles:
                    data.enforceInterface(DESCRIPTOR);
                    List listFiles = listFiles(data.readString());
                    reply.writeNoException();
                    reply.writeTypedList(listFiles);
                    return true;
                case TRANSACTION_isDirectory:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isDirectory = isDirectory(data.readString());
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0.
                    reply.writeInt(isDirectory ? 1 : 0);
                    return true;
                case TRANSACTION_isWritable:
                    data.enforceInterface(DESCRIPTOR);
                    firstBoolean = isWritable(data.readString());
                    reply.writeNoException();
                    reply.writeInt(firstBoolean ? 1 : 0);
                    return true;
                case TRANSACTION_isArchive:
                    data.enforceInterface(DESCRIPTOR);
                    firstBoolean = isArchive(data.readString());
                    reply.writeNoException();
                    reply.writeInt(firstBoolean ? 1 : 0);
                    return true;
                case TRANSACTION_execute:
                    data.enforceInterface(DESCRIPTOR);
                    path = data.readString();
                    String[] arguments = data.createStringArray();
                    // Java evaluates arguments left to right, so flags, remoteSize and fileTime
                    // are read in that order, matching the parameter order.
                    code = execute(path, arguments, data.readInt(), data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(code);
                    // The array follows the result code, so the reader must take the int before
                    // the array.
                    reply.writeStringArray(arguments);
                    return true;
                case TRANSACTION_renameFile:
                    data.enforceInterface(DESCRIPTOR);
                    code = renameFile(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(code);
                    return true;
                case TRANSACTION_transferFile:
                    data.enforceInterface(DESCRIPTOR);
                    path = data.readString();
                    string = data.readString();
                    // A nonzero int reads as true: move comes first, then overWrite.
                    firstBoolean = data.readInt() != 0;
                    secondBoolean = data.readInt() != 0;
                    // startPos is read before size, again by left-to-right evaluation.
                    code = transferFile(path, string, firstBoolean, secondBoolean, data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(code);
                    return true;
                case TRANSACTION_deleteFiles:
                    data.enforceInterface(DESCRIPTOR);
                    String[] files = data.createStringArray();
                    code = deleteFiles(files, data.readString());
                    reply.writeNoException();
                    reply.writeInt(code);
                    reply.writeStringArray(files);
                    return true;
                case TRANSACTION_getThumbnail:
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap thumbnail = getThumbnail(data.readString());
                    reply.writeNoException();
                    if (thumbnail != null) {
                        // A 1 or 0 presence flag comes before the bitmap, so a null thumbnail costs
                        // only the flag.
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the bitmap it is being written as a
                        // return value.
                        thumbnail.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getDisplayName:
                    data.enforceInterface(DESCRIPTOR);
                    string = getDisplayName(data.readString());
                    reply.writeNoException();
                    reply.writeString(string);
                    return true;
                case TRANSACTION_setOption:
                    data.enforceInterface(DESCRIPTOR);
                    path = data.readString();
                    secondBoolean = data.readInt() != 0;
                    setOption(path, secondBoolean);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setCallbacks:
                    data.enforceInterface(DESCRIPTOR);
                    // Each callback arrives as a binder and is wrapped by its own
                    // Stub.asInterface. The dialog callback's binder is read second, so the sender
                    // must write it second.
                    IRemoteProgressCallback iRemoteProgressCallback = IRemoteProgressCallback.Stub.asInterface(data.readStrongBinder());
                    IRemoteDialogCallback iRemoteDialogCallback = IRemoteDialogCallback.Stub.asInterface(data.readStrongBinder());
                    setCallbacks(iRemoteProgressCallback, iRemoteDialogCallback);

                    reply.writeNoException();
                    return true;
                case TRANSACTION_getParentPath:
                    data.enforceInterface(DESCRIPTOR);
                    string = getParentPath(data.readString());
                    reply.writeNoException();
                    reply.writeString(string);
                    return true;
                case TRANSACTION_setAttributes:
                    data.enforceInterface(DESCRIPTOR);
                    setAttributes(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                // Binder sends this code to ask for the interface name; it carries no token, so
                // enforceInterface is not called.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder, which handles its own system
                    // transactions and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
