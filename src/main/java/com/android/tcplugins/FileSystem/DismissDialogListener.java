/*
 * Click handler that dismisses only the dialog given at construction, leaving the connect activity
 * underneath it running.
 */
package com.android.tcplugins.FileSystem;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
  DismissDialogListener(ConnectActivity parent, Dialog inputBox) {
    activity = parent;
    dialog = inputBox;
  }

  private ConnectActivity activity;
  private final Dialog dialog;

  @Override
  public final void onClick(View view) {
    dialog.dismiss();
  }
}
