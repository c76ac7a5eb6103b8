/*
 * Dialog button handler from the preference screen that opens the jCIFS project page in a browser.
 * If no app can handle the view intent, the exception is swallowed and nothing happens.
 */
package com.android.tcplugins.FileSystem;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class JcifsLinkListener implements DialogInterface.OnClickListener {
  JcifsLinkListener(MainPreferenceActivity parent) {
    activity = parent;
  }

  private MainPreferenceActivity activity;

  @Override
  public final void onClick(DialogInterface dialog, int whichButton) {
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://jcifs.samba.org/")));
    } catch (Exception e) {
    }
  }
}
