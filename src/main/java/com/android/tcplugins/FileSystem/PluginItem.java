package com.android.tcplugins.FileSystem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class means to represent a single file system item (file or directory).
 */
public class PluginItem implements Parcelable, Comparable
{
	/**
	 * File name to display.
	 */
	public String displayName = null;
	
	/**
	 * File path.
	 */
	public String path = null;

	/**
	 * Is it a directory?
	 */
	public boolean isDirectory = false;

	/**
	 * File size.
	 */
	public long size = -1;

	/**
	 * Last modified time.
	 */
	public long modifiedTime = -1;

	/**
	 * File attributes.
	 */
	public int attributes = 0;

	/**
	 * File permissions.
	 */
	public int permission = 0;

	/**
	 * File flags.
	 */
	public int flags = 0;


	/**
	 * (For Comparable) Compares this item to that item by name, ignoring case.
	 */
	@Override
	public int compareTo( Object comp )
	{
		// Throws ClassCastException for other types and NullPointerException when either
		// displayName is null.
		PluginItem item = (PluginItem)comp;
		return this.displayName.compareToIgnoreCase( item.displayName );
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	
	
	private int compareByName( PluginItem item )
	{
		return this.displayName.compareToIgnoreCase( item.displayName );
	}

	
	/** 
	 * Default constructor
	 **/
	public PluginItem() { }

	/** Constructor used by CREATOR to reconstruct objects sent via Binder  **/
	PluginItem( Parcel in )
	{
		readFromParcel( in );
	}
 
	// (For Parcelable) Writes state to the Parcel
	@Override
	public void writeToParcel( Parcel dest, int parcelableFlags )
	{
		// The write order must match readFromParcel field for field, or every later field is read
		// wrong.
		dest.writeString( displayName );
		dest.writeString( path );
		// A Parcel has no boolean write here, so the flag is sent as byte 1 or 0.
		dest.writeByte( ( byte )( isDirectory ? 1 : 0 ) );
		dest.writeLong( size );
		dest.writeLong( modifiedTime );
		dest.writeInt( attributes );
		dest.writeInt( permission );
		dest.writeInt( flags );
	}
  
	 
	/**
	 * Parcelable requires a public static field named CREATOR to rebuild items received via
	 * Binder.
	 */
	public static final Parcelable.Creator CREATOR =  new PluginItemCreator();
	
	
	private void readFromParcel( Parcel in )
	{
		displayName = in.readString();
		path = in.readString();
		// Any nonzero byte reads as true.
		isDirectory = in.readByte() != 0;
		size = in.readLong();
		modifiedTime = in.readLong();
		attributes = in.readInt();
		permission = in.readInt();
		flags = in.readInt();
	}
}
