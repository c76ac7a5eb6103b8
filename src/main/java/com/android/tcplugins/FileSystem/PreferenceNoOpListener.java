/*
 * Preference dialog button handler that does nothing, so pressing the button only lets the dialog
 * close.
 */
package com.android.tcplugins.FileSystem;

import android.content.DialogInterface;

final class PreferenceNoOpListener implements DialogInterface.OnClickListener {
  PreferenceNoOpListener(MainPreferenceActivity parent) {
    activity = parent;
  }

  private MainPreferenceActivity activity;

  @Override
  public final void onClick(DialogInterface dialog, int whichButton) {
  }
}
