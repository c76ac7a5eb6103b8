/*
 * HTTP client auth scheme factory that creates a fresh NTLM scheme on every call, each backed by
 * its own new jCIFS-based engine, so no NTLM state is shared between authentications.
 */
package com.android.tcplugins.FileSystem;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

final class NtlmAuthSchemeFactory implements AuthSchemeFactory {
  NtlmAuthSchemeFactory(DavConnection parent) {
    connection = parent;
  }

  private DavConnection connection;

  public final AuthScheme newInstance(HttpParams params) {
    return new NTLMScheme(new NtlmEngineAdapter(this)); 
  }
}
