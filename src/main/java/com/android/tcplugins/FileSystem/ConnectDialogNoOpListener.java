/*
 * Dialog button handler for the connect screen that takes no action, so pressing the button only
 * lets the dialog close.
 */
package com.android.tcplugins.FileSystem;

import android.content.DialogInterface;

final class ConnectDialogNoOpListener implements DialogInterface.OnClickListener {
  ConnectDialogNoOpListener(ConnectActivity parent) {
    activity = parent;
  }

  private ConnectActivity activity;

  @Override
  public final void onClick(DialogInterface dialog, int whichButton) {
  }
}
