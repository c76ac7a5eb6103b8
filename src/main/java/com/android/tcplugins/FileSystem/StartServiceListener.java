/*
 * Click handler that starts the plugin service and then binds to it, recording in serviceRunning
 * whether the bind request was accepted.
 */
package com.android.tcplugins.FileSystem;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class StartServiceListener implements View.OnClickListener {
  StartServiceListener(ConfigActivity parent) {
    activity = parent;
  }

  private ConfigActivity activity;

  @Override
  public final void onClick(View view) {
    try {
      activity.startService(new Intent("com.android.tcplugins.TcSamplePlugin.REMOTE_SERVICE").setPackage(activity.getPackageName()));
      // bindService returns true when the request is accepted. pluginFunctions is set later, in
      // the connection's onServiceConnected.
      activity.serviceRunning = activity.bindService(new Intent(IPluginFunctions.class.getName()).setPackage(activity.getPackageName()), activity.serviceConnection, Context.BIND_AUTO_CREATE);
    } catch (Exception e) {
      // Any failure to start or bind leaves the flag false.
      activity.serviceRunning = false;
    }
  }
}
