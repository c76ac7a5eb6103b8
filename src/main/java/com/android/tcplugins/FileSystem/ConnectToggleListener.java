package com.android.tcplugins.FileSystem;

import android.view.View;

final class ConnectToggleListener implements View.OnClickListener {
  ConnectToggleListener(ConnectActivity parent) {
    activity = parent;
  }

  private ConnectActivity activity;

  @Override
  public final void onClick(View view) {
    activity.saveConnection(false);
  }
}
