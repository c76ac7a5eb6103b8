package com.android.tcplugins.FileSystem;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.android.tcplugins.WebDAV.R;

final class ConnectOkListener implements View.OnClickListener {
  ConnectOkListener(ConnectActivity parent, Dialog inputBox) {
    activity = parent;
    dialog = inputBox;
  }

  private ConnectActivity activity;
  private final Dialog dialog;

  @Override
  public final void onClick(View view) {
    String proxyHost, proxyPort, proxyScript;
    proxyHost = ((EditText) dialog.findViewById(R.id.serverName)).getText().toString();
    proxyPort = ((EditText) dialog.findViewById(R.id.userName)).getText().toString();
    proxyScript = ((EditText) dialog.findViewById(R.id.password)).getText().toString();
    dialog.dismiss();
    activity.storeFirewall(proxyHost, proxyPort, proxyScript);
  }
}
