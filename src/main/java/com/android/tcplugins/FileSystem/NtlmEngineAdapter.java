/*
 * Adapts jCIFS NTLMSSP messages to the HTTP client's NTLM engine interface. It builds the Base64
 * Type 1 negotiate message, and it turns the server's Base64 Type 2 challenge into the Base64 Type
 * 3 response.
 */
package com.android.tcplugins.FileSystem;

import java.io.IOException;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

final class NtlmEngineAdapter implements NTLMEngine {
  NtlmEngineAdapter(NtlmAuthSchemeFactory parent) {
    schemeFactory = parent;
  }

  private NtlmAuthSchemeFactory schemeFactory;

  public final String generateType1Msg(String name, String host) {
    // Uses jCIFS default flags, with name passed as the domain and host as the workstation.
    return Base64.encode(new Type1Message(Type1Message.getDefaultFlags(), name, host).toByteArray());
  }

  public final String generateType3Msg(String user, String password, String dom, String host, String msg) throws NTLMEngineException {
    try {
      // The challenge is decoded and parsed before the response is built. Note that Type3Message
      // takes password, domain, user and host in a different order from this method's parameters.
      return Base64.encode(new Type3Message(new Type2Message(Base64.decode(msg)), password, dom, user, host, 0).toByteArray());
    } catch (IOException ex) {
      // A malformed challenge is converted to the checked exception type that the interface
      // declares.
      throw new NTLMEngineException("Invalid Type2 message", ex);
    }
  }
}
