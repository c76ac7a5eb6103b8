/*
 * Binder proxy for sending progress updates and messages to the activity side. All three methods
 * are one-way: each writes the interface token and its arguments into a single parcel, sends it
 * with FLAG_ONEWAY and no reply parcel, and returns without waiting. Callers therefore never learn
 * whether or when the update was handled.
 */
package com.android.tcplugins.FileSystem;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Proxy class for callback from remote service to activity for progress */
final class RemoteProgressCallbackProxy implements IRemoteProgressCallback {

  RemoteProgressCallbackProxy(IBinder proxy) {
    remote = proxy;
  }

  private IBinder remote;
  
  private static String getInterfaceDescriptor() {
    return "com.android.tcplugins.FileSystem.IRemoteProgressCallback";
  }

  @Override
  public final IBinder asBinder() { return remote; }

  @Override
  public final void setProgress(int percent) throws RemoteException {
    Parcel parcel;
    parcel = Parcel.obtain();
    try {
      parcel.writeInterfaceToken(getInterfaceDescriptor());
      parcel.writeInt(percent);
      // A one-way call returns as soon as the transaction is queued. Exceptions thrown by the
      // receiver are not reported back, which is why there is no readException.
      remote.transact(IRemoteProgressCallback.Stub.TRANSACTION_setProgress, parcel, null, IBinder.FLAG_ONEWAY);
    }
    finally {
      // Only the request parcel exists, so only it is recycled.
      parcel.recycle();
    }
  }

  @Override
  public final void showMessage(String title, String body) throws RemoteException {
    Parcel parcel;
    parcel = Parcel.obtain();
    try {
      parcel.writeInterfaceToken(getInterfaceDescriptor());
      parcel.writeString(title);
      parcel.writeString(body);
      // Title is written before body; the receiver must read them in that order.
      remote.transact(IRemoteProgressCallback.Stub.TRANSACTION_showMessage, parcel, null, IBinder.FLAG_ONEWAY);
    }
    finally {
      parcel.recycle();
    }
  }

  @Override
  public final void setProgressMessage(int progressType, String message) throws RemoteException {
    Parcel parcel;
    parcel = Parcel.obtain();
    try {
      parcel.writeInterfaceToken(getInterfaceDescriptor());
      parcel.writeInt(progressType);
      parcel.writeString(message);
      remote.transact(IRemoteProgressCallback.Stub.TRANSACTION_setProgressMessage, parcel, null, IBinder.FLAG_ONEWAY);
    }
    finally {
      parcel.recycle();
    }
  }
}
