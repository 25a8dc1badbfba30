package com.lorvevik.playoneplus.utils;

import com.lorvevik.playoneplus.AppConfig;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/**
 * Serves the splash's intro video on loopback (http://127.0.0.1:2082/video): it relays the video
 * of the app's server (AppConfig's address, "splash_video"), so the player never opens the remote
 * address itself. Started by its constructor.
 */
public class LocalProxyServer extends NanoHTTPD {

    public LocalProxyServer() throws IOException {
        super(InetAddress.getLoopbackAddress().getHostAddress(), 2082); // Fixed port, loopback only
        start(SOCKET_READ_TIMEOUT, true);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String baseUrl = AppConfig.getBaseUrl();
        if (!"/video".equals(session.getUri()) || baseUrl == null || baseUrl.isEmpty()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found");
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + "splash_video").openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Video unavailable: " + responseCode);
            }
            return newChunkedResponse(Response.Status.OK, connection.getContentType(), connection.getInputStream());

        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Internal Server Error: " + e.getMessage());
        }
    }
}
