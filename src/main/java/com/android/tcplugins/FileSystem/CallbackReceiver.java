package com.android.tcplugins.FileSystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Receiver for calls by the connection dialog.
 */
final class CallbackReceiver extends BroadcastReceiver
{
	/**
	 * Set by each openConnectDialog call, so every message refers to the server last opened.
	 */
	String serverName;
	private PluginFunctions owner;
	
	/**
	 * Constructor. Requires owner plugin object and name of server
	 * being requested.
	 */
	CallbackReceiver( PluginFunctions owner, String serverName )
	{
		super();
		this.owner = owner;
		this.serverName = serverName;
	}

	/**
	 * Processes a request from the connect activity to get or store a
	 * password, or to refresh the list.
	 */
	@Override
	public final void onReceive( Context context, Intent intent )
	{
		// determine requested operation
		String message = intent.getStringExtra("op");
		
		if ( message.equals( "getpass" ) )
		{
			String password = null;
			
			// request stored password through the dialog callback
			try
			{
				password = owner.dialogCallback.showDialog( PluginFunctions.msgPassStore, serverName, "" );
			}

			catch ( Exception e ) {}

			if ( password != null )
			{
		    	// reopen the connect activity with the password
				Intent i = new Intent( owner.service, ConnectActivity.class );
				i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				i.setData( Uri.fromParts( "server:", serverName, "" ) );
				i.putExtra( "pass", password );

				try
				{
				    owner.service.startActivity(i);
				}

				catch ( Exception e )
				{
				}
			}
		}

		// hand the password over for storage and clear it from the preferences
		else if ( message.equals( "storepass" ) )
		{
			// clear all connections
			if ( owner.connections != null )
			    owner.connections.clear();
			
			// Connections are cleared first so the next listing builds a new one. A password not
			// already replaced by "\t" is passed on with msgConnect (101), then the stored value is
			// overwritten with the "\t" marker that openConnectDialog checks.
			String password = Utilities.decodePassword( MultiServer.getConnectionValue( owner.service, serverName, "password" ) );
			if ( !password.equals( "\t" ) )
			{
				try
				{
					owner.dialogCallback.showDialog( PluginFunctions.msgConnect, serverName, password );
				}

				catch ( Exception e )
				{
				}
				
				// erase password
				MultiServer.setConnectionValue( owner.service, serverName, "password", "\t" );
			}
		}
		
		// request refresh of the plugin window
		else if ( message.equals( "refresh" ) )
		{
			// clear all connections
			if ( owner.connections != null )
			    owner.connections.clear();
          
			try
			{
				// The same code and text are sent on every refresh request.
				owner.progressCallback.setProgressMessage( PluginFunctions.msgTypeRefresh, "refresh list" );
			}
			catch ( Exception e ) {}
		}
	}
}
