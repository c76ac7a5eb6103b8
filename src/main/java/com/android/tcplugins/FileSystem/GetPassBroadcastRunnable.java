/*
 * Runnable that sends a broadcast with the plugin dialog callback action and the op extra
 * "getpass".
 */
package com.android.tcplugins.FileSystem;

import android.content.Intent;

final class GetPassBroadcastRunnable implements Runnable {
  GetPassBroadcastRunnable(EditPassListener parent) {
    owner = parent;
  }

  private EditPassListener owner;

  @Override
  public final void run() {
    Intent intent = new Intent();
    intent.setAction("example.plugin.dialog.callback");
    intent.putExtra("op", "getpass");
    // Sent through the owner's activity field, so that field must be set before run executes.
    owner.activity.sendBroadcast(intent);
  }
}
