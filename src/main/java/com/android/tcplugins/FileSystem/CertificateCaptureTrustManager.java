/*
 * Trust manager given to the SSL layer. During the handshake it stores the server authentication
 * type into its factory's serverAuthType field, where the factory can read it afterwards.
 */
package com.android.tcplugins.FileSystem;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class CertificateCaptureTrustManager implements X509TrustManager {
  CertificateCaptureTrustManager(CustomSSLSocketFactory parent) {
    factory = parent;
  }

  private CustomSSLSocketFactory factory;

  @Override
  public final void checkClientTrusted(X509Certificate[] chain, String auth) {
  }

  @Override
  public final void checkServerTrusted(X509Certificate[] chain, String auth) {
    // Overwritten on every server check, so the field holds the value from the most recent
    // handshake.
    factory.serverAuthType = auth;
  }

  @Override
  public final X509Certificate[] getAcceptedIssuers() {
    return null;
  }
}
