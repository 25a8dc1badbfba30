/*
 * Runs a small HTTP server on the loopback address that fetches the URL given in the src query
 * parameter and streams its body back to the caller. A missing or empty src gives 400. Any
 * upstream status other than 200, and any exception, gives 500 with a plain-text reason. Each
 * request opens its own GET connection, with 5-second connect and read timeouts.
 */
package com.lorvevik.playoneplus.utils;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

public class LocalProxy extends NanoHTTPD {

    public LocalProxy() {
        // Binding to the loopback host address means that only processes on the same device can
        // reach port 51190.
        super(InetAddress.getLoopbackAddress().getHostAddress(), 51190); // Fixed port, loopback only
    }

    @Override
    public Response serve(IHTTPSession session) {
        String src = session.getParms().get("src");
        if (src == null || src.isEmpty()) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "Missing 'src' parameter");
        }

        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            int responseCode = connection.getResponseCode();
            // Non-200 successes such as 204 or 206 are also reported as errors.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Failed to fetch URL: " + responseCode);
            }

            InputStream inputStream = connection.getInputStream();
            String mimeType = connection.getContentType();
            // The upstream stream is sent chunked under the upstream Content-Type, which can be
            // null if the server sends none.
            return newChunkedResponse(Response.Status.OK, mimeType, inputStream);

        } catch (Exception e) {
            // If the exception has no message, the body ends in "null".
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Internal Server Error: " + e.getMessage());
        }
    }
}
