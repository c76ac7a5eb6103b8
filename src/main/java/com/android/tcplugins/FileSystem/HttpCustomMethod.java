/*
 * Request type whose HTTP verb is whatever methodName holds when the client sends it; it is GET by
 * default.
 */
package com.android.tcplugins.FileSystem;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * A request whose HTTP method is set by the caller (GET, PROPFIND, MKCOL, COPY, MOVE).
 */
public class HttpCustomMethod extends HttpRequestBase {

    public String methodName = "GET";

    public HttpCustomMethod(String uri) {
        super();
        // URI.create throws IllegalArgumentException for text that is not a valid URI, so the text
        // must already be percent-encoded.
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return methodName;
    }
}
