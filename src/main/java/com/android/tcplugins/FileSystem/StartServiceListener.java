package com.android.tcplugins.FileSystem;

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
      IPluginFunctions.class.getName();
      activity.startService(new Intent("com.android.tcplugins.TcSamplePlugin.REMOTE_SERVICE"));
    } catch (Exception e) {
      activity.serviceRunning = false;
    }
  }
}
