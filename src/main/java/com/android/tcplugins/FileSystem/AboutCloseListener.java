/*
 * Click handler that closes the about screen by finishing the activity passed to its constructor.
 */
package com.android.tcplugins.FileSystem;

import android.view.View;

final class AboutCloseListener implements View.OnClickListener {
  AboutCloseListener(AboutActivity parent) {
    activity = parent;
  }

  private AboutActivity activity;

  @Override
  public final void onClick(View view) {
    activity.finish();
  }
}
