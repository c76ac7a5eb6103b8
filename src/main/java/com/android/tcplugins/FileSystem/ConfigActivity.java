/*
 * A minimal configuration screen whose single button is wired to a StartServiceListener holding
 * this activity. Its service connection object and its startRemoteService helper share the
 * serviceRunning flag.
 */
package com.android.tcplugins.FileSystem;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.widget.Button;

import com.android.tcplugins.WebDAV.R;

public class ConfigActivity extends Activity {
	boolean serviceRunning=false;
	IPluginFunctions pluginFunctions=null;
	
	ServiceConnection serviceConnection = new PluginServiceConnection(this);

	private void startRemoteService() {
		try {
			Intent it = new Intent("com.android.tcplugins.TcSamplePlugin.REMOTE_SERVICE");

			startService(it);
		}
		catch (Exception e) {
			// Only the failure path touches the flag, and it clears it; nothing here ever sets it
			// to true.
			serviceRunning=false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setResult(0);

		setTitle("test");
		setContentView(R.layout.main);

		Button btnOpen = (Button)findViewById(R.id.Button01);
		btnOpen.setOnClickListener(new StartServiceListener(this));
	}
}
