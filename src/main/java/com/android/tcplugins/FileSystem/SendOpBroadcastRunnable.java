/*
 * Runnable that broadcasts the plugin dialog callback action, carrying the op string given at
 * construction and sent through the connect activity.
 */
package com.android.tcplugins.FileSystem;

import android.content.Intent;

final class SendOpBroadcastRunnable implements Runnable {

  private final String op;
  SendOpBroadcastRunnable(ConnectActivity parent, String op) {
    activity = parent;
    this.op = op;
  }

  private ConnectActivity activity;

  @Override
  public final void run() {
    Intent intent = new Intent();
    intent.setAction("example.plugin.dialog.callback");
    // Any string is sent as given, including null, which leaves the op extra empty for receivers.
    intent.putExtra("op", op);
    activity.sendBroadcast(intent);
  }
}
