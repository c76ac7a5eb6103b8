/*
 * Receives the bind result for the plugin service and stores the matching interface in the
 * activity's pluginFunctions. On disconnect it clears that field and marks the service as not
 * running.
 */
package com.android.tcplugins.FileSystem;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

final class PluginServiceConnection implements ServiceConnection {
  PluginServiceConnection(ConfigActivity parent) {
    activity = parent;
  }

  private ConfigActivity activity;

  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) {
    IPluginFunctions functions;
    if (service == null) {
      functions = null;
    } else {
      // Use the local implementation if in the same process, else a binder proxy
      IInterface local = service.queryLocalInterface("com.android.tcplugins.FileSystem.IPluginFunctions");
      // The instanceof check prevents casting a local binder that belongs to another interface
      // type; in that case the code falls back to the proxy.
      functions = local != null && local instanceof IPluginFunctions ? (IPluginFunctions) local : new PluginFunctionsProxy(service);
    }
    activity.pluginFunctions = functions;
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    activity.pluginFunctions = null;
    activity.serviceRunning = false;
  }
}
