/*
 * Sends one report with a blocking HTTP POST and answers the reply body as text. The type travels
 * URL-encoded in the query string and the JSON goes in the body as UTF-8. Every failure, whether
 * an I/O error or a status other than 200, is logged and becomes null, so callers only test for
 * null.
 */
package com.testin.agent.crash;

import com.testin.agent.base.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Posts a report to the server. */
class HttpSender {

    /** Posts data (JSON) as a request of the given type; answers the server's reply, or null on failure. */
    static String post(String url, String data, String type, int timeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url + "?type="
                    + URLEncoder.encode(type, "UTF-8")).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the output stream before asking for the status sends the whole body before
            // the reply is awaited.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as success; a 201 or 204 also ends in null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.warn("TestinHttpSender", "HTTP " + connection.getResponseCode() + " from " + url);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Logger.warn("TestinHttpSender", "Can't post to " + url + ": " + e);
            return null;
        } finally {
            // Runs on every path, the early null returns included.
            if (connection != null)
                connection.disconnect();
        }
    }
}
