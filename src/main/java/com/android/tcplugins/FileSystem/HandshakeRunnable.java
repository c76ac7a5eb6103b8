/*
 * Runnable that performs the TLS handshake on the given socket so it can run on another thread. If
 * the handshake throws, it wakes one thread waiting on the shared done monitor.
 */
package com.android.tcplugins.FileSystem;

import javax.net.ssl.SSLSocket;

final class HandshakeRunnable implements Runnable {
  HandshakeRunnable(CustomSSLSocketFactory parent, SSLSocket inputSocket, Object inputDone) {
    factory = parent;
    socket = inputSocket;
    done = inputDone;
  }

  private CustomSSLSocketFactory factory;
  private final SSLSocket socket;
  private final Object done;

  @Override
  public final void run() {
    try {
      socket.startHandshake();
    } catch (Exception e) {
      try {
        // notify is only legal while holding the monitor, hence the synchronized block; any error
        // from it is swallowed.
        synchronized (done) {
          done.notify();
        }
      } catch (Exception ex) {
      }
    }
  }
}
