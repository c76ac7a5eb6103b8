/*
 * Shows the plugin's settings screen from an XML preference resource and answers clicks on two of
 * its entries with dialogs. Clicking the "version_info" entry opens an about box built from string
 * resources and the installed package's version name. Clicking the "licenses" entry reads a raw
 * text resource into a dialog whose buttons are handled by listener objects given this activity.
 * The activity's result code starts at 0 and can be set to a bit mask of two flags.
 */
package com.android.tcplugins.FileSystem;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.android.tcplugins.WebDAV.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Main settings activity of the plugin.
 */
public class MainPreferenceActivity extends PreferenceActivity{
    /**
     * Each flag is one bit of the result code that sendResult builds; both start false.
     */
    private boolean flagOne, flagTwo;
    private static int defaultValue = 1;

    public MainPreferenceActivity() {
        super();
        flagOne = false;
        flagTwo = false;
    }

    /**
     * Bit 1 holds flagOne and bit 2 holds flagTwo, so both set gives 3 and neither gives 0.
     */
    private void sendResult() {
        Intent intent = new Intent();
        int result = 0;
        if (flagOne) {
            result |= 1;
        }
        if (flagTwo) {
            result |= 2;
        }
        setResult(result, intent);
    }

    private void showLicenses() {
        JcifsLinkListener jll = new JcifsLinkListener(this);
        PreferenceNeutralListener pno = new PreferenceNeutralListener(this);

        String first = "";
        String next = "";
        // The stream is closed below in its own try, so it is closed even when reading fails.
        InputStream raw = getResources().openRawResource(R.raw.license);
        char[] buffer = new char[1024];
        int n;
        try {
            // Each pass moves the previous chunk onto first and keeps the newest in next, so
            // first+next holds everything read. A read error keeps whatever was collected so far.
            // The reader decodes UTF-8 across chunk boundaries.
            Reader reader = new InputStreamReader(raw, "UTF-8");
            while ((n = reader.read(buffer)) > 0) {
                first = first + next;
                next = new String(buffer, 0, n);
            }
        } catch (Exception e) {
        }
        try {
            raw.close();
        } catch (Exception e) {
        }

        new AlertDialog.Builder(this).setTitle(getString(R.string.licenses))
        .setMessage(first+next)
        .setPositiveButton(getString(R.string.openJcifsServer), jll)
        .setNegativeButton(getString(R.string.OK), pno)
        .show();
    }

    private void showAbout() {
        PreferenceNoOpListener pno = new PreferenceNoOpListener(this);
        String version = "";
        try {
            // If the lookup throws, the version stays empty and the dialog still opens.
            version = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (Exception e) {
        }
        // Every "LAN" in the shared title and message strings becomes "WebDAV".
        new AlertDialog.Builder(this).setTitle(getString(R.string.title_aboutPlugin).replace("LAN", "WebDAV"))
        .setMessage(getString(R.string.about1).replace("LAN", "WebDAV")+" "+version+
                "\nCopyright \u00a9\n2011-2012 J. Doe,"+
                "\nExample Vendor\nhttp://www.vendor.example")
                .setNegativeButton(getString(R.string.OK), pno)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Code 0 is the result a caller gets unless sendResult changes it later.
        setResult(0);   // init resultCode
        addPreferencesFromResource(R.xml.mainpreferences);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        // Matching is by object identity against the preference found under that key.
        if (preference == findPreference("version_info")) {
            PreferenceNoOpListener pno = new PreferenceNoOpListener(this);
            String version = "";
            try {
                // If the lookup throws, the version stays empty and the dialog still opens.
                version = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
            } catch (Exception e) {
            }
            new AlertDialog.Builder(this).setTitle(getString(R.string.title_aboutPlugin).replace("LAN", "WebDAV"))
            .setMessage(getString(R.string.about1).replace("LAN", "WebDAV")+" "+version+
                    "\nCopyright \u00a9\n2011-2012 J. Doe,"+
                    "\nExample Vendor\nhttp://www.vendor.example")
                    .setNegativeButton(getString(R.string.OK), pno)
                    .show();

        } else if (preference == findPreference("licenses")) {
            showLicenses();
        }
        // Calling super after either dialog keeps the default handling for every clicked
        // preference.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
