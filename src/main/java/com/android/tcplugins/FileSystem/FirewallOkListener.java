/*
 * OK handler of the proxy dialog: it reads host, user and password from the dialog's fields,
 * closes the dialog and hands the three texts to the activity to store.
 */
package com.android.tcplugins.FileSystem;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.android.tcplugins.WebDAV.R;

final class FirewallOkListener implements View.OnClickListener {
  FirewallOkListener(ConnectActivity parent, Dialog inputBox) {
    activity = parent;
    dialog = inputBox;
  }

  private ConnectActivity activity;
  private final Dialog dialog;

  @Override
  public final void onClick(View view) {
    String proxyHost, proxyUser, proxyPassword;
    proxyHost = ((EditText) dialog.findViewById(R.id.serverName)).getText().toString();
    proxyUser = ((EditText) dialog.findViewById(R.id.userName)).getText().toString();
    proxyPassword = ((EditText) dialog.findViewById(R.id.password)).getText().toString();
    // The fields are read before dismiss, and storing comes after it, so the dialog is already
    // closed when storeFirewall runs.
    dialog.dismiss();
    activity.storeFirewall(proxyHost, proxyUser, proxyPassword);
  }
}
