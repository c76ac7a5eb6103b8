/*
 * Proxy button handler: opens the proxy dialog for the proxy selected in the spinner.
 */
package com.android.tcplugins.FileSystem;

import android.view.View;
import android.widget.Spinner;

import com.android.tcplugins.WebDAV.R;

final class FirewallButtonListener implements View.OnClickListener {
  FirewallButtonListener(ConnectActivity parent) {
    activity = parent;
  }

  private ConnectActivity activity;

  @Override
  public final void onClick(View view) {
    int selected = ((Spinner)activity.findViewById(R.id.firewallSpinner)).getSelectedItemPosition();

    // Positions 0 and 1 open the dialog with null; from position 2 on, the name comes from
    // firewallNames at the same index.
    if (selected > 1) {
      activity.showFirewallDialog(activity.firewallNames[selected]);
    } else {
      activity.showFirewallDialog(null);
    }
  }
}
