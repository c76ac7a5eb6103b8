/*
 * Save button handler: a click asks the connect screen to save the entry, passing false.
 */
package com.android.tcplugins.FileSystem;

import android.view.View;

final class ConnectSaveListener implements View.OnClickListener {
  ConnectSaveListener(ConnectActivity parent) {
    activity = parent;
  }

  private ConnectActivity activity;

  @Override
  public final void onClick(View view) {
    activity.saveConnection(false);
  }
}
