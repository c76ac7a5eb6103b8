/*
 * Click handler that closes the connect screen by finishing the activity it was built with.
 */
package com.android.tcplugins.FileSystem;

import android.view.View;

final class ConnectFinishListener implements View.OnClickListener {
  ConnectFinishListener(ConnectActivity parent) {
    activity = parent;
  }

  private ConnectActivity activity;

  @Override
  public final void onClick(View view) {
    activity.finish();
  }
}
