/*
 * Loads one server entry's stored settings into public fields and splits the typed server text
 * into scheme, host, port and folder. The constructor reads the entry's preferences and decodes
 * the stored password. It then calls parseServerName(false), so host, port and SSL flag come from
 * serverName while remoteDir keeps its stored value. When a proxy name is set, that proxy's line
 * in the HTTPFIREWALLS preferences fills the proxy fields. parseServerName can be called again
 * after serverName changes; it rewrites serverName in place.
 */
package com.android.tcplugins.FileSystem;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

/**
 * Settings of one server entry, read from its own preferences file (see MultiServer), with the
 * HTTP proxy it names.
 */
public class ConnectSettings {

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    public ContextWrapper context;
    public String connectionName;
    // server as typed, without port and folder; an https:// prefix is kept
    public String serverName = "";
    public boolean hasPort = false;
    /**
     * Replaced by parseServerName: 443 with SSL and 80 otherwise, unless a port is typed.
     */
    public int port = 80;
    public boolean useSsl = false;
    // host name or address, possibly with a domain\ prefix
    public String hostAddress = "";
    public String userName = "";
    public String password = "";
    public String remoteDir = "";
    public boolean unicodeNames = true;
    public boolean deleteBeforeUpload = false;
    public String firewall = "";
    public String proxyHost = "";
    public int proxyPort = 8080;
    public String proxyUser = "";
    public String proxyPassword = "";

    public ConnectSettings(ContextWrapper context, String connectionName) {
        this.context = context;
        this.connectionName = connectionName;

        SharedPreferences prefs = MultiServer.getConnectionPrefs(context, connectionName);
        serverName = prefs.getString("server", "");
        userName = prefs.getString("username", "");
        password = Utilities.decodePassword(prefs.getString("password", ""));
        remoteDir = prefs.getString("remotedir", "");
        unicodeNames = !"0".equals(prefs.getString("", null));
        deleteBeforeUpload = "1".equals(prefs.getString("deleteBeforeUpload", null));
        firewall = prefs.getString("firewall", "");
        // Runs after remoteDir has been read and with takeDir false, so a folder typed in the
        // server field does not override the stored folder.
        parseServerName(false);

        // the proxy is stored as server[:port] \t user \t encoded password
        if (firewall.length() > 0) {
            // The limit of 3 keeps any tab that follows the user part inside the password part. An
            // unknown proxy name yields a single part, so user and password fall back to empty.
            String[] parts = context.getSharedPreferences("HTTPFIREWALLS", Context.MODE_PRIVATE).getString(firewall, "").split("\t", 3);
            String proxy = parts[0];
            int colon = proxy.lastIndexOf(':');
            // A colon at index 0 is not taken as a port separator. For example, host:3128 gives
            // proxyHost host and proxyPort 3128, while a non-numeric port keeps 8080.
            if (colon > 0) {
                proxyPort = parsePort(proxy.substring(colon + 1), proxyPort);
                proxy = proxy.substring(0, colon);
            }
            proxyHost = proxy;
            proxyUser = (parts.length > 1) ? parts[1] : "";
            proxyPassword = (parts.length > 2) ? Utilities.decodePassword(parts[2]) : "";
        }
    }

    /**
     * Surrounding spaces are ignored, so " 8443 " gives 8443, while "abc" or a blank text gives
     * defaultPort.
     */
    private static int parsePort(String text, int defaultPort) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultPort;
        }
    }

    /**
     * Splits serverName, [http[s]://][domain\]host[:port][/dir], into its parts. With takeDir the
     * folder becomes remoteDir; serverName keeps neither port nor folder.
     */
    public void parseServerName(boolean takeDir) {
        String name = serverName.trim();
        String lower = name.toLowerCase();
        String prefix = "";
        useSsl = lower.startsWith(HTTPS_PREFIX);
        if (useSsl) {
            prefix = name.substring(0, HTTPS_PREFIX.length());
            name = name.substring(HTTPS_PREFIX.length());
        } else if (lower.startsWith(HTTP_PREFIX)) {
            name = name.substring(HTTP_PREFIX.length());
        }

        int slash = name.indexOf('/');
        if (slash >= 0) {
            if (takeDir) {
                remoteDir = name.substring(slash + 1);
                // All trailing slashes go, so host/a/b// gives remoteDir a/b.
                while (remoteDir.endsWith("/")) {
                    remoteDir = remoteDir.substring(0, remoteDir.length() - 1);
                }
            }
            name = name.substring(0, slash);
        }

        int colon = name.lastIndexOf(':');
        // hasPort is true even when the port text is not a number; in that case the scheme's
        // default port stays.
        hasPort = colon >= 0;
        port = useSsl ? 443 : 80;
        if (hasPort) {
            port = parsePort(name.substring(colon + 1), port);
            name = name.substring(0, colon);
        }

        hostAddress = name;
        serverName = prefix + name;
    }
}
