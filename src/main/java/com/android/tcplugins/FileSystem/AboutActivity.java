/*
 * An about screen that checks whether Total Commander's main activity is installed and, if so,
 * relabels the first button as a switch to it. The result is preset to 0 and each button gets a
 * listener object that holds this activity. The activity finishes itself whenever it is paused.
 */
package com.android.tcplugins.FileSystem;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.android.tcplugins.WebDAV.R;

public class AboutActivity extends Activity {
	private final static String TotalCommanderPackage="com.ghisler.android.TotalCommander";
	private final static String TotalCommanderClassSuffix=".TotalCommander";
	private boolean resultSent=false;
	private IPluginFunctions pluginFunctions=null;
	private Activity activity=this;
	/**
	 * True only when the icon lookup in onCreate succeeds; otherwise it keeps the default false.
	 */
	boolean tcInstalled;

	// Opens Total Commander; failures are ignored.
	private void launchTotalCommander() {
		Intent i=new Intent();
		// The component name is built the same way as the probe in onCreate, so both refer to the
		// same activity.
		i.setClassName(TotalCommanderPackage, TotalCommanderPackage+TotalCommanderClassSuffix);
		try {
			startActivity(i);
		}
		catch (Exception e) {
		}
	}

	private void openWebsite() {
		Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.plugin-vendor.example/android/"));
		try {
			startActivity(i);
		}
		catch (Exception e) {
		}
		// The activity finishes whether or not a browser could be started.
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 0 is Activity.RESULT_CANCELED, so a caller sees cancellation unless something later sets
		// another result.
		setResult(0);

		setTitle(R.string.app_name);
		
		setContentView(R.layout.main);
		
		Button btnOpen = (Button)findViewById(R.id.Button01);
		
		Intent testIntent = new Intent();
		testIntent.setClassName(TotalCommanderPackage, TotalCommanderPackage + TotalCommanderClassSuffix);
		PackageManager pm = getPackageManager();
		Drawable icon = null;
		try  {
			// getActivityIcon throws when no such activity is installed; the empty catch leaves
			// icon null, which keeps the default button text.
			icon = pm.getActivityIcon(testIntent);
		} catch(Exception e) {
			
		}
		if (icon != null) {
			tcInstalled = true;
			btnOpen.setText(getString(R.string.switchToTC));
		}
		
		btnOpen.setOnClickListener(new AboutOpenListener(this));
		
		Button btnClose = (Button)findViewById(R.id.Button02);
		btnClose.setOnClickListener(new AboutCloseListener(this));
	}


	
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause keeps the screen from staying in the back stack once the user leaves
		// it.
		finish();
	}
}
