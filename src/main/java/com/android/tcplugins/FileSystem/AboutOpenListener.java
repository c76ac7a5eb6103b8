/*
 * Click handler for the about screen. If the activity reports the target app installed, it
 * launches that app by its explicit component name; otherwise it opens a web page in a browser and
 * closes the about screen.
 */
package com.android.tcplugins.FileSystem;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class AboutOpenListener implements View.OnClickListener {
  AboutOpenListener(AboutActivity parent) {
    activity = parent;
  }

  private AboutActivity activity;

  @Override
  public final void onClick(View view) {
    if (activity.tcInstalled) {
      try {
        // Explicit component launch. A failure such as no matching activity is swallowed, and the
        // about screen stays open.
        activity.startActivity(new Intent().setClassName("com.ghisler.android.TotalCommander","com.ghisler.android.TotalCommander.TotalCommander"));
      } catch (Exception e) {
      }
    } else {
      try {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/android/")));
      } catch (Exception e) {
      }
      activity.finish();
    }
  }
}
