/*
 * Adds a fixed token header to every request Volley sends through an Apache HttpClient. The token
 * is given once at construction, so a new token needs a new stack.
 */
package com.obnotec.api.http;

import com.android.volley.toolbox.HttpClientStack;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

/**
 * Volley stack that authenticates every request it performs against the backend with the header
 * "Authorization: Token &lt;authToken&gt;".
 */
public class ExtHttpClientStack extends HttpClientStack {

    private final String authToken;

    public ExtHttpClientStack(HttpClient client, String authToken) {
        super(client);
        this.authToken = authToken;
    }

    /**
     * Runs after the request's own headers are set, so this header replaces any other
     * Authorization value.
     */
    @Override
    protected void onPrepareRequest(HttpUriRequest request) throws IOException {
        super.onPrepareRequest(request);
        // The value is the word Token, one space, then the token as given.
        request.setHeader("Authorization", "Token " + authToken);
    }
}
