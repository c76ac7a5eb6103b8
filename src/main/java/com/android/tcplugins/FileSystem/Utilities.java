/*
 * Small static helpers: charset lookup, MIME type by extension, Base64 text, and the stored form
 * of passwords, which encodePassword and decodePassword convert back and forth.
 */
package com.android.tcplugins.FileSystem;

import android.os.Build;
import android.util.Base64;
import android.webkit.MimeTypeMap;

/**
 * Static helpers shared by the connection, the settings and the screens.
 */
public final class Utilities {

    /**
     * Charset of a code page. The only one asked for is -1, the 8-bit charset used for names when
     * a connection's Unicode option is off.
     */
    public static String getCharsetName(int codePage) {
        return "ISO-8859-1";
    }

    public static String appendSlash(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    // MIME type from the file name's extension, or null when it is not known
    public static String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, so a.d/file has no type, while x.PDF is
        // looked up as pdf.
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
    }

    public static String encodeBase64(String text, String charset) {
        try {
            return Base64.encodeToString(text.getBytes(charset), Base64.NO_WRAP);
        } catch (java.io.UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform's default charset.
            return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
        }
    }

    public static int min(int a, int b) {
        return (a < b) ? a : b;
    }

    /**
     * Stored form of a password. "" and the marker "\t" (password kept by the host) stay as they
     * are.
     */
    public static String encodePassword(String password) {
        if (password == null || password.length() == 0 || password.equals("\t")) {
            return password;
        }
        // Base64 of the UTF-8 bytes without line breaks, so the result fits in one preference
        // string.
        return encodeBase64(password, "UTF-8");
    }

    public static String decodePassword(String stored) {
        if (stored == null || stored.length() == 0 || stored.equals("\t")) {
            return stored;
        }
        try {
            return new String(Base64.decode(stored, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return stored;
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
