/*
 * Client-side binder proxy for the plugin service. Each method packs its arguments into a request
 * parcel, sends one transaction carrying the method's code to the remote binder, unpacks the reply
 * and recycles both parcels. Every call writes the interface token first and reads the reply's
 * exception header first. Field order must match exactly the order the service stub reads and
 * writes, because a mismatch shifts every following value. The proxy holds no state besides the
 * binder.
 */
package com.android.tcplugins.FileSystem;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/** Proxy class for remote service */
final class PluginFunctionsProxy implements IPluginFunctions {

  /**
   * Wraps a binder from another process. PluginServiceConnection chooses this class only when
   * queryLocalInterface finds no usable local implementation.
   */
  PluginFunctionsProxy(IBinder proxy) {
    remote = proxy;
  }

  private IBinder remote;
  
  /**
   * Must equal the descriptor the service stub enforces on each call, or the remote side rejects
   * the transaction with a security exception.
   */
  private static String getInterfaceDescriptor() {
    return "com.android.tcplugins.FileSystem.IPluginFunctions";
  }

  @Override
  public final IBinder asBinder() { return remote; }

  @Override
  public final int getVersion() throws RemoteException {
    int _result;
    Parcel parcel1;
    Parcel parcel0;
    // parcel1 carries the request and parcel0 receives the reply. Both come from the platform pool
    // and are returned in the finally block even when transact throws.
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      // Flag 0 makes the call synchronous: this thread blocks until the service has written the
      // reply. If the service process has died, the call raises DeadObjectException, which is a
      // RemoteException.
      remote.transact(IPluginFunctions.Stub.TRANSACTION_getVersion, parcel1, parcel0, 0);
      // Rethrows any exception the service wrote into the reply, before any result is read.
      parcel0.readException();
      // Single int result, read after the exception header.
      _result = parcel0.readInt();
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
    return _result;
  }

  @Override
  public final List listFiles(String path) throws RemoteException {
    List _result;
    Parcel parcel0;
    Parcel parcel1;
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      parcel1.writeString(path);
      remote.transact(IPluginFunctions.Stub.TRANSACTION_listFiles, parcel1, parcel0, 0);
      parcel0.readException();
      // Rebuilds the list using PluginItem.CREATOR. A null list written by the service comes back
      // as null, so callers must check for it.
      _result = parcel0.createTypedArrayList(PluginItem.CREATOR);
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
    return _result;
  }

  @Override
  public final boolean isDirectory(String path) throws RemoteException {
    boolean _result;
    Parcel parcel0;
    Parcel parcel1;
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      parcel1.writeString(path);
      remote.transact(IPluginFunctions.Stub.TRANSACTION_isDirectory, parcel1, parcel0, 0);
      parcel0.readException();
      // Booleans travel as ints, and any nonzero value reads as true.
      _result = parcel0.readInt() != 0;
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
    return _result;
  }

  @Override
  public final boolean isWritable(String path) throws RemoteException {
    boolean _result;
    Parcel parcel0;
    Parcel parcel1;
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      parcel1.writeString(path);
      remote.transact(IPluginFunctions.Stub.TRANSACTION_isWritable, parcel1, parcel0, 0);
      parcel0.readException();
      _result = parcel0.readInt() != 0;
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
    return _result;
  }

  @Override
  public final boolean isArchive(String path) throws RemoteException {
    boolean _result;
    Parcel parcel1;
    Parcel parcel0;
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      parcel1.writeString(path);
      remote.transact(IPluginFunctions.Stub.TRANSACTION_isArchive, parcel1, parcel0, 0);
      parcel0.readException();
      _result = parcel0.readInt() != 0;
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
    return _result;
  }

  @Override
  public final int execute(String path, String[] arguments, int flags, long remoteSize, long fileTime) throws RemoteException {
    int _result;
    Parcel parcel0;
    Parcel parcel1;
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      parcel1.writeString(path);
      // arguments is both input and output: the service may change its entries, and they are
      // copied back into this same array after the call.
      parcel1.writeStringArray(arguments);
      parcel1.writeInt(flags);
      parcel1.writeLong(remoteSize);
      parcel1.writeLong(fileTime);
      remote.transact(IPluginFunctions.Stub.TRANSACTION_execute, parcel1, parcel0, 0);
      parcel0.readException();
      _result = parcel0.readInt();
      // Reads the updated strings back into the caller's array. The reply's array length must
      // equal arguments.length, or Parcel throws a RuntimeException.
      parcel0.readStringArray(arguments);
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
    return _result;
  }

  @Override
  public final int renameFile(String source, String dest, int mode) throws RemoteException {
    int _result;
    Parcel parcel1;
    Parcel parcel0;
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      parcel1.writeString(source);
      parcel1.writeString(dest);
      parcel1.writeInt(mode);
      remote.transact(IPluginFunctions.Stub.TRANSACTION_renameFile, parcel1, parcel0, 0);
      parcel0.readException();
      _result = parcel0.readInt();
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
    return _result;
  }

  @Override
  public final int transferFile(String source, String dest, boolean move, boolean overwrite, long startPos, long size) throws RemoteException {
    int _result;
    Parcel parcel1;
    Parcel parcel0;
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      parcel1.writeString(source);
      parcel1.writeString(dest);
      // Booleans are sent as the ints 1 or 0.
      parcel1.writeInt(move ? 1 : 0);
      parcel1.writeInt(overwrite ? 1 : 0);
      // Position and size are 64-bit, so offsets and sizes beyond the int range of about 2 GB
      // still fit.
      parcel1.writeLong(startPos);
      parcel1.writeLong(size);
      remote.transact(IPluginFunctions.Stub.TRANSACTION_transferFile, parcel1, parcel0, 0);
      parcel0.readException();
      _result = parcel0.readInt();
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
    return _result;
  }

  @Override
  public final int deleteFiles(String[] itemNames, String verb) throws RemoteException {
    int _result;
    Parcel parcel1;
    Parcel parcel0;
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      parcel1.writeStringArray(itemNames);
      parcel1.writeString(verb);
      remote.transact(IPluginFunctions.Stub.TRANSACTION_deleteFiles, parcel1, parcel0, 0);
      parcel0.readException();
      _result = parcel0.readInt();
      // As in execute, itemNames is refilled in place from the reply, so its length must match the
      // array the service returns.
      parcel0.readStringArray(itemNames);
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
    return _result;
  }

  @Override
  public final Bitmap getThumbnail(String fileName) throws RemoteException {
    Bitmap _result;
    Parcel parcel1;
    Parcel parcel0;
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      parcel1.writeString(fileName);
      remote.transact(IPluginFunctions.Stub.TRANSACTION_getThumbnail, parcel1, parcel0, 0);
      parcel0.readException();
      // A leading int says whether a bitmap follows: 0 gives null without reading further, and any
      // nonzero value unparcels the Bitmap.
      _result = parcel0.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(parcel0) : null;
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
    return _result;
  }

  @Override
  public final String getDisplayName(String fileName) throws RemoteException {
    String _result;
    Parcel parcel1;
    Parcel parcel0;
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      parcel1.writeString(fileName);
      remote.transact(IPluginFunctions.Stub.TRANSACTION_getDisplayName, parcel1, parcel0, 0);
      parcel0.readException();
      _result = parcel0.readString();
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
    return _result;
  }

  @Override
  public final void setOption(String option, boolean value) throws RemoteException {
    Parcel parcel0;
    Parcel parcel1;
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      parcel1.writeString(option);
      parcel1.writeInt(value ? 1 : 0);
      remote.transact(IPluginFunctions.Stub.TRANSACTION_setOption, parcel1, parcel0, 0);
      // There is no result, but the exception header is still read so that service-side errors
      // reach the caller.
      parcel0.readException();
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
  }

  @Override
  public final void setCallbacks(IRemoteProgressCallback progress, IRemoteDialogCallback dialog) throws RemoteException {
    Parcel parcel0;
    Parcel parcel1;
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      // Callbacks are sent as binders so the service can call back into this process. A null
      // callback is written as a null binder.
      parcel1.writeStrongBinder(progress != null ? progress.asBinder() : null);
      parcel1.writeStrongBinder(dialog != null ? dialog.asBinder() : null);
      remote.transact(IPluginFunctions.Stub.TRANSACTION_setCallbacks, parcel1, parcel0, 0);
      parcel0.readException();
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
  }

  @Override
  public final String getParentPath(String path) throws RemoteException {
    String _result;
    Parcel parcel0;
    Parcel parcel1;
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      parcel1.writeString(path);
      remote.transact(IPluginFunctions.Stub.TRANSACTION_getParentPath, parcel1, parcel0, 0);
      parcel0.readException();
      _result = parcel0.readString();
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
    return _result;
  }

  @Override
  public final void setAttributes(String locale, int attr0, int attr1) throws RemoteException {
    Parcel parcel1;
    Parcel parcel0;
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      parcel1.writeString(locale);
      parcel1.writeInt(attr0);
      parcel1.writeInt(attr1);
      remote.transact(IPluginFunctions.Stub.TRANSACTION_setAttributes, parcel1, parcel0, 0);
      parcel0.readException();
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
  }
}
