/*
 * Ties the connect screen's password button to its activity, which is kept for the click and is
 * reachable from the runnable that receives this listener.
 */
package com.android.tcplugins.FileSystem;

import android.view.View;

/**
 * Click handler of the edit-password button: saves the connection settings, then asks for the
 * password that the host keeps.
 */
final class EditPassListener implements View.OnClickListener
{
	/**
	 * Package-visible, so code that holds this listener can reach the activity.
	 */
	final ConnectActivity activity;

	/**
	 * Constructor. Required input is associated connect
	 * activity.
	 */
	EditPassListener( ConnectActivity parent )
	{
		activity = parent;
	}

	/**
	 * Calls the activity to save the connection settings and, on
	 * success, posts a delayed follow-up.
	 */
	@Override
	public final void onClick( View v )
	{
		// The follow-up runs 100 ms later on the activity's handler, and only when saving returns
		// true.
		if ( activity.saveConnection( true ) )
			activity.handler.postDelayed( new GetPassBroadcastRunnable( this ), 100 );
	}
}
