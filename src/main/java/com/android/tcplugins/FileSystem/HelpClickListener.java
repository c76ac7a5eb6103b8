package com.android.tcplugins.FileSystem;

import android.app.AlertDialog;
import android.view.View;

import com.android.tcplugins.WebDAV.R;

/**
 * Event processor to open help window.
 */
final class HelpClickListener implements View.OnClickListener
{
    private ConnectActivity activity;
    
    /**
     * Constructor. Requires associated activity object.
     */
    HelpClickListener( ConnectActivity parent )
    {
        super();
        activity = parent;
    }

    /**
     * Creates an alert dialog to provide help.
     */
    @Override
    public final void onClick( View v )
    {
        // A new dialog is built on every click from the activity's string resources, so its text
        // follows the activity's current locale.
        new AlertDialog.Builder( activity ).setTitle( activity.getString( R.string.title_help ) )
            .setMessage( activity.getString( R.string.helpServerDav ) )
            .setNegativeButton( activity.getString( R.string.OK ), new ConnectDialogNoOpListener( activity ) ).show();
    }
}
