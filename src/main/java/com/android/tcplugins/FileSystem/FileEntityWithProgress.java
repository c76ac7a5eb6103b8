/*
 * Sends a local file as an HTTP request body and turns the bytes written so far into a percentage
 * for the plugin's progress callback. writeTo copies the file in 32 KiB chunks to the given
 * stream. It reports at most about every 200 ms and when the full length has gone out, and it
 * stops early once the plugin's offline flag is set.
 */
package com.android.tcplugins.FileSystem;

import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/*
    FileEntityWithProgress maps a local file as an HTTP entity and reports
    the upload progress through the plugin's progress callback.
 */

public class FileEntityWithProgress extends AbstractHttpEntity implements Cloneable {
    private File file;
    /**
     * Supplies the progress callback and the offline flag, which is polled after every chunk; it
     * must be non-null while writeTo runs.
     */
    private PluginFunctions pluginFunctions;

    public FileEntityWithProgress(File file, String contentType, PluginFunctions pluginFunctions) {
        super();
        this.file = file;
        this.pluginFunctions = pluginFunctions;
        setContentType(contentType);
    }

    private static long abs(final long n) {
        return (n < 0L) ? -n : n;
    }

    public InputStream getContent() throws IOException {
        return new BufferedInputStream(new FileInputStream(this.file));
    }

    public long getContentLength() {
        // A null file reports length 0, and writeTo then skips every progress report because it
        // divides only by a positive length.
        long length = 0L;
        if (this.file != null) {
            length = this.file.length();
        }
        return length;
    }

    /**
     * Each getContent call opens a fresh stream on the file, so the body can be sent more than
     * once.
     */
    @Override
    public boolean isRepeatable() {
        return true;
    }

    public boolean isStreaming() {
        return false;
    }

    public void writeTo(final OutputStream outputStream) throws IOException {
        if (outputStream != null) {
            InputStream content;
            long transferred;
            int read;
            long contentLength;
            content = this.getContent();
            try {
                final byte[] buffer = new byte[32768];
                transferred = 0L;
                contentLength = this.getContentLength();
                long lastTime = SystemClock.uptimeMillis();
                while (true) {
                    read = content.read(buffer);
                    // read returns -1 at end of file; 0 is also taken as the end here.
                    if (read <= 0) {
                        outputStream.flush();
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                    transferred += read;
                    final long currentTime = SystemClock.uptimeMillis();
                    // report progress at the end or at most every 200 ms
                    if (transferred >= contentLength || abs(currentTime - lastTime) > 200L) {
                        lastTime = currentTime;
                        if (contentLength > 0L) {
                            try {
                                // The percentage is computed in double, so 100.0 * transferred
                                // cannot overflow a long: 50,000 of 200,000 bytes gives 25. A
                                // failing callback is ignored, so the upload goes on.
                                this.pluginFunctions.progressCallback.setProgress(Utilities.min(100, (int) (100.0 * transferred / contentLength)));
                            } catch (Exception e) {}
                            lastTime = currentTime;
                        }
                    }
                    // When the plugin goes offline, the loop flushes what it has written and
                    // returns normally, so the body ends short without an exception.
                    if (this.pluginFunctions.offline) {
                        outputStream.flush();
                        break;
                    }
                }
                return;
            }
            finally {
                // Closing in finally releases the file even when a write throws.
                content.close();
            }
        }
    }
}
