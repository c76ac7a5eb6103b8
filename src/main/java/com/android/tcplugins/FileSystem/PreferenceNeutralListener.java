/*
 * Preference dialog button handler that takes no action, so the dialog's default handling is all
 * that happens when the button is pressed.
 */
package com.android.tcplugins.FileSystem;

import android.content.DialogInterface;

final class PreferenceNeutralListener implements DialogInterface.OnClickListener {
  PreferenceNeutralListener(MainPreferenceActivity parent) {
    activity = parent;
  }

  private MainPreferenceActivity activity;

  @Override
  public final void onClick(DialogInterface dialog, int whichButton) {
  }
}
