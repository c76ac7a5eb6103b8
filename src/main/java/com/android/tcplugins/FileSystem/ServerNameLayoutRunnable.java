/*
 * Runnable that moves the SSL/TLS checkbox vertically so its bottom edge lines up with the bottom
 * edge of the server name text.
 */
package com.android.tcplugins.FileSystem;

import android.widget.CheckBox;
import android.widget.TextView;

import com.android.tcplugins.WebDAV.R;

final class ServerNameLayoutRunnable implements Runnable {
  ServerNameLayoutRunnable(ConnectActivity parent) {
    activity = parent;
  }

  private ConnectActivity activity;

  @Override
  public final void run() {
    TextView serverNameView = (TextView) activity.findViewById(R.id.serverNameText);
    if (serverNameView != null) {
      int serverNameHeight = serverNameView.getBottom();
      CheckBox sslTlsView = (CheckBox) activity.findViewById(R.id.sslTls);

      if (sslTlsView != null) {
        int buttonHeight = sslTlsView.getBottom();
        if (buttonHeight != serverNameHeight) {
          // The offset is the difference between the two bottoms: a text bottom of 120 and a
          // checkbox bottom of 100 moves the box down by 20 pixels.
          sslTlsView.offsetTopAndBottom(serverNameHeight - buttonHeight);
        }
      }
    }
  }
}
