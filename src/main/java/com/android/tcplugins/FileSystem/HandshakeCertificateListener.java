/*
 * Records the peer's certificate chain from a completed TLS handshake into the shared
 * CustomSSLSocketFactory and wakes a thread waiting on the lock object passed in. The waiting
 * thread must wait on that same lock object, because notify on it wakes only a waiter on that
 * monitor.
 */
package com.android.tcplugins.FileSystem;

import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

final class HandshakeCertificateListener implements
        HandshakeCompletedListener {

    private CustomSSLSocketFactory socketFactory;
    private final Object lock;

    HandshakeCertificateListener(CustomSSLSocketFactory socketFactory,
            Object lock) {
        super();
        this.socketFactory = socketFactory;
        this.lock = lock;
    }

    // Hands the peer's certificates to the factory and wakes the thread waiting on the lock
    @Override
    public final void handshakeCompleted(HandshakeCompletedEvent evt) {
        try {
            synchronized(lock) {
                // The field is written inside the same synchronized block as the notify. This
                // makes the new value visible to the woken thread once it takes the lock back. If
                // getPeerCertificates or the array cast throws, the catch below swallows it, and
                // both the write and the notify are skipped.
                socketFactory.peerCertificates = (X509Certificate[]) evt
                        .getPeerCertificates();
                lock.notify();
            }
        } catch (Exception e) {}
    }
}
