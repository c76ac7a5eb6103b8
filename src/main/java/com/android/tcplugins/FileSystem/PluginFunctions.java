package com.android.tcplugins.FileSystem;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.tcplugins.WebDAV.R;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Binder implementation of the plugin interface. One DavConnection is cached per host segment in
 * connections, and most methods look their connection up there by the first segment of the path.
 */
public class PluginFunctions extends IPluginFunctions.Stub
{
	private static int textFlag = 1;
	private static int binaryFlag = 2;
	private static int compressedFlag = 4;
	private static int cryptedFlag = 8;
	private static int existsFlag = 16;
	private static int archiveFlag = 32;
	private static int flagA64 = 64;
	private static int flagB128 = 128;
	private static int flagC256 = 256;
	private static int flagD512 = 512;
	private static int flagE1024 = 1024;
	private static int flagF2048 = 2048;
	/**
	 * setAttributes treats an attribute value equal to this flag as a language change.
	 */
	private static int attrLanguage = 4096;

	// transfer option bits
	private static final int opDeleteSourceFlag = 1;
	private static final int opWriteFlag = 2;
	private static final int opResumeFlag = 4;
	private static final int opExistsFlag = 8;
	private static final int opExistsOtherFlag = 16;

	private static int dialogOpOne = 1;
	private static int dialogOpTwo = 2;
	private static int dialogOpThree = 3;
	private static int dialogOpFour = 4;
	private static int dialogOpFive = 5;
	private static int dialogOpSix = 6;
	private static int dialogOpSeven = 7;
	private static int dialogError = 8;

	// file operation result codes
	private static final int resultOk = 0;
	private static final int resultExists = 1;
	private static final int resultNoAccess = 2;
	private static final int resultFailed = 3;
	private static final int resultAborted = 4;
	private static final int resultSkipped = 5;
	private static final int resultUnsupported = 6;
	private static final int resultNotFound = 7;

	// verb result codes
	private static final int resultSuccess = 0;
	private static final int resultDone = 1;
	private static final int resultError = -1;
	private static final int resultFatal = -2;

	private static int bufferSize = 4096;

	// kinds of progress message, and the yes/no dialog type
	private static int defaultCode = 0;
	static final int msgTypeConnect = 1;
	static final int msgTypeCommand = 2;
	private static int codeThree = 3;
	static final int msgTypeCopied = 4;
	private static int codeFive = 5;
	static final int msgTypeError = 6;
	private static int codeSeven = 7;
	static final int msgTypeRefresh = 8;
	private static int dialogYesNo = 9;
	private static int codeTen = 10;

	// dialog callback operation codes for server entries and passwords
	static final int msgConnect = 101;
	static final int msgPassStore = 102;
	private static int msgPassSave = 103;
	private static int msgCopy = 104;
	private static int msgMove = 105;
	private static int msgDelete = 106;

	// owning service
	Service service = null;
	
	/**
	 * Set by setOption. renameFile and execute return resultSkipped while it is true.
	 */
	public boolean offline = false;

	IRemoteProgressCallback progressCallback = null;

	IRemoteDialogCallback dialogCallback = null;

	// localized label of the "New Item" entry
	private String newItemLabel = "";

	/**
	 * Only one CallbackReceiver is ever registered per instance; each openConnectDialog call
	 * points it at the host whose screen it opens.
	 */
	private CallbackReceiver callbackReceiver = null;

	/**
	 * Keyed by host segment. It stays null until the first putConnection call, and getConnection
	 * treats null as empty.
	 */
	Hashtable connections = null;
	
	// connection being set up, kept so that it can be cancelled
	private DavConnection lanConnection = null;
	
	// user preference for WINS server
	private String winsServer = null;
	
	// user preference for allowing connections via phone
	private boolean allowViaPhone = false;


	//===============================================================================================
	// Constructor

	public PluginFunctions( Service service )
	{
		// The label is read from the resources once here and read again when setAttributes
		// switches the language.
		super();

		// save the service
		this.service = service;

		// get label for "New Item" menu item
		newItemLabel = this.service.getString( R.string.newItem );
	}
	
	//===============================================================================================
	// Methods

	// put connection object into hash, or remove it if null
    private void putConnection( String host, DavConnection connection )
	{
		// Hashtable throws on a null value, so a null connection removes the host instead of being
		// stored.
		if ( connections == null )
		    connections = new Hashtable(10);

		if ( connection != null )
		    connections.put( host, connection );
		else
		    connections.remove( host );
	}


	// load user preferences
	private void loadPreferences()
	{
	  // The fallbacks match the defaults: an empty WINS server, and connections via phone allowed.
	  try
	  {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);

		// get user preference for WINS server
	    winsServer = prefs.getString("winsServer", "");
		
	    // get user preference for allowing connections via phone
	    allowViaPhone = prefs.getBoolean("allowViaPhone", true);
	  }
	  catch ( Exception e )
	  {
        winsServer = "";
        allowViaPhone = true;
	  }
	}

	
	// launch preferences activity
	private void openPreferences()
	{
		// A Service context can only start an activity with FLAG_ACTIVITY_NEW_TASK.
		Intent intent = new Intent( service, MainPreferenceActivity.class );
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

		try
		{
	      service.startActivity( intent );
		}
		catch ( Exception e ) {}

		// clear cached WINS server preference
		winsServer = null;
	}

	
	// get a connection object from hash
	private DavConnection getConnection( String key )
	{
	    // Safe to call before any connection has been cached.
	    return connections == null ? null : (DavConnection)connections.get( key );
	}


	// launch connection properties activity
	private void openConnectDialog( String host )
	{
		// Stays null unless the caller holds the password, in which case no extra is added to the
		// intent.
		String password = null;
		
		Intent intent = new Intent( service, ConnectActivity.class );
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		// The server name travels in the data URI. CallbackReceiver builds the same URI when it
		// reopens the activity.
		intent.setData( Uri.fromParts( "server:", host, "" ) );
			
		// password is stored by the caller
		if ( MultiServer.getConnectionValue( service, host, "password" ).equals( "\t" ) )
		{
			// ask caller for password
			try
			{
				// A stored value of "\t" is the marker CallbackReceiver writes after handing a
				// password to the caller, so the password is fetched back through the dialog
				// callback.
				password = dialogCallback.showDialog( msgPassSave, host,	"" );
			}

			catch ( Exception e ) {}
		}

		if ( password != null )
			intent.putExtra( "pass", password );

		// Registered once; every call points the receiver at this host.
		if ( callbackReceiver == null )
		{
			callbackReceiver = new CallbackReceiver(this, host);
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
			service.registerReceiver( callbackReceiver, new IntentFilter("example.plugin.dialog.callback"), Context.RECEIVER_NOT_EXPORTED );
		}
		callbackReceiver.serverName = host;

		try
		{
	      service.startActivity( intent );
		}
		catch ( Exception e ) {}
	}


	//===============================================================================================
	// Interface implementation

	/**
	 * Get the plugin interface version implemented by the plugin.
	 *
	 * @return plugin version
	 */
	@Override
	public final int getVersion()
	{
		return 6143;
	}

	/**
	 * Upload a local file to the remote file system.
	 *
	 * @param localFile local file
	 * @param path remote file
	 * @param options option bits
	 * @return result code
	 */
	@Override
	public final int renameFile( String localFile, String path, int options )
	{
		// Stays resultFailed when no connection is cached for the host of path.
		int transferResult = resultFailed;

		// option bits: 1 deletes the local file after upload, 2 overwrites,
		// 4 (resume) is refused, 8 or 16 report an existing target
		int opWrite = options & opWriteFlag;
		int opResume = options & opResumeFlag;
		int opDelete = options & opDeleteSourceFlag;
		// Example: options 3 gives opWrite 2 and opDelete 1, so the target is overwritten and the
		// local file is deleted after a successful upload. Options 8 gives opExists 8 with no
		// write bit, so resultExists is returned without contacting the server.
		int opExists = options & ( opExistsFlag | opExistsOtherFlag );

		// A path under three characters cannot name a file below a server. It aborts, as bit 4
		// does.
		try
		{
			// upload local file to remote server
			if ( ( path.length() < 3 ) || ( opResume != 0 ) )
				transferResult = resultAborted;
			else
			{
				// display status message
				progressCallback.setProgressMessage( msgTypeCommand, "PUT " + path );

				// Connections are only added by listFiles, so uploading to a host that has not
				// been listed leaves resultFailed.
				DavConnection connection = getConnection( MultiServer.getHostSegment( path ) );
				if ( connection != null )
				{
					String remotePath = MultiServer.getPathRemainder( path );
					
					// opResume is already 0 here, so this reduces to: exists bits set without the
					// overwrite bit.
					if ( ( opExists != 0 ) && ( opWrite | opResume ) == 0 )
						transferResult = resultExists;
					else
					{
						// delete existing remote file first if the settings ask for it
						if ( ( opWrite != 0 ) && ( opResume == 0 ) && !offline && connection.settings != null )
						{
							// Deleting before upload only happens when overwriting is requested and
							// the upload is not skipped for working offline.
							if ( connection.settings.deleteBeforeUpload )
							    connection.deleteResource( remotePath );
						}
						
						// show progress and get filenames
						progressCallback.showMessage( localFile, path );

						// stop if working offline
						if ( offline )
							transferResult = resultSkipped;
						else
						{
							// upload file and delete source if requested
							transferResult = connection.uploadFile( localFile, remotePath );
							// The local file is deleted only after resultOk. The result of the
							// delete is not checked.
							if ( ( transferResult == resultOk ) && ( opDelete != 0 ) )
								new File( localFile ).delete();
						}
					}
				}
			}
		}

		catch ( Exception e )
		{
			// Any exception, including one from an unset callback, is reported as resultNoAccess.
			transferResult = resultNoAccess;
		}

		return transferResult;
	}


	/**
	 * Copy or move a file on the remote file system, or copy a server entry
	 * when both names are server roots.
	 *
	 * @param fromName source
	 * @param toName target
	 * @param move delete the source afterwards
	 * @param overwrite overwrite an existing target
	 * @return result code
	 */
	@Override
	public final int transferFile( String fromName, String toName, boolean move, boolean overwrite, long since, long size )
	{
		// An exception leaves the last value assigned, normally this one.
		int transferResult = resultNoAccess;

		try
		{
			boolean deleteOnSuccess = false;
			String from_host = MultiServer.getHostSegment( fromName );
			DavConnection fromconn = getConnection( from_host );

			String to_host = MultiServer.getHostSegment( toName );
			DavConnection toconn = getConnection( to_host );

			// paths below the server roots
			String fromPath = MultiServer.getPathRemainder( fromName );
			String toPath = MultiServer.getPathRemainder( toName );

			// check for server-level copy or move operation
			if ( ( fromPath.length() == 0 ) && ( toPath.length() == 0 ) && !from_host.equals( to_host ) )
			{
				// Copying onto an existing server name is refused, not overwritten.
				if ( MultiServer.hasConnection( service, to_host ) )
					transferResult = resultExists;
				else if ( MultiServer.renameConnection( service, from_host, to_host ) )
				{
					// remove the original server entry when moving
					if ( move )
					{
						// The callback gets both names before the original entry is deleted. Its
						// return value is ignored.
						dialogCallback.showDialog( msgMove, from_host, to_host );
						MultiServer.deleteConnection( service, from_host );
					}
					else
					{
						dialogCallback.showDialog( msgCopy, from_host, to_host );
					}

					transferResult = resultOk;
				}
				else
					transferResult = resultNoAccess;
			}
			else if ( ( fromconn != null ) && ( toconn != null ) )
			{
				// a move between servers or top-level folders becomes a copy followed by a delete
				if ( move )
				{
					if ( fromconn == toconn )
					{
						// Example: "/a/x" to "/b/y" gives dividers 2 and 2 and the prefixes "/a"
						// and "/b" differ, so this becomes a copy followed by a delete. "/a/x" to
						// "/a/y" stays a server-side move. If either path has no second slash, the
						// move also stays a move.
						int fromDivider = fromPath.indexOf( "/", 1 );
						int toDivider = toPath.indexOf( "/", 1 );
						if ( ( fromDivider > 0 ) && ( toDivider > 0 ) && ( ( fromDivider != toDivider )
								|| !fromPath.substring( 0, fromDivider ).equalsIgnoreCase( toPath.substring( 0, toDivider ) ) ) )
						{
							move = false;
							deleteOnSuccess = true;
						}
					}
					else
					{
						// Separate connections cannot move on the server, so the source is deleted
						// after the copy.
						move = false;
						deleteOnSuccess = true;
					}
				}

				// perform the remote file move or copy operation
				switch ( fromconn.moveOrCopy( fromPath, toPath, move, overwrite, toconn ) )
				{
					// target exists
					case ( -1 ):
					    transferResult = resultExists;
					    break;

					// operation was successful
					case ( 0 ):
						// if operation was a copy, delete source
						if ( deleteOnSuccess )
						{
							// failed delete
							if ( !fromconn.deleteResource( fromPath ) )
							    transferResult = resultFailed;
							else
							    transferResult = resultOk;
						}

						// successful outright move or copy
						else
						    transferResult = resultOk;
						
						break;

					// any other error
					default:
					    transferResult = resultNoAccess;
				}
			}
			else
				transferResult = resultNoAccess;
		}

		catch ( Exception e ) {}

		return transferResult;
	}


	/**
	 * Download a remote file to a local file.
	 *
	 * @param file remote file
	 * @param name local file in the first element
	 * @param options option bits
	 * @return result code
	 */
	@Override
	public final int execute( String file, String[] name, int options, long remoteSize, long fileTime )
	{
		int fileResult = resultFailed;

		try
		{
			// option bits: 2 replaces the local file, 4 resumes, 1 deletes the remote file after download
			int opWrite  = options & opWriteFlag;
			// Example: options 2 deletes an existing local file first. Options 4 passes resume to
			// downloadFile. Options 0 with an existing local file returns resultExists without
			// downloading.
			boolean opResume = ( options & opResumeFlag ) != 0;
			int opDelete = options & opDeleteSourceFlag;

			// reject server roots and the "New Item" entry
			if ( file.length() < 3 )
			    fileResult = resultNoAccess;
			else if ( file.substring( 1 ).compareTo( newItemLabel ) == 0 )
			    fileResult = resultNoAccess;
			else
			{
				// display status message
				progressCallback.showMessage( file, name[ 0 ] );

				// stop if working offline
				if ( offline )
					fileResult = resultSkipped;
				else
				{
					// display status message
					progressCallback.setProgressMessage( msgTypeCommand, "GET " + file );

					// retrieve connection object matching host ID of file name
					DavConnection connection = getConnection( MultiServer.getHostSegment( file ) );

					// No cached connection means the host has not been listed yet.
					if ( connection == null )
						fileResult = resultFailed;
					else
					{
						String remotePath = MultiServer.getPathRemainder( file );
						
						// delete destination file first if overwriting
						if ( opWrite != 0 )
						{
							File f = new File( name[ 0 ] );
							if ( f.isFile() )
							    f.delete();
						}
						else if ( !opResume )
						{
							File f = new File( name[ 0 ] );
							// This returns straight out of the try, skipping the final assignment.
							if ( f.isFile() )
							    return resultExists;
						}

						// download the file
						fileResult = connection.downloadFile( remotePath, name[ 0 ], remoteSize, fileTime, opResume );
						// offline is read again here, so a failure after setOption switched to
						// offline during the transfer is reported as skipped.
						if ( fileResult != resultOk )
						{
							// report a failure while working offline as skipped
							if ( offline )
							    fileResult = resultSkipped;
						}

						// delete the source file after successful download
						else if ( opDelete != 0 )
								  connection.deleteResource( remotePath );
					}
				}
			}
		}

		catch ( Exception e )
		{
			// Any exception, including one from an unset callback or an empty name array, gives
			// resultFailed.
			fileResult = resultFailed;
		}

		return fileResult;
	}


	/**
	 * Run a verb ("open" or "properties") on an item.
	 *
	 * @param itemNames
	 *            Item in the first element; may be replaced by the path to change to.
	 * @param verb
	 *            The verb.
	 * @return result code
	 */
	@Override
	public final int deleteFiles( String[] itemNames, String verb )
	{
		// Returned if an exception occurs before any other value is set. resultFatal is returned
		// exactly when itemNames[0] has been replaced with a path to change to.
		int fileResult = resultDone;

		try
		{
			// If itemNames is null or empty, the next line throws, the exception is caught, and
			// resultDone is returned.
			if ( ( itemNames != null ) && ( itemNames.length > 0 ) )
				progressCallback.setProgressMessage( msgTypeCommand, verb + " " + itemNames[ 0 ] );

			// remove leading slash from item paths
			String name = itemNames[ 0 ].substring( 1 );
			
			// "open" and "properties" only act when a dialog callback is set; any other verb
			// returns resultSuccess.
			if ( ( verb.compareTo( "open" ) == 0 ) && ( dialogCallback != null ) )
			{
				// create a new server entry
				if ( name.compareTo( newItemLabel ) == 0 )
				{
					// prompt user for new server
					String serverName = dialogCallback.showDialog( 0, service.getString( R.string.title_newServer ), service.getString( R.string.newConnectionName ) );
					// A cancelled or empty name reports resultError and creates nothing.
					if ( ( serverName == null ) || ( serverName.length() <= 0 ) )
						fileResult = resultError;
					else
					{
						// remove invalid filename characters
						serverName = serverName.replace( '/', '_' ).replace( '\\', '_' );

						// add an empty connection
						MultiServer.commitEditor( MultiServer.putMainValueAndGetEditor( service, serverName, "" ) );

						// show connect properties dialog for the new server
						openConnectDialog( serverName );
						
						itemNames[ 0 ] = "///";
						
						fileResult = resultFatal;
					}
				}

				// ignore items below a server root
				else if ( name.indexOf( '/' ) >= 0 )
				    fileResult = resultSuccess;

				// open the server root, with its start path if set
				else
				{
					// Example: name "srv" with start path "/docs" gives "///srv/docs". A start
					// path without a leading slash first goes through appendSlash.
					itemNames[ 0 ] = "///" + name;

					ConnectSettings settings = new ConnectSettings( service, name );

					// append path
					if ( ( settings.remoteDir != null ) && ( settings.remoteDir.length() > 0 ) )
					{
						if ( !settings.remoteDir.startsWith( "/" ) )
						    itemNames[ 0 ] = Utilities.appendSlash( itemNames[ 0 ] );
						itemNames[ 0 ] += settings.remoteDir;
					}
					
					fileResult = resultFatal;
				}
			}

			// show server properties or plugin preferences
			else if ( ( verb.compareTo( "properties" ) == 0 ) && ( dialogCallback != null ) )
			{
				// do nothing for temp "New Item" server or any host items
				if ( ( name.compareTo( newItemLabel ) != 0 ) && ( name.indexOf( '/' ) < 0 ) )
				{
					// launch preferences dialog only at root level
					if ( name.length() == 0 )
					{
						Intent intent = new Intent( service, MainPreferenceActivity.class );
						intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

						try
						{
							service.startActivity( intent );
						}
						catch ( Exception e ) {}

						// clear cached WINS server preference
						winsServer = null;
					}
					else
						openConnectDialog( name );
				}

				// Reported as success whether or not a dialog was opened.
				fileResult = resultSuccess;
			}

			else
				fileResult = resultSuccess;
		}

		catch ( Exception e ) {}

		return fileResult;
	}


	/**
	 * Ask for user input via dialog.
	 *
	 * @return The user's input text or null if user clicked cancel.
	 */
	public final String requestInput( String path, String value )
	{
		String dialogResult = null;
		
		try
		{
			// Returns null on cancel, and also when the callback is unset or throws.
			dialogResult = dialogCallback.showDialog( dialogYesNo, path, value );
		}
		catch ( Exception e ) {}

		return dialogResult;
	}


	/**
	 * Set interface callbacks for message and dialog.
	 *
	 * @param progressCallback
	 *            Interface for progress display.
	 * @param dialogCallback
	 *            Interface for user input.
	 */
	@Override
	public final void setCallbacks( IRemoteProgressCallback progressCallback, IRemoteDialogCallback dialogCallback )
	{
		// Either callback may be null. Methods that use them catch the resulting exception.
		this.progressCallback = progressCallback;
		this.dialogCallback = dialogCallback;
	}


	/**
	 * Set a plugin attribute; attribute 4096 selects the language given in locale.
	 */
	@Override
	public final void setAttributes( String locale, int attr0, int attr1 )
	{
		try
		{
			// Only attr1 is checked; locale and attr0 are ignored for any other value.
			if ( attr1 == attrLanguage )
			{
				// get current locale string
				PluginService service = (PluginService)this.service;
				// Example: locale "" while currentLocale is null does nothing. Locale "" while
				// currentLocale is "de" reverts to defaultLocale. Locale "fr" while the language
				// is "de" switches to French.
				String isoLang = service != null && service.currentLocale != null ? service.currentLocale.getLanguage() : "";
				
				// if a locale is specified, or an empty locale if the current one is not empty, then switch to language
				if ( !locale.equalsIgnoreCase( isoLang ) && ( ( locale.length() > 0 ) || ( service.currentLocale != null ) ) )
				{
					// handle explicit locale
					if ( locale.length() > 0 )
						service.currentLocale = new Locale( locale );
					else
						service.currentLocale = service.defaultLocale;

					// change the locale
					Locale.setDefault( service.currentLocale );
					// Updating the base context's resources makes later getString calls, including
					// the "New Item" label, use the new language.
					Configuration config = this.service.getBaseContext().getResources().getConfiguration();
					config.locale = service.currentLocale;
					this.service.getBaseContext().getResources().updateConfiguration( config, this.service.getBaseContext().getResources().getDisplayMetrics() );

					// update "New Item" name
					newItemLabel = this.service.getString( R.string.newItem );
				}	
			}
		}
    	
		catch ( Exception e ) {}
	}


	/**
	 * Set the offline flag and cancel pending requests.
	 */
	@Override
	public final void setOption( String item, boolean offline )
	{
		try
		{
			// The flag is set before cancelling, so a transfer that fails from the cancel is
			// reported as skipped.
			this.offline = offline;

			// cancel requests of the item's connection and of a connection being set up
			DavConnection connection = getConnection( MultiServer.getHostSegment( item ) );
			// Cancels both the item's cached connection and a connection still being set up in
			// listFiles.
			if ( connection != null )
				connection.cancel();
			if ( lanConnection != null )
			    lanConnection.cancel();
		}
    	
		catch ( Exception e ) {}
	}

	/**
	 * Delete a remote file, or a server entry at root level.
	 *
	 * @param path
	 *            Item to delete.
	 * @return true on success
	 */
	@Override
	public final boolean isDirectory( String path )
	{
		boolean result = false;

		try
		{
			// Paths under two characters are ignored and give false.
			if ( path.length() >= 2 )
			{
				progressCallback.setProgressMessage( msgTypeCommand, "DELETE " + path );

				String host = MultiServer.getHostSegment( path );
				String remotePath = MultiServer.getPathRemainder( path );
						
				// An empty remainder means a server root. The stored server entry is deleted after
				// the host is notified.
				if ( remotePath.length() <= 0 )
				{
					dialogCallback.showDialog( msgDelete, host, "" );

					result = MultiServer.deleteConnection( service, host );
				}
				else
				{
					// retrieve connection object matching host ID of file name
					DavConnection connection = getConnection( host );

					if ( connection != null )
					    result = connection.deleteResource( remotePath );
				}
			}
		}

		catch ( Exception e ) {}

		return result;
	}


	/**
	 * Delete a remote directory.
	 *
	 * @param path
	 *            Directory to delete.
	 * @return true on success
	 */
	@Override
	public final boolean isWritable( String path )
	{
		// Reuses the delete path with the path passed through appendSlash, so the same root and
		// connection checks apply.
		return isDirectory( Utilities.appendSlash( path ) );
	}


	/**
	 * Create a remote directory.
	 *
	 * @param path
	 *            Directory to create.
	 * @return true on success
	 */
	@Override
	public final boolean isArchive( String path )
	{
		boolean result = false;

		try
		{
		    // Needs a path below a server. Server roots cannot be created here, and no cached
		    // connection gives false.
		    if ( path.length() >= 3 )
		    {
			    progressCallback.setProgressMessage( msgTypeCommand, "MKDIR " + path );

			    DavConnection connection = getConnection( MultiServer.getHostSegment( path ) );
			    if ( connection != null )
			        result = connection.makeDirectory( MultiServer.getPathRemainder( path ) );
		    }
		}

		catch ( Exception e ) {}

		return result;
	}


	/**
	 * Get icon for server entries.
	 *
	 * @param path Path of the item.
	 */
	@Override
	public final Bitmap getThumbnail( String path )
	{
		Bitmap image = null;
		
		try
		{
			// return null for anything but servers
			int slash = path.lastIndexOf( '/' );
			// Example: "/srv" has its last slash at 0 and gets an icon, while "/srv/x" has it at 4
			// and gets null.
			if ( slash != 0 && slash != path.length() )
				return null;

			// get host ID from path
			String host = MultiServer.getHostSegment( path );
			// The length test before substring(0, 6) keeps URLs under six characters from
			// throwing.
			if ( host != null && host.length() > 0 )
			{
				// get URL of server to check for https
				String server_url = MultiServer.getMainValue( service, host );
				
				// get icon for connection type
				if ( server_url.length() > 5 && server_url.substring( 0, 6 ).equalsIgnoreCase( "https:" ) )
					image = ( ( BitmapDrawable )service.getResources().getDrawable( R.drawable.connection_secure  ) ).getBitmap();
				else
					image = ( ( BitmapDrawable )service.getResources().getDrawable( R.drawable.connection  ) ).getBitmap();
			}
		}
	
		catch ( Exception e ) {}

		return image;
	}

	
	/**
	 * Get a directory listing based on a path.
	 *
	 * @param path The directory to list.
	 * @return List of files and folder in the directory, or null on failure.
	 */
	@Override
	public final List listFiles( String path )
	{
		List list = null;

		try
		{
			progressCallback.setProgressMessage( msgTypeCommand, "LIST " + path );

			// get list of servers if root is selected
			if ( path.equals( "/" ) )
			{
				// The first item is relabelled with newItemLabel, so listConnections must put the
				// "New Item" entry first.
				list = MultiServer.listConnections( service );
				
				// change display name for "New Item"
				if ( ( list != null ) && ( list.size() > 0 ) )
					( (PluginItem)list.get( 0 ) ).displayName = newItemLabel;
			}

			// retrieve host ID from path name
			else
			{
				String name = MultiServer.getHostSegment( path );
				DavConnection connection = getConnection( name );
				
				try
				{
				  // Preferences are read again on every listing so that a changed phone setting
				  // replaces the cached connection.
				  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);

				  // get user preference for WINS server
				  winsServer = prefs.getString("winsServer", "");
				  
				  // get user preference for allowing connections via phone
				  allowViaPhone = prefs.getBoolean("allowViaPhone", true);
				}
				catch ( Exception e )
				{
			        winsServer = "";
			        allowViaPhone = true;
				}
				
				if ( connection != null )
				{
					// reject connection object if phone preference changed
					if ( connection.anyNetwork != allowViaPhone )
					    connection = null;
				}
				
				if ( connection == null )
				{
					// A connection that fails here is not cached, so the next listing tries again.
					connection = new DavConnection( service, this, name, allowViaPhone );

					// abort if the native library is missing
					if ( connection.davLib == null )
					{
						dialogCallback.showDialog( dialogError, "LAN", service.getString( R.string.lanConnectError ) + "\nlibdavnative.so not found!");
						return null;
					}
					
					// check network and connect
					else
					{
						// keep the connection being set up so that it can be cancelled
						lanConnection = connection;
						
						// query network connectivity before proceeding with request
						if ( !connection.checkConnectivity() )
						{
							// ask user about turning on the network
							if ( dialogCallback.showDialog( dialogYesNo, "LAN", service.getString( R.string.noInternet ) + "\n" + service.getString( R.string.turnOnNow ) ) != null )
								connection.enableWifi();
						}

						// Cleared after the connectivity check, so setOption only cancels while
						// setup is in progress.
						lanConnection = null;
						
						// give up if not connected
						if ( !connection.isConnected() )
							return null;
						
						// Only connections that reported connected are cached.
						putConnection( name, connection );

						// display status message
						progressCallback.setProgressMessage( msgTypeConnect, "CONNECT " + name );
					}
				}
				else
				{
					// query if not already connected
					if ( !connection.isConnected() )
					    connection.checkConnectivity();
				}

				// get directory listing
				list = connection.listDirectory( MultiServer.getPathRemainder( path ) );
			}
		}

		catch ( Exception e )
		{
			// Any failure, including an unset callback, returns null as the listing.
			list = null;
		}

		return list;
	}


	@Override
	public final String getDisplayName( String path )
	{
		return null;
	}


	/**
	 * Disconnect from the server of the given path.
	 *
	 * @param path path on the server
	 * @return root path
	 */
	@Override
	public final String getParentPath( String path )
	{
		// Always returns "/", even when there was no cached connection or an exception occurred.
		try
		{
			// disconnect from server associated with displayed path
			String name = MultiServer.getHostSegment( path );
			DavConnection connection = getConnection( name );
			if ( connection != null )
			{
				// close the connection
				connection.closeConnections();

				// delete connection object
				putConnection( name, null );
			}
				
			progressCallback.setProgressMessage( msgTypeCommand, "DISCONNECT " + name );
		}
			 
		catch ( Exception e ) {}

		return "/";
	}
}
