/*
 * Selection listener on the connect screen. Choosing the entry whose row id is 1 opens the
 * firewall dialog; every other choice, and an empty selection, is ignored.
 */
package com.android.tcplugins.FileSystem;

import android.view.View;
import android.widget.AdapterView;

final class FirewallItemSelectedListener implements AdapterView.OnItemSelectedListener {
  FirewallItemSelectedListener(ConnectActivity parent) {
    activity = parent;
  }

  private ConnectActivity activity;

  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id) {
    // Matches on the row id, not the position, and passes null to showFirewallDialog.
    if (id == 1)
      activity.showFirewallDialog(null);
  }

  @Override
  public final void onNothingSelected(AdapterView parent) {
  }
}
