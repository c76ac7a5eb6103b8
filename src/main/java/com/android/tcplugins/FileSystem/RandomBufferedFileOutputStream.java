package com.android.tcplugins.FileSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
* Class for random access to local files
*/
public class RandomBufferedFileOutputStream extends OutputStream
{

	// member variables
	private RandomAccessFile file;
	/**
	 * Only ever set to false, so flush and the writes never sync to the device.
	 */
	private boolean syncWrites;
	
	// open a file for reading and writing
	private RandomBufferedFileOutputStream( File file ) throws FileNotFoundException
	{
		// use the absolute path
		file = file.getAbsoluteFile();

		// open the file for read and write access
		this.file = new RandomAccessFile( file, "rw" );
		syncWrites = false;
	}

	private RandomBufferedFileOutputStream( File file, byte ignored ) throws FileNotFoundException
	{
		this( file );
	}

	private RandomBufferedFileOutputStream( String name ) throws FileNotFoundException
	{
		this( new File( name ) );
	}

	/**
	 * The only public constructor; the byte argument is ignored. "rw" creates a missing file and
	 * keeps existing content, so callers can seek to resume.
	 */
	public RandomBufferedFileOutputStream( String name, byte ignored ) throws FileNotFoundException
	{
		this( name );
	}

	// read bytes from the underlying object
	private int readBytes( byte[] buffer, int bufferOffset, int byteCount )
	{
		try
		{
			// Returns -1 at end of file, as RandomAccessFile does. An IOException is reported as 0
			// bytes read.
			return this.file.read( buffer, bufferOffset, byteCount );
		}
		catch ( IOException e )
		{
			return 0;
		}
	}

	
	// get the current file position
	private long getPosition() throws IOException
	{
		return this.file.getFilePointer();
	}

	
	// change the file length
	private void setLength( long newLength ) throws IOException
	{
		this.file.setLength( newLength );
	}


	// method to determine the file length
	public final long length() throws IOException
	{
		return this.file.length();
	}
	
	// go to an absolute position from the start
	public final void seek( long newPosition ) throws IOException
	{
		// Seeking past the end is allowed; the file only grows when a write follows.
		this.file.seek( newPosition );
	}

	
	// close the underlying file object
	@Override
	public void close() throws IOException
	{
		this.file.close();
	}


	/**
	 * Flush the stream by syncing the file to the device if synchronous writes are enabled.
	 */
	@Override
	public void flush() throws IOException
	{
		if ( syncWrites )
		    file.getFD().sync();
	}

	
	/**
	 * Write a single byte of data to the stream.
	 */
	@Override
	public void write( int oneByte ) throws IOException
	{
		// Writes go straight to the RandomAccessFile at its current position, with no buffering in
		// this class.
		this.file.write( oneByte );
		if ( syncWrites )
		    file.getFD().sync();
	}

	
	/**
	 * Write an array of bytes to the stream.
	 */
	@Override
	public void write( byte[] buffer ) throws IOException
	{
		this.file.write( buffer );
		if ( syncWrites )
		    file.getFD().sync();
	}

	
	/**
	 * Write a sub array of bytes to the stream.
	 * 
	 * buffer the buffer to be written bufferOffset offset in buffer to get bytes from byteCount number of bytes to be
	 * written
	 * @throws java.io.IOException
	 *             If an error occurs trying to write to the target file.
	 */
	@Override
	public void write( byte[] buffer, int bufferOffset, int byteCount ) throws IOException
	{
		this.file.write( buffer, bufferOffset, byteCount );
		if ( syncWrites )
		    file.getFD().sync();
	}
}
