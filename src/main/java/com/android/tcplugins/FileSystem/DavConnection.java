/*
 * Wraps one WebDAV server connection on Apache HttpClient. initClient lazily builds a single
 * client with a pooled connection manager, an SSL socket factory, proxy settings and NTLM-capable
 * credentials. Each public operation then encodes its path with buildRequestUrl, sends the request
 * through executeWithRetry and maps the HTTP status to an int code or a boolean. Several pieces of
 * state outlive one request: httpContext keeps cookies and auth state, basicAuthEnabled is learned
 * from a listing, and currentRequest lets cancel() abort a request while it runs. closeConnections
 * drops the client, so the next operation rebuilds it from settings.
 */
package com.android.tcplugins.FileSystem;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import com.android.tcplugins.WebDAV.R;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthState;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

/*****************************************************************************

Connection management object

 *****************************************************************************/

public class DavConnection {


    /*****************************************************************************

	Private constants section

	 *****************************************************************************/

    static private final int STATUS_CODE_0 = 0;

    /**
     * Return codes of uploadFile, downloadFile and moveOrCopy. Each method picks a code per
     * failure point rather than by a shared meaning; for example, downloadFile returns
     * STATUS_CODE_6 when a resumed request is not answered with 206.
     */
    static private final int STATUS_CODE_1 = 1;

    static private final int STATUS_CODE_2 = 2;

    static private final int STATUS_CODE_3 = 3;

    static private final int STATUS_CODE_4 = 4;

    static private final int STATUS_CODE_5 = 5;

    static private final int STATUS_CODE_6 = 6;

    static private final int STATUS_CODE_7 = 7;


    /*****************************************************************************

	Private members section

	 *****************************************************************************/

    private ContextWrapper context = null;

    /**
     * Supplies the progress and dialog callbacks. It is also handed to the SSL socket factory and
     * to each upload's FileEntityWithProgress.
     */
    private PluginFunctions pluginFunctions = null;

    /**
     * Stays empty until the first request builds the User-Agent string; after that the cached
     * value is reused for every request.
     */
    private String userAgent = "";

    /**
     * Written by checkConnectivity and enableWifi, and only read back by isConnected.
     */
    private boolean connected = false;

    /**
     * Set by cancel(). It is reset at the start of each download read loop and each enableWifi
     * call, and both of those poll it.
     */
    private boolean cancelled= false;

    /**
     * Turned on by listDirectory once the target auth state shows a Basic scheme. From then on,
     * uploadFile and listDirectory add an Authorization header before the server asks for one.
     */
    private boolean basicAuthEnabled = false;

    /**
     * Holds the request in flight, or null between requests, so that cancel() has something to
     * abort.
     */
    private org.apache.http.client.methods.HttpUriRequest currentRequest = null;

    public boolean anyNetwork = true; //if false, only Wi-Fi or Ethernet is accepted


    //http protocol data

    private org.apache.http.impl.client.DefaultHttpClient httpClient = null;

    /**
     * Built in initClient from the host address without its domain prefix. Its scheme follows
     * settings.useSsl, and every request of this connection is sent to it.
     */
    private org.apache.http.HttpHost targetHost = null;

    /**
     * Uppercase digits indexed by nibble value; for example, byte 0xE4 gives 'E' then '4'.
     */
    private static String HEX_DIGITS="0123456789ABCDEF";

    /**
     * Native helper that parses PROPFIND XML and iterates the resulting entries. It is left null
     * when its construction fails.
     */
    DAVjniLib davLib = null;

    /**
     * Created once per client in initClient and holding the cookie store. Passing it to every
     * execute keeps auth state across requests, which listDirectory reads back.
     */
    private org.apache.http.protocol.HttpContext httpContext = null;

    /**
     * Set-Cookie values from the first response that carries any. Once set, they are never
     * replaced by later responses.
     */
    private String[] cookies = null;

    /**
     * Charset used to encode names when settings.unicodeNames is false, and to decode listing
     * names that are not delivered as UTF-8.
     */
    private String defaultCharset = Utilities.getCharsetName(-1);

    /**
     * Created in initClient. Its fingerprint is compared before and after each execute so that a
     * changed value can be persisted.
     */
    private CustomSSLSocketFactory sslSocketFactory = null;

    /**
     * Per-connection settings loaded by connection name. initClient may replace the password held
     * here with the user's answer.
     */
    ConnectSettings settings;

    /**
     * Bytes in this set, plus every byte at or above 0x80, are percent-encoded. '/' is absent, so
     * path separators pass through unchanged.
     */
    private String unsafeUrlChars = " %<>\"{}|^[]~`@=&#?;";



    /**
     * Only stores its inputs, loads the settings and tries to create the native library. No
     * network work happens until the first operation calls initClient.
     */
    public  DavConnection(ContextWrapper wrapper, PluginFunctions pluginFunctions, String connectionName, boolean anyNetwork) {
        this.context = wrapper;
        this.pluginFunctions = pluginFunctions;

        this.anyNetwork = anyNetwork;
        settings = new ConnectSettings(wrapper, connectionName);

        // UnsatisfiedLinkError is an Error rather than an Exception, so it needs its own catch to
        // keep a missing native library from escaping the constructor.
        try {
            davLib = new DAVjniLib();
        } catch (UnsatisfiedLinkError e) {
            davLib = null;
        } catch (Exception e) {
            davLib = null;
        }
    }


    /*****************************************************************************

	Utility methods

	 *****************************************************************************/

    private static int toUnsignedInt(byte val) {
        // Maps a signed byte to 0–255; for example, -28 becomes 228 (0xE4), which indexes
        // HEX_DIGITS correctly.
        return (val < 0) ? (val + 256) : val;
    }


    /**
     * Combines two hex characters into one value, first character as the high nibble. Letters
     * count from 10 and any other character adds 0; for example, '4','1' gives 0x41 = 65.
     */
    private static int hexPairToByte(byte ch1, byte ch2){
        int value = 0;
        if (ch1>='0' && ch1<='9') value= (ch1-'0'); else if (ch1>='a' && ch1<='z') value=(ch1-'a'+10); else if (ch1>='A' && ch1<='Z') value=(ch1-'A'+10);
        value <<= 4;
        if (ch2>='0' && ch2<='9') value|= (ch2-'0'); else if (ch2>='a' && ch2<='z') value|=(ch2-'a'+10); else if (ch2>='A' && ch2<='Z') value|=(ch2-'A'+10);
        return value;
    }



    /**
     * Used to compare elapsed uptime in the download loop regardless of sign.
     */
    private static long absoluteValue(long val) {
        return (val < 0) ? (-val) : val;
    }


    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * address found, which may be IPv4 or IPv6.
     */
    private static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when no non-loopback address exists or the enumeration throws.
        return "";
    }


    /*****************************************************************************

	HTTP execute retry helper

	 *****************************************************************************/

    private org.apache.http.HttpResponse executeWithRetry(org.apache.http.HttpHost host, org.apache.http.HttpRequest httpReq, org.apache.http.protocol.HttpContext req) throws Exception {

        // A request that already carries a Connection header (added by addDefaultHeaders) is sent
        // as is. Otherwise the same default headers are added here, and both paths run the same
        // two-attempt loop.
        if (httpReq.containsHeader("Connection")) {
            // Runs at most two attempts. A failure whose message contains "broken pipe" is retried
            // once after a one-second pause; any other non-null message zeroes the counter and is
            // rethrown at once. An exception with a null message also gets its one retry, because
            // the cause's message is read but not tested.
            for (int retryCount = 2; retryCount > 0;) {
                retryCount--;
                try {
                    // The SSL factory's fingerprint is snapshotted so that a change made during
                    // this execute is saved to the connection's stored values, where the next
                    // initClient reads it back.
                    String prevFingerprint = sslSocketFactory.fingerprint;
                    org.apache.http.HttpResponse result = httpClient.execute(host, httpReq, req);
                    if (!sslSocketFactory.fingerprint.equals(prevFingerprint)) {
                        MultiServer.setConnectionValue(settings.context, settings.connectionName, "fingerprint", sslSocketFactory.fingerprint);
                    }

                    return result;
                } catch (Exception e) {
                    String msg = e.getMessage();
                    if (msg == null) {
                        if (e.getCause() != null) {
                            msg = e.getCause().getMessage();
                        }
                    } else {
                        if (!msg.toLowerCase().contains("broken pipe")) {
                            retryCount = 0;
                        }
                    }
                    if (retryCount <= 0) {
                        throw e;
                    }
                    // Pauses one second and reports the error before the second attempt; the
                    // original exception is thrown if that attempt fails too.
                    logAndPause("Error, retrying");
                }
            }
            throw new java.lang.Exception("Error");
        } else {
            // Adding Connection here also marks the request, so a later pass through this method
            // takes the first branch and does not duplicate headers.
            httpReq.addHeader("Connection", "Keep-Alive");
            httpReq.addHeader("Cache-Control", "no-cache");

            if (userAgent.length() == 0) {
                String appVer = "";
                String tcVer = "";
                try {
                    // The app's own version name with spaces removed. It stays empty if the lookup
                    // throws.
                    appVer = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
                    appVer = appVer.replace(" ", "");
                } catch (Exception e) {
                }
                try {
                    // The second product token uses the version name of a fixed companion package,
                    // which is empty when that package is not installed or the lookup fails.
                    tcVer = context.getPackageManager().getPackageInfo("com.ghisler.android.TotalCommander", PackageManager.GET_META_DATA).versionName;
                    tcVer = tcVer.replace(" ", "");
                } catch (Exception e) {
                }
                // Built once and cached in userAgent, so both package lookups run only on the
                // first request.
                userAgent = "ezdavplugin/" + appVer + " TotalCommander/" + tcVer + " (Android; en_EN)";
            }
            httpReq.addHeader("User-Agent", userAgent);
        }
        for (int retryCount = 2; retryCount > 0;) {
            retryCount--;
            try {
                // Same fingerprint snapshot and persistence as in the first branch, applied to
                // requests that needed default headers.
                String prevFingerprint = sslSocketFactory.fingerprint;
                org.apache.http.HttpResponse result = httpClient.execute(host, httpReq, req);
                if (!sslSocketFactory.fingerprint.equals(prevFingerprint)) {
                    MultiServer.setConnectionValue(settings.context, settings.connectionName, "fingerprint", sslSocketFactory.fingerprint);
                }

                return result;
            } catch (Exception e) {
                // Same retry decision: only a "broken pipe" message, or a null message, leaves a
                // second attempt.
                String msg = e.getMessage();
                if (msg == null) {
                    if (e.getCause() != null) {
                        msg = e.getCause().getMessage();
                    }
                } else {
                    if (!msg.toLowerCase().contains("broken pipe")) {
                        retryCount = 0;
                    }
                }
                if (retryCount <= 0) {
                    throw e;
                }
                logAndPause("Error, retrying");
            }
        }
        throw new java.lang.Exception("Error");
    }


    /*****************************************************************************

	Message handlers

	 *****************************************************************************/

    private void reportMessage(int msgType, String msg) {
        // Any failure of the callback, including a missing callback, is swallowed so that
        // reporting never breaks an operation.
        try {
            pluginFunctions.progressCallback.setProgressMessage(msgType, msg);
        } catch (Exception e) {
        }

    }


    /**
     * Formats a copied-file message with byte count and transfer rate; when millis is zero or
     * negative, the rate is left out.
     */
    private void logCopyResult(String srcPath, String dstPath, long result, long millis) {
        String message = context.getString(R.string.copied) + " " + srcPath + " -> " + dstPath + ", " + result + " bytes, ";
        if (millis > 0) {
            // Above 1,000,000 ms, millis is first reduced to seconds before dividing. Otherwise
            // bytes are scaled by 1000 before dividing by millis to keep precision; for example,
            // 5,000 bytes in 250 ms gives 20,000.
            long speed = (millis > 1000000) ? (result / (millis / 1000)) : (result * 1000 / millis);
            if (speed < 1000) {
                message += speed * 1000 + " bytes/s";
            } else {
                // Prints kbytes with one decimal. For example, speed 1536 gives 1536/1024 = 1 and
                // (15360/1024) % 10 = 5, so "1.5 kbytes/s".
                message += (int) (speed / 1024) + "." + (int) (speed * 10 / 1024) % 10 + " kbytes/s";
            }
        }
        reportMessage(PluginFunctions.msgTypeCopied, message);
    }


    /*****************************************************************************

	HTTP methods

	 *****************************************************************************/

    private void addDefaultHeaders(org.apache.http.HttpRequest meth) {
        // The Connection header marks that defaults were already added, so a second call here or
        // in executeWithRetry adds nothing. uploadFile and listDirectory call this before adding
        // Authorization; other operations rely on executeWithRetry.
        if (meth.containsHeader("Connection")) {
            return;
        }
        meth.addHeader("Connection", "Keep-Alive");
        meth.addHeader("Cache-Control", "no-cache");

        // Builds and caches the same User-Agent string as executeWithRetry, from the app's and the
        // companion package's version names.
        if (userAgent.length() == 0) {
            String appVer = "";
            String tcVer = "";
            try {
                appVer = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
                appVer = appVer.replace(" ", "");
            } catch (Exception e) {
            }
            try {
                tcVer = context.getPackageManager().getPackageInfo("com.ghisler.android.TotalCommander", PackageManager.GET_META_DATA).versionName;
                tcVer = tcVer.replace(" ", "");
            } catch (Exception e) {
            }
            userAgent = "ezdavplugin/" + appVer + " TotalCommander/" + tcVer + " (Android; en_EN)";
        }
        meth.addHeader("User-Agent", userAgent);
    }


    /**
     * Captures Set-Cookie values only once. While cookies is non-null, later responses are
     * ignored, and a response without Set-Cookie leaves cookies null for the next try.
     */
    private void saveCookies(org.apache.http.HttpResponse response) {
        if (cookies != null) {
            return;
        }
        org.apache.http.Header[] cookHeads = response.getHeaders("Set-Cookie");
        if (cookHeads == null || cookHeads.length <= 0) {
            return;
        }
        cookies = new String[cookHeads.length];
        for (int i = 0; i < cookHeads.length; i++) {
            cookies[i] = cookHeads[i].getValue();
        }
    }


    /**
     * Puts the values captured by saveCookies onto the request as Cookie headers. It does nothing
     * when none were captured.
     */
    private void applyCookies(org.apache.http.client.methods.HttpRequestBase request) {
        if (cookies == null) {
            return;
        }
        for (int i = 0; i < cookies.length; i++) {
            request.setHeader("Cookie", cookies[i]);
        }
    }


    /**
     * Percent-decodes a byte string: each "%XY" becomes one byte, and all other bytes are copied.
     * For example, "a%20b" gives 'a',' ','b'. '+' is left alone.
     */
    static byte[] decodePercent(byte[] str) {
        int input_length = str.length;
        byte[] out = new byte[input_length + 1];
        int ins = 0;
        int outpos = 0;
        byte ch = 0;
        while (ins < input_length) {
            ch = str[ins];
            // A '%' is decoded only when two more bytes follow it, so a trailing "%4" or "%" is
            // copied literally.
            if ((ch == '%') && (ins < input_length - 2)) {
                ch = str[ins + 1];
                byte ch2 = str[ins + 2];
                int value = 0;
                // Hex digits decode as in hexPairToByte: letters count from 10, and any other
                // character contributes 0.
                if (ch >= '0' && ch <= '9') value = (ch - '0'); else if (ch >= 'a' && ch <= 'z') value=(ch-'a'+10); else if (ch>='A' && ch<='Z') value=(ch-'A'+10);
                value <<= 4;
                if (ch2>='0' && ch2<='9') value|= (ch2-'0'); else if (ch2>='a' && ch2<='z') value|=(ch2-'a'+10); else if (ch2>='A' && ch2<='Z') value|=(ch2-'A'+10);
                ch = (byte)value;
                // Skips the two hex digits; the increment below then moves past the '%' position.
                ins += 2;
            }
            out[outpos++] = ch;
            ins++;
        }

        // The output can only be shorter than the input, so the oversized buffer is trimmed to the
        // bytes actually written.
        byte[] out2 = new byte[outpos];
        System.arraycopy(out, 0, out2, 0, outpos);
        return out2;
    }


    /**
     * Two uppercase hex digits for one byte; for example, -28 (0xE4) gives "E4".
     */
    private static String toHexPair(byte b) {
        int charCode = toUnsignedInt(b);

        return "" + HEX_DIGITS.charAt(charCode >> 4) + HEX_DIGITS.charAt(charCode & 0x0000000F);
    }


    /**
     * Counts '/' in every position except the last, so a trailing slash is ignored: "/a/b/" and
     * "/a/b" both give 2. listDirectory passes this count to the native multistatus builder.
     */
    static int countSlashes(String s) {
        int count = 0;
        int len = s.length();
        for (int i = 0; i < (len - 1); i++) {
            if (s.charAt(i) == '/') {
                count++;
            }
        }
        return count;
    }


    /**
     * Turns the path into bytes, using defaultCharset when unicodeNames is off and UTF-8 otherwise
     * (also when settings is null). It then percent-encodes each byte that is negative or in
     * unsafeUrlChars. For example, "a b/ä" in UTF-8 gives "a%20b/%C3%A4".
     */
    private String urlEncode(String src) {
        String enc;
        if (settings != null && !settings.unicodeNames) {
            enc = defaultCharset;
        } else {
            enc = "utf-8";
        }

        byte[] bytesSource = org.apache.http.util.EncodingUtils.getBytes(src, enc);
        int len = bytesSource.length;
        // Every source byte becomes at most three output bytes, so len * 3 is the worst case.
        byte[] bytesDestination = new byte[len * 3];

        int bytesDestinationPos = 0;
        for (int i = 0; i < len; i++) {
            byte b = bytesSource[i];
            // For non-negative bytes the char cast is plain ASCII, so indexOf tests the literal
            // character.
            if (b < 0 || unsafeUrlChars.indexOf((char) b) >= 0) {
                bytesDestination[bytesDestinationPos] = '%';
                int charCode = toUnsignedInt(b);
                bytesDestination[bytesDestinationPos + 1] = (byte) HEX_DIGITS.charAt(charCode >> 4);
                bytesDestination[bytesDestinationPos + 2] = (byte) HEX_DIGITS.charAt(charCode & 0x0000000F);
                bytesDestinationPos += 3;
            } else {
                bytesDestination[bytesDestinationPos] = b;
                bytesDestinationPos++;
            }
        }

        // Every output byte is ASCII, so decoding as UTF-8 reproduces the bytes exactly.
        return org.apache.http.util.EncodingUtils.getString(bytesDestination, 0, bytesDestinationPos, "UTF-8");
    }


    private String buildRequestUrl(String filename) {
        // Removes one leading slash before encoding and adds exactly one after it, so "dir" and
        // "/dir" both give "/dir".
        String tempFilename = (filename.startsWith("/")) ? filename.substring(1) : filename;
        String res = null;
        try {
            res = "/" + urlEncode(tempFilename);
        } catch (Exception e) {
        }
        // Null only when urlEncode threw; every caller treats null as a failed operation.
        return res;
    }


    /*****************************************************************************

	HTTP client initialization

	 *****************************************************************************/

    private boolean initClient() {
        // Sets everything up only while httpClient is null; later calls return true at once. Any
        // exception during setup makes the result false, and callers then fail without sending a
        // request.
        boolean result = true;
        DefaultHttpClient cli = httpClient;
        try {
            if (cli == null) {
                // A tab as password means: ask the user for it
                if (settings.password.equals("\t")) {
                    try {
                        // The dialog's answer replaces the stored password for the lifetime of
                        // this settings object, so the prompt appears only once per client build.
                        // A failing dialog leaves an empty password.
                        settings.password = pluginFunctions.dialogCallback.showDialog(PluginFunctions.msgPassStore, settings.connectionName, "");
                    } catch (Exception e) {
                        settings.password = "";
                    }
                }

                // Up to 100 pooled connections, a 20 s connect timeout and HTTP/1.1.
                org.apache.http.params.HttpParams httpParams = new org.apache.http.params.BasicHttpParams();

                org.apache.http.conn.params.ConnManagerParams.setMaxTotalConnections(httpParams, 100);
                org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
                org.apache.http.params.HttpProtocolParams.setVersion(httpParams, org.apache.http.HttpVersion.HTTP_1_1);

                System.setProperty("http.keepAlive", "true");
                // With Expect: 100-continue, the server can refuse a PUT, for example for
                // authentication, before the body is sent. The client waits up to the 2000 value
                // set below.
                org.apache.http.params.HttpProtocolParams.setUseExpectContinue(httpParams, true);
                httpParams.setIntParameter("WAIT_FOR_CONTINUE", 2000);

                org.apache.http.conn.scheme.SchemeRegistry schemeRegistry = new org.apache.http.conn.scheme.SchemeRegistry();
                // Both schemes are registered on settings.port, so whichever scheme targetHost
                // uses connects to the configured port.
                schemeRegistry.register(new org.apache.http.conn.scheme.Scheme("http", org.apache.http.conn.scheme.PlainSocketFactory.getSocketFactory(), settings.port));
                java.security.KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                // The SSL factory receives the stored fingerprint, plugin callbacks, context and
                // host name; executeWithRetry later compares its fingerprint to detect a change.
                sslSocketFactory = CustomSSLSocketFactory.getInstance();
                sslSocketFactory.setVerifier(org.apache.http.conn.ssl.SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
                sslSocketFactory.pluginFunctions = pluginFunctions;
                sslSocketFactory.fingerprint = MultiServer.getConnectionValue(settings.context, settings.connectionName, "fingerprint");
                sslSocketFactory.hostName = settings.hostAddress;
                sslSocketFactory.context = context;
                schemeRegistry.register(new org.apache.http.conn.scheme.Scheme("https", sslSocketFactory, settings.port));

                // A thread-safe manager backs the client, so keep-alive connections are pooled and
                // reused across operations.
                org.apache.http.conn.ClientConnectionManager cm = new org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager(httpParams, schemeRegistry);
                cli = new DefaultHttpClient(cm, httpParams);
                httpClient = cli;

                httpClient.getParams().setParameter(org.apache.http.client.params.ClientPNames.COOKIE_POLICY, org.apache.http.client.params.CookiePolicy.RFC_2109);

                org.apache.http.auth.NTCredentials proxcred = null;
                org.apache.http.auth.AuthScope proxyAuthScope = null;
                // A proxy is used only when proxyHost is non-empty. Proxy credentials are
                // registered only when proxyUser is also non-empty, and then under the proxy's own
                // scope.
                boolean useProxy = (settings.proxyHost != null && settings.proxyHost.length() > 0);
                if (useProxy) {
                    httpClient.getParams().setParameter("http.route.default-proxy", new HttpHost(settings.proxyHost, settings.proxyPort));
                    if (settings.proxyUser != null && settings.proxyUser.length() > 0) {
                        proxyAuthScope = new org.apache.http.auth.AuthScope(settings.proxyHost, settings.proxyPort);
                        proxcred = new org.apache.http.auth.NTCredentials(settings.proxyUser, settings.proxyPassword, "android", "");
                    }
                }

                org.apache.http.impl.client.BasicCookieStore cookieStore = new BasicCookieStore();
                // One context is shared by all requests of this client, so cookies and
                // authentication state carry over between calls.
                httpContext = new BasicHttpContext();
                httpContext.setAttribute("http.cookie-store", cookieStore);

                // Split an optional domain prefix (domain\host) off the host address
                String domain = "";
                String hostAdr = settings.hostAddress;
                // Example: "CORP\server" gives domain "CORP" and host "server". Because p must be
                // above 0, a leading backslash is not split off.
                int p = hostAdr.indexOf('\\');
                if (p > 0) {
                    domain = hostAdr.substring(0, p);
                    hostAdr = hostAdr.substring(p + 1);
                }
                // Set the target host
                targetHost = new org.apache.http.HttpHost(hostAdr, settings.port, (settings.useSsl) ? "https" : "http");
                // Credentials
                org.apache.http.auth.AuthScope authScope = new org.apache.http.auth.AuthScope(hostAdr, settings.port);
                // Registers the NTLM scheme factory, which receives this connection, under the
                // name "ntlm".
                httpClient.getAuthSchemes().register("ntlm", new NtlmAuthSchemeFactory(this));
                // One NTCredentials object serves every scheme: user and password for Basic or
                // Digest, plus domain and workstation "android" for NTLM.
                org.apache.http.auth.Credentials credentials = new org.apache.http.auth.NTCredentials(settings.userName, settings.password, "android", domain);
                org.apache.http.client.CredentialsProvider credsProvider = new org.apache.http.impl.client.BasicCredentialsProvider();
                credsProvider.setCredentials(authScope, credentials);
                if (useProxy && proxyAuthScope != null) {
                    credsProvider.setCredentials(proxyAuthScope, proxcred);
                }
                httpClient.setCredentialsProvider(credsProvider);
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }



    /*****************************************************************************

	Public members section: DAV connection methods

	 *****************************************************************************/

    public final int uploadFile(String localFile, String remoteFile) {
        // Results: initClient failure gives 6, an unreadable local file 3, a null URL or transport
        // failure 4, a non-2xx status 3, and success 0.
        int result;
        if (this.initClient()) {
            File f = null;
            try {
                f = new File(localFile);
                //Check if file exists
                if (!f.isFile() || !f.canRead()) {
                    return STATUS_CODE_3;
                }
                f.length();
            } catch (Exception e) {
                return STATUS_CODE_3;
            }
            boolean abort = false;
            String targetUrl = this.buildRequestUrl(remoteFile);

            if (targetUrl != null) {
                String mimeType;
                // Sends a PUT whose Content-type comes from the remote file name, falling back to
                // application/octet-stream when none is known.
                org.apache.http.client.methods.HttpPut method = new HttpPut(targetUrl);
                mimeType = Utilities.getMimeType(remoteFile);
                if (mimeType == null || mimeType.length() == 0) {
                    mimeType = "application/octet-stream";
                }
                method.addHeader("Content-type", mimeType);

                // The entity reports progress through pluginFunctions. Turning chunking off makes
                // the request send a Content-Length taken from the file.
                FileEntityWithProgress fileEntity = new FileEntityWithProgress(f, mimeType, pluginFunctions);
                fileEntity.setChunked(false);
                method.setEntity(fileEntity);
                org.apache.http.HttpResponse response = null;
                try {
                    // Published so that cancel() can abort the upload while it is being sent.
                    this.currentRequest = method;
                    addDefaultHeaders(method);
                    // Sent preemptively only after listDirectory has seen the server use Basic.
                    // The encoding charset is always defaultCharset's source, not the unicodeNames
                    // choice.
                    if (this.basicAuthEnabled) {
                        method.addHeader("Authorization", "Basic " + Utilities.encodeBase64(this.settings.userName + ":" + this.settings.password, Utilities.getCharsetName(-1)));
                    }
                    response = this.executeWithRetry(this.targetHost, method, this.httpContext);
                    this.currentRequest = null;
                } catch (Exception e) {
                    this.currentRequest = null;
                    String msg = e.getMessage();
                    if (msg != null && msg.length() > 0) {
                        this.logAndPause(msg);
                    }
                    return STATUS_CODE_4;
                }

                // A missing status line leaves abort false, so it counts as success.
                StatusLine status = response.getStatusLine();
                if (status != null) {
                    int statusCode = status.getStatusCode();
                    abort = statusCode < 200 || statusCode >= 300;
                }

                // readcontent
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        // Draining the body lets the pooled keep-alive connection be reused by the
                        // next request.
                        entity.consumeContent();
                    } catch (Exception e) {
                    }
                }
                result = (!abort) ? STATUS_CODE_0 : STATUS_CODE_3;
            } else {
                result = STATUS_CODE_4;
            }
        } else {
            result = STATUS_CODE_6;
        }
        return result;
    }


    /**
     * Results: initClient failure gives 3, a null URL 2, a local directory path 1, an unopenable
     * local file or missing body 3, a failed seek 4, a transport failure 1, and a resumed request
     * not answered with 206 gives 6. A non-2xx status gives 3, a complete read 0, a cancel 5, and
     * a read exception 4.
     */
    public final int downloadFile(String remoteFile, String localFile, long remoteSize, long fileTime, boolean allowResume) {
        int result;
        if (this.initClient()) {
            String targetUrl = this.buildRequestUrl(remoteFile);
            if (targetUrl != null) {
                //check if destination is valid
                File f = new File(localFile);
                // A directory at the local path cannot be written over, so that case returns 1.
                if (!(f.exists() && f.isDirectory())) {
                    RandomBufferedFileOutputStream fos = null;

                    //open local file
                    try {
                        fos = new RandomBufferedFileOutputStream(localFile, (byte) 0);
                    } catch (Exception e) {
                    }
                    if (fos != null) {
                        long resumePoint = 0;
                        // Resuming starts from the local file's current length. Files under 8192
                        // bytes are downloaded again from 0; for example, 5000 local bytes
                        // restart, while 100,000 bytes seek to offset 100,000.
                        if (allowResume) {
                            try {
                                resumePoint = fos.length();
                                allowResume = true;
                            } catch (Exception e) {
                                allowResume = false;
                            }
                            if (resumePoint < 8192) {
                                allowResume = false;
                                resumePoint = 0;
                            }
                            if (allowResume) {
                                try {
                                    // The local file must be positioned at its end so that
                                    // received bytes append to the existing part.
                                    fos.seek(resumePoint);
                                } catch (Exception e) {
                                    //can't seek, close and return
                                    try {
                                        fos.close();
                                    } catch (Exception e1) {
                                    }
                                    return STATUS_CODE_4;
                                }

                            }
                        }
                        //Create get method
                        HttpCustomMethod meth = new HttpCustomMethod(targetUrl);
                        meth.methodName = "GET";
                        if (allowResume && resumePoint > 0) {
                            // Example: remoteSize 500,000 and resumePoint 100,000 give
                            // "bytes=100000-500000". A remoteSize not above resumePoint leaves the
                            // range open-ended, as "bytes=100000-".
                            String rangeHeader = "bytes=" + resumePoint + "-" + ((remoteSize > resumePoint) ? remoteSize : "");
                            meth.addHeader("Range", rangeHeader);
                        }
                        meth.addHeader("Content-Length", "0");


                        //execute method
                        org.apache.http.HttpResponse response = null;
                        try {
                            this.currentRequest = meth;
                            response = this.executeWithRetry(this.targetHost, meth, this.httpContext);
                            this.currentRequest = null;
                        } catch (Exception e) {
                            this.currentRequest = null;
                            String msg = e.getMessage();
                            if (msg != null && msg.length() > 0) {
                                this.logAndPause(msg);
                            }
                            try {
                                fos.close();
                            } catch (Exception e1) {
                            }

                            return STATUS_CODE_1;
                        }

                        StatusLine status = response.getStatusLine();
                        if (status != null) {
                            int statusCode = status.getStatusCode();
                            // A resumed request must get 206. A plain 200 would send the whole
                            // file from byte 0, which would then be written after the existing
                            // part, so the download stops with 6.
                            if (allowResume && statusCode != 206) {
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                }
                                return STATUS_CODE_6;
                            } else if (statusCode < 200 || statusCode >= 300) {
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                }
                                return STATUS_CODE_3;
                            }
                        }

                        HttpEntity httpEntity = response.getEntity();
                        if (httpEntity != null) {
                            InputStream in = null;
                            try {
                                in = httpEntity.getContent();
                            } catch (Exception e) {
                                try {
                                    fos.close();
                                } catch (Exception e1) {
                                }
                                return STATUS_CODE_3;
                            }


                            // Start of the 200 ms progress throttle, measured on uptime so
                            // wall-clock changes do not affect it.
                            long lastTime = SystemClock.uptimeMillis();



                            // Cleared here so that an earlier cancel() does not stop this
                            // download. currentRequest is already null while reading, so a cancel
                            // now ends the loop only through this flag, giving 5.
                            cancelled = false;
                            byte[] buffer = new byte[65536];
                            // Starts at 4 so that a read exception, which exits the loop through
                            // the catch, leaves 4 as the result.
                            result = STATUS_CODE_4;
                            try {
                                while (true) {
                                    int cnt = in.read(buffer);
                                    if (cnt == -1) {
                                        result = STATUS_CODE_0;
                                        break;
                                    }
                                    if (cnt > 0) {
                                        fos.write(buffer, 0, cnt);
                                    }
                                    // Counts total bytes including the resumed part, so the
                                    // percentage covers the whole file. For example, a
                                    // 1,000,000-byte file resumed at 400,000 with 100,000 read
                                    // shows 50.
                                    resumePoint = resumePoint + cnt;

                                    //Progress reporting
                                    long currentTime = SystemClock.uptimeMillis();
                                    // Progress is reported when the expected size is reached or
                                    // more than 200 ms have passed, and only when remoteSize is
                                    // known to be positive.
                                    if (resumePoint >= remoteSize || absoluteValue(currentTime - lastTime) > 200) {
                                        if (remoteSize > 0) {
                                            try {
                                                // Capped at 100 for servers that send more than
                                                // remoteSize.
                                                pluginFunctions.progressCallback.setProgress(Utilities.min(100, (int) (100.0 * resumePoint / remoteSize)));
                                            } catch (Exception e) {
                                            }
                                        }
                                        lastTime = currentTime;
                                    }
                                    //is cancelled
                                    if (cancelled) {
                                        result = STATUS_CODE_5;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                            }

                            //close
                            try {
                                in.close();
                            } catch (Exception e) {
                            }
                            try {
                                fos.close();
                            } catch (Exception e) {
                            }
                            try {
                                File f2=new File(localFile);
                                // The local modification time is set to fileTime in every outcome
                                // of the read loop, including cancel and read errors.
                                f2.setLastModified(fileTime);
                            } catch (Exception e) {
                            }
                            return result;
                        }
                    }
                    // Reached when the local file could not be opened or the response had no
                    // entity.
                    result = STATUS_CODE_3;
                } else {
                    result = STATUS_CODE_1;
                }
            } else {
                result = STATUS_CODE_2;
            }
        } else {
            result = STATUS_CODE_3;
        }
        return result;
    }


    // The destination is named on the server of target, the connection that dstFile belongs to.
    public final int moveOrCopy(String srcFile, String dstFile, boolean move, boolean overwrite, DavConnection target) {
        // Returns 0 on 2xx, -1 when overwrite is off and the server answers 412, and 1 for any
        // other failure. The request is sent to this connection's host, while Destination names
        // target's host.
        int result;
        if (this.initClient()) {
            boolean abort = false;
            String src = this.buildRequestUrl(srcFile);
            // This local settings refers to target's settings and shadows the field, so the URL
            // parts below come from the destination connection.
            ConnectSettings settings = target.settings;
            String hostAdr = settings.hostAddress;
            int p = hostAdr.indexOf('\\');
            if (p > 0) {
                // Drops the domain prefix, as initClient does for targetHost.
                hostAdr = hostAdr.substring(p + 1);
            }
            String url = ((settings.useSsl) ? "https://" : "http://") + hostAdr;
            if ((settings.useSsl && settings.port != 443) || ((!settings.useSsl) && settings.port != 80)) {
                url += ":" + settings.port;
            }
            url += target.buildRequestUrl(dstFile);
            // src is null only when encoding the source path failed.
            if (src != null && url != null) {
                HttpCustomMethod meth = new HttpCustomMethod(src);
                if (move) {
                    meth.methodName = "MOVE";
                } else {
                    meth.methodName = "COPY";
                }
                meth.addHeader("Destination", url);
                if (!overwrite) {
                    // "F" asks the server not to replace an existing destination; the 412 check
                    // below detects that refusal.
                    meth.addHeader("Overwrite", "F");
                }
                meth.addHeader("Content-Length", "0");

                HttpResponse response = null;
                try {
                    this.currentRequest = meth;
                    response = this.executeWithRetry(this.targetHost, meth, this.httpContext);
                    this.currentRequest = null;
                } catch (Exception e) {
                    this.currentRequest = null;
                    String msg = e.getMessage();
                    if (msg != null && msg.length() > 0) {
                        this.logAndPause(msg);
                    }
                    return STATUS_CODE_1;
                }
                StatusLine status = response.getStatusLine();
                // The body is drained before the status is examined so that the connection goes
                // back to the pool.
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (Exception e) {
                    }
                }
                if (status != null) {
                    int statusCode = status.getStatusCode();
                    abort = statusCode < 200 || statusCode >= 300;
                    if (!abort) {
                        return STATUS_CODE_0;
                    }
                    if (!overwrite && statusCode == 412) {
                        return -1;
                    }
                }
                result = STATUS_CODE_1;
            } else {
                result = STATUS_CODE_1;
            }
        } else {
            result = STATUS_CODE_1;
        }
        return result;
    }


    /**
     * Sends PROPFIND with Depth 1 and parses the multistatus XML through the native library into
     * PluginItem entries. Returns null on any request, status or parse failure, and also when the
     * response has no body.
     */
    public final List listDirectory(String currentPath) {
        List list = null;
        if (this.initClient()) {
            boolean abort = false;
            String httpPath = this.buildRequestUrl(currentPath);
            if (httpPath != null) {
                HttpCustomMethod meth = new HttpCustomMethod(httpPath);
                meth.methodName = "PROPFIND";
                meth.addHeader("Depth", "1");
                meth.addHeader("Content-Length", "0");
                org.apache.http.HttpResponse response = null;
                try {
                    this.currentRequest = meth;
                    addDefaultHeaders(meth);
                    if (this.basicAuthEnabled) {
                        meth.addHeader("Authorization", "Basic " + Utilities.encodeBase64(this.settings.userName + ":" + this.settings.password, Utilities.getCharsetName(-1)));
                    }
                    response = this.executeWithRetry(this.targetHost, meth, this.httpContext);
                    // After the exchange, the target auth state in httpContext shows which scheme
                    // answered. A name containing "Basic" turns on preemptive Basic headers for
                    // later uploads and listings.
                    AuthState authState = (AuthState) this.httpContext.getAttribute(ClientContext.TARGET_AUTH_STATE);
                    AuthScheme scheme = authState.getAuthScheme();
                    if (!this.basicAuthEnabled && scheme != null) {
                        this.basicAuthEnabled = authState.getAuthScheme().toString().contains("Basic");
                    }

                    this.currentRequest = null;
                    // The first listing response carrying Set-Cookie fills cookies.
                    saveCookies(response);
                } catch (UnknownHostException e) {
                    this.currentRequest = null;
                    String msg = e.getMessage();
                    if (msg == null) {
                        msg = "";
                    }
                    if (e instanceof UnknownHostException) {
                        // Unknown hosts are reported with the localized invalid-address text in
                        // front of the exception message.
                        msg = context.getString(R.string.invalidAddress) + "\n" + msg;
                    }
                    if (msg.length() > 0) {
                        String msg2 = e.getMessage();
                        if (msg2 != null && msg2.length() > 0 && !msg.equals(msg2)) msg += "\n" + msg2;
                        logAndPause(msg);
                    }
                    return null;
                } catch (Exception e) {
                    this.currentRequest = null;
                    // Other failures report their message after a pause; an empty message reports
                    // nothing. Both handlers return null.
                    String msg = e.getMessage();
                    if (msg == null) {
                        msg = "";
                    }
                    if (e instanceof UnknownHostException) {
                        msg = context.getString(R.string.invalidAddress) + "\n" + msg;
                    }
                    if (msg.length() > 0) {
                        String msg2 = e.getMessage();
                        if (msg2.length() > 0 && !msg.equals(msg2)) msg += "\n" + msg2;
                        logAndPause(msg);
                    }
                    return null;
                }

                StatusLine status = response.getStatusLine();
                if (status != null) {
                    int statusCode = status.getStatusCode();
                    abort = statusCode < 200 || statusCode >= 300;
                    if (abort) {
                        // A non-2xx status reports the reason phrase and drains the body before
                        // returning null.
                        logAndPause(status.getReasonPhrase());
                        //read Content
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            try {
                                entity.consumeContent();
                            } catch (Exception e) {
                            }
                        }
                        return null;
                    }
                }
                // UTF-8 is first taken from the Content-Type header; otherwise the XML declaration
                // is checked after reading.
                boolean responseUtf8 = false;
                if (status != null) {
                    Header typeheader = response.getFirstHeader("content-type");
                    if (typeheader != null) {
                        String type = typeheader.getValue();
                        if (type != null) {
                            if (type.toLowerCase().contains("utf-8")) {
                                responseUtf8 = true;
                            }
                        }
                    }
                }


                org.apache.http.HttpEntity entity = response.getEntity();
                int xmlParser = 0;
                if (entity != null) {
                    // Native parser handle; it stays 0 when there is no body, which skips the
                    // entry building below.
                    xmlParser = davLib.createXmlParser();
                    InputStream in = null;
                    try {
                        in = entity.getContent();
                    } catch (Exception e) {
                        davLib.xmlAbortParsing(xmlParser);
                        return null;
                    }

                    boolean parseFailed = false;
                    byte[] buffer = new byte[32768];
                    boolean xmlDetected = false;
                    // Collects the start of the body, decoded as UTF-8, for declaresUtf8.
                    // Accumulation stops once it exceeds 1024 characters.
                    String bufferStr = "";
                    // A read error ends the body like its end; only a parse error fails the listing
                    try {
                        while (true) {
                            int cnt = in.read(buffer);

                            if (cnt == -1) {
                                break;
                            }
                            if (cnt > 0) {
                                if (!xmlDetected) {
                                    bufferStr += org.apache.http.util.EncodingUtils.getString(buffer, 0, cnt, "UTF-8");
                                    if (bufferStr.length() > 1024) {
                                        xmlDetected = true;
                                    }
                                }
                                // Each block is fed to the native parser as it arrives; a non-zero
                                // return aborts parsing and fails the listing.
                                if (davLib.xmlParseBlock(xmlParser, buffer, cnt) != 0) {
                                    reportMessage(PluginFunctions.msgTypeError, "xml parse error");
                                    davLib.xmlAbortParsing(xmlParser);
                                    parseFailed = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    // On a parse error the stream is closed and drained, and after a one-second
                    // pause the listing returns null.
                    if (parseFailed) {
                        try {
                            in.close();
                            entity.consumeContent();
                        } catch (Exception e) {
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                        return null;
                    }
                    if (responseUtf8 == false) {
                        // The XML declaration decides UTF-8 only when the header did not already
                        // say so.
                        responseUtf8 = declaresUtf8(bufferStr);
                    }
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                    try {
                        entity.consumeContent();
                    } catch (Exception e) {
                    }
                }
                if (xmlParser != 0) {
                    int slashCount = countSlashes(currentPath);
                    // The native side builds entries from the parsed data, given the UTF-8 flag
                    // and the slash count of the requested path. A result of 0 leaves list null.
                    int mulStat = davLib.davCreateMultistatusFromStorage(xmlParser, responseUtf8, false, slashCount);
                    if (mulStat != 0) {
                        list = new ArrayList(16);
                        while (true) {
                            // Each call returns the next entry's name bytes, or null at the end.
                            // The size, modified, attributes and flags fields of davLib then
                            // describe that entry.
                            byte[] name = davLib.davReaddir(mulStat);
                            if (name == null) {
                                break;
                            }
                            PluginItem item = new PluginItem();

                            // Flag bit 1 means the name bytes are UTF-8 text as they are. For a
                            // UTF-8 response, the name is decoded, re-encoded in defaultCharset,
                            // percent-decoded and decoded again. Otherwise the raw bytes are
                            // percent-decoded and read in defaultCharset; for example, "a%20b"
                            // becomes "a b".
                            if ((davLib.flags & 1) != 0) {
                                item.displayName = org.apache.http.util.EncodingUtils.getString(name, "UTF-8");
                            } else if (responseUtf8) {
                                item.displayName = org.apache.http.util.EncodingUtils.getString(decodePercent(org.apache.http.util.EncodingUtils.getBytes(org.apache.http.util.EncodingUtils.getString(name, "UTF-8"), defaultCharset)), defaultCharset);
                            } else {
                                item.displayName =  org.apache.http.util.EncodingUtils.getString(decodePercent(name),defaultCharset);
                            }


                            item.size = davLib.size;
                            item.modifiedTime = davLib.modified;
                            item.attributes = davLib.attributes;


                            // 0x10: directory attribute
                            item.isDirectory = (davLib.attributes & 0x10) != 0;


                            list.add(item);
                        }
                    }
                }
            }
        }
        return list;
    }


    /**
     * Returns the value stored by the last checkConnectivity or enableWifi call without checking
     * the network again.
     */
    public final boolean isConnected() {
        return this.connected;
    }


    /**
     * Connected means an active network exists. When anyNetwork is false, it must also be Wi-Fi or
     * Ethernet, so a mobile-only connection gives false. Any exception gives false.
     */
    public final boolean checkConnectivity() {
        this.connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            this.connected = info != null;
            if (!anyNetwork && connected) {//Only Wi-Fi or Ethernet counts
                int type = info.getType();
                this.connected = type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET;
            }
        } catch (Exception e) {
            this.connected = false;
        }

        return this.connected;
    }


    /**
     * Sends DELETE and returns true only on a 2xx status. Default headers come from
     * executeWithRetry, and no preemptive Basic header is added.
     */
    public final boolean deleteResource(String remoteFile) {
        boolean result;
        if (this.initClient()) {
            boolean abort = false;
            String targetUrl = this.buildRequestUrl(remoteFile);
            if (targetUrl != null) {

                org.apache.http.client.methods.HttpDelete method = new HttpDelete(targetUrl);
                method.addHeader("Content-Length", "0");

                org.apache.http.HttpResponse response = null;
                try {
                    this.currentRequest = method;
                    response = this.executeWithRetry(this.targetHost, method, this.httpContext);
                    this.currentRequest = null;
                } catch (Exception e) {
                    this.currentRequest = null;
                    String msg = e.getMessage();
                    if (msg != null && msg.length() > 0) {
                        this.logAndPause(msg);
                    }
                    return false;
                }

                StatusLine status = response.getStatusLine();
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (Exception e) {
                    }
                }
                if (status != null) {
                    int statusCode = status.getStatusCode();
                    abort = statusCode < 200 || statusCode >= 300;
                    if (!abort) {
                        return true;
                    }
                }
                result = false;

            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }


    /**
     * Turns Wi-Fi on, then polls checkConnectivity about once per second for up to 20 tries.
     * cancel() ends the wait early, and the last connectivity result is returned.
     */
    public final boolean enableWifi() {

        WifiManager wm = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        try {
            this.cancelled = false;
            this.connected = wm.setWifiEnabled(true);
            // setWifiEnabled returning false ends at once without polling.
            if (!this.connected) {
                return this.connected;
            }
            int timeout = 20;
            while (timeout > 0) {
                // This local shadows the field, but checkConnectivity writes the field too, so the
                // value returned below matches the last poll.
                boolean connected = checkConnectivity();
                if (connected) {
                    break;
                }
                timeout--;
                Thread.sleep(1000, 0);
                if (this.cancelled) {
                    break;
                }
            }
        } catch (Exception e) {
            this.connected = false;
        }
        

        return this.connected;
    }


    /**
     * Sends MKCOL for the encoded path and returns true only on a 2xx status; every failure path
     * returns false.
     */
    public final boolean makeDirectory(String name) {
        boolean result;
        if (this.initClient()) {
            boolean abort = false;
            String targetUrl = this.buildRequestUrl(name);
            if (targetUrl != null) {

                HttpCustomMethod method = new HttpCustomMethod(targetUrl);
                method.methodName = "MKCOL";
                method.addHeader("Content-Length", "0");

                //execute method
                org.apache.http.HttpResponse response = null;
                try {
                    this.currentRequest = method;
                    response = this.executeWithRetry(this.targetHost, method, this.httpContext);
                    this.currentRequest = null;
                } catch (Exception e) {
                    this.currentRequest = null;
                    String msg = e.getMessage();
                    if (msg != null && msg.length() > 0) {
                        this.logAndPause(msg);
                    }
                    return false;
                }
                StatusLine status = response.getStatusLine();
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (Exception e) {
                    }
                }
                if (status != null) {
                    int statusCode = status.getStatusCode();
                    abort = statusCode < 200 || statusCode >= 300;
                    if (!abort) {
                        return true;
                    }
                }
                result = false;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }


    /**
     * The flag stops the download loop and the enableWifi wait. Aborting the current request makes
     * its execute throw, which each caller turns into its own failure result.
     */
    public final void cancel() {
        this.cancelled = true;
        try {
            org.apache.http.client.methods.HttpUriRequest meth = this.currentRequest;
            if (meth != null) {
                meth.abort();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes idle connections and shuts the manager down. Clearing httpClient makes the next
     * initClient rebuild the client, context, credentials and SSL factory from settings.
     */
    public final void closeConnections() {
        DefaultHttpClient cli = this.httpClient;
        if (cli != null) {
            ClientConnectionManager cm = cli.getConnectionManager();
            if (cm != null) {
                cm.closeIdleConnections(0, TimeUnit.SECONDS);
                httpClient.getConnectionManager().shutdown();
            }
            this.httpClient = null;
        }
    }

    /**
     * Finds the first "encoding" in the lowercased text and skips whitespace, '=' and double
     * quotes. It returns true when the next five characters are "utf-8" and at least one more
     * character follows; for example, encoding="UTF-8"?> gives true.
     */
    private static boolean declaresUtf8(String xmlStr) {
        xmlStr = xmlStr.toLowerCase();
        int encodingPos = xmlStr.indexOf("encoding");
        int len = xmlStr.length();
        if (encodingPos >= 0) {
            encodingPos += 8;
            while ((encodingPos < len) && (" \t\n\r=\"".indexOf(xmlStr.charAt(encodingPos)) >= 0)) {
                encodingPos++;
            }
            if (len > (encodingPos + 5) && xmlStr.substring(encodingPos, encodingPos + 5).equals("utf-8")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the error to the progress callback, logs it under the tag "DAV" and sleeps one
     * second. That gives the pause before executeWithRetry's second attempt and after failed
     * operations.
     */
    private void logAndPause(String errMsg) {
        reportMessage(PluginFunctions.msgTypeError, errMsg);
        Log.d("DAV", errMsg);
        try {
            Thread.sleep(1000);
        } catch (Exception e1) {
        }
    }

}
