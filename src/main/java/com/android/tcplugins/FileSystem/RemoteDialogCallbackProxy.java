/*
 * Binder proxy the plugin service uses to ask the activity side to show a dialog. showDialog sends
 * the type, title and message in one synchronous transaction and returns the string written back.
 */
package com.android.tcplugins.FileSystem;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Proxy class for callback from remote service to activity for dialogs */
final class RemoteDialogCallbackProxy implements IRemoteDialogCallback {

  RemoteDialogCallbackProxy(IBinder proxy) {
    remote = proxy;
  }

  private IBinder remote;
  
  private static String getInterfaceDescriptor() {
    return "com.android.tcplugins.FileSystem.IRemoteDialogCallback";
  }

  @Override
  public final IBinder asBinder() { return remote; }

  @Override
  public final String showDialog(int type, String title, String message) throws RemoteException {
    String _result;
    Parcel parcel0;
    Parcel parcel1;
    parcel1 = Parcel.obtain();
    parcel0 = Parcel.obtain();
    try {
      // The token must match the descriptor the receiving stub enforces; arguments follow in the
      // order type, title, message.
      parcel1.writeInterfaceToken(getInterfaceDescriptor());
    
      parcel1.writeInt(type);
      parcel1.writeString(title);
      parcel1.writeString(message);
      // Synchronous, so the calling thread waits until the other side has written its reply
      // string.
      remote.transact(IRemoteDialogCallback.Stub.TRANSACTION_showDialog, parcel1, parcel0, 0);
      parcel0.readException();
      _result = parcel0.readString();
    }
    finally {
      parcel0.recycle();
      parcel1.recycle();
    }
    return _result;
  }
}
