package com.android.tcplugins.FileSystem;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.android.tcplugins.WebDAV.R;

import java.util.Locale;

/**
 * Service for a plugin, bound by Total Commander.
 */
public class PluginService extends Service
{
	private PluginFunctions functions = null;
	
	// NotificationManager
	private NotificationManager notificationManager;

	// current locale (null if set to default)
	public Locale currentLocale = null;
	
	// original locale
	public Locale defaultLocale = null;
	
    
	/**
	 * Called when someone wants to bind to this service. On this
	 * call we check the action name and return a proper
	 * implementation.
	 */
	@Override
	public IBinder onBind( Intent intent )
	{
		// Match the request to a certain implemented interface
		IBinder result = null;
		
		// Example: an action ending in ".IPluginFunctions" matches because only the text after the
		// last dot is compared.
		String action = IPluginFunctions.class.getName();
		String service = intent.getAction();

		// handle main plugin interface
		int i = action.lastIndexOf( '.' );
		int j = service.lastIndexOf( '.' );
		if ( ( i > 0 ) && ( j > 0 ) && action.substring( i ).equals( service.substring( j ) ) )
		{
			/* create IBinder object if service being requested has the right suffix */
			{
				// One PluginFunctions instance is shared by all binds, so its cached connections
				// and callbacks persist across them.
				if ( functions == null )
				    functions = new PluginFunctions( this );
			
				result = functions;
			}
		}

		// return reference to matching service implementation
		return result;
	}
	
	
	// called by Android when the configuration changes
    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        // The default locale is refreshed before the override is applied, so reverting in
        // setAttributes uses the current system language.
        super.onConfigurationChanged( newConfig );

        // get default locale just in case it changed
        defaultLocale = Locale.getDefault();
        
        // re-apply the locale if one was previously specified
        if ( currentLocale != null )
        {
	        // A configuration change resets the resources to the system locale, so a chosen locale
	        // has to be applied again.
	        newConfig.locale = currentLocale;
	        Locale.setDefault( currentLocale );
	        getBaseContext().getResources().updateConfiguration( newConfig, getBaseContext().getResources().getDisplayMetrics() );
        }
    }

    
    // Creates the service.
    @Override public void onCreate()
    {
    	// save the default locale
        defaultLocale = Locale.getDefault();

    	// get notification manager
        notificationManager = ( NotificationManager )getSystemService( NOTIFICATION_SERVICE );
    }

    
    // Cancel the notification.
    @Override public void onDestroy()
    {
        // notificationManager is set in onCreate, which runs before onDestroy.
        notificationManager.cancel( R.string.remote_service_started );
    }

    
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
	    // START_STICKY asks the system to recreate the service after it is killed.
	    return Service.START_STICKY;
	}
}
