/*
 * Builds TLS sockets for the HTTP client and, after each handshake, lets the connection go on or
 * stops it according to the server certificate's SHA-256 fingerprint. The private constructor ties
 * a TLS context to a trust manager that records the presented chain into this object.
 * connectSocket and the layered createSocket both end in checkServer. checkServer starts the
 * handshake on its own thread and waits up to HANDSHAKE_TIMEOUT on a lock. It then checks the host
 * name, compares fingerprints and asks the user through pluginFunctions. Callers set fingerprint,
 * hostName, context and pluginFunctions before connecting, and read fingerprint back afterwards.
 */
package com.android.tcplugins.FileSystem;

import android.content.ContextWrapper;

import com.android.tcplugins.WebDAV.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * https socket factory of one connection. Any server certificate is taken in the handshake; its
 * fingerprint is then compared with the stored one, and a new or changed certificate is shown
 * to the user, who accepts or refuses it.
 */
public class CustomSSLSocketFactory implements LayeredSocketFactory {

    private static final int HANDSHAKE_TIMEOUT = 20000;

    // stored fingerprint in, accepted fingerprint out
    public String fingerprint = "";
    public PluginFunctions pluginFunctions = null;
    public String hostName = null;
    public ContextWrapper context = null;
    // set by CertificateCaptureTrustManager and HandshakeCertificateListener during a handshake
    String serverAuthType = null;
    /**
     * Cleared before each handshake; a null or empty chain after the wait ends the connection with
     * an SSLException.
     */
    X509Certificate[] peerCertificates = null;

    /**
     * Optional; when null, no host name check runs before the fingerprint comparison.
     */
    private X509HostnameVerifier verifier = null;
    private final SSLSocketFactory socketFactory;

    private CustomSSLSocketFactory() throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // The trust manager gets this object, so the chain it is given can land in the fields
        // above.
        sslContext.init(null, new TrustManager[] { new CertificateCaptureTrustManager(this) }, null);
        socketFactory = sslContext.getSocketFactory();
    }

    public static CustomSSLSocketFactory getInstance() throws GeneralSecurityException {
        return new CustomSSLSocketFactory();
    }

    public void setVerifier(X509HostnameVerifier verifier) {
        this.verifier = verifier;
    }

    public Socket createSocket() throws IOException {
        return socketFactory.createSocket();
    }

    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
        Socket socket = (sock != null) ? sock : createSocket();
        // Binds only when a local address or port is asked for; a negative local port becomes 0,
        // which lets the system pick one.
        if (localAddress != null || localPort > 0) {
            socket.bind(new InetSocketAddress(localAddress, (localPort < 0) ? 0 : localPort));
        }
        // Connect and read timeouts come from the client's parameters; the handshake itself is
        // timed separately in checkServer.
        socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        return checkServer((SSLSocket) socket, host);
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return checkServer((SSLSocket) socketFactory.createSocket(socket, host, port, autoClose), host);
    }

    public boolean isSecure(Socket sock) {
        return sock instanceof SSLSocket;
    }

    // Runs the handshake and asks the user about a certificate whose fingerprint is not the stored one.
    private synchronized Socket checkServer(SSLSocket socket, String host) throws IOException {
        // The method is synchronized, so two connections never overwrite each other's
        // peerCertificates. The new lock is handed to the listener and the handshake runnable, and
        // the wait ends when the lock is notified or after HANDSHAKE_TIMEOUT milliseconds.
        Object lock = new Object();
        peerCertificates = null;
        socket.addHandshakeCompletedListener(new HandshakeCertificateListener(this, lock));
        // The handshake thread starts while this thread holds the lock, so it cannot notify before
        // wait has released the lock.
        synchronized (lock) {
            new Thread(new HandshakeRunnable(this, socket, lock)).start();
            try {
                lock.wait(HANDSHAKE_TIMEOUT);
            } catch (InterruptedException e) {
            }
        }
        try {
            // A wait that ended with no chain recorded stops here.
            if (peerCertificates == null || peerCertificates.length == 0) {
                throw new SSLException("No server certificate");
            }
            if (verifier != null) {
                verifier.verify(host, peerCertificates[0]);
            }
            String print = fingerprintOf(peerCertificates[0]);
            // A matching stored fingerprint skips the question; with no stored fingerprint the
            // user is always asked.
            if (!print.equals(fingerprint)) {
                // The text after the first backslash is used as the name, so dom\srv is checked as
                // srv. With no backslash, indexOf gives -1 and the whole hostName is used.
                String name = (hostName != null) ? hostName.substring(hostName.indexOf('\\') + 1) : host;
                boolean matches = DomainNameChecker.matchesCertificate(peerCertificates[0], name);
                String question = context.getString(R.string.certificateQuestion) + "\n\n" + print + "\n\n"
                        + context.getString(matches ? R.string.certificateNameMatches : R.string.certificateNameMismatch);
                // A null answer refuses the certificate; any other answer accepts it and puts the
                // new fingerprint in the field.
                if (pluginFunctions.requestInput(name, question) == null) {
                    throw new SSLException("Server certificate refused");
                }
                fingerprint = print;
            }
        } catch (IOException e) {
            // Every refusal or failed check closes the socket before rethrowing, so no socket from
            // a failed check is returned.
            socket.close();
            throw e;
        }
        return socket;
    }

    /**
     * Hex pairs are joined by colons, so bytes 0x0A and 0xFF give 0A:FF; a full SHA-256
     * fingerprint has 32 pairs.
     */
    private static String fingerprintOf(X509Certificate certificate) throws SSLException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
            StringBuilder text = new StringBuilder();
            for (byte b : digest) {
                text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
            }
            return text.toString();
        } catch (GeneralSecurityException e) {
            throw new SSLException(e.getMessage());
        }
    }
}
