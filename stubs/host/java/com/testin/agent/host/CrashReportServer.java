// Stand-in for the crash report server that com.testin.agent posts to (POST /cpi/crash), on 127.0.0.1.
package com.testin.agent.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stores the reports of each POST to /cpi/crash: a JSON array of reports (or one report object)
 * answers {"en":0}; a body it can't read answers {"en":1} and stores nothing.
 */
public class CrashReportServer {

    private final HttpServer server;
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    /** Starts on 127.0.0.1 at port (0: any free port). */
    public CrashReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cpi/crash", this::handle);
        server.start();
    }

    /** The base URL the reporter's setting (system property testin.report.url) takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The reports stored, in the order they came. */
    public List<JSONObject> reports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    /** Keeps a report and prints it as one line: its type and the first line of its content. */
    private void store(JSONObject report) {
        reports.add(report);
        JSONObject content = report.optJSONObject("content");
        String text = content == null ? report.toString() : content.optString("message", content.toString());
        System.out.println("crash report <- " + report.optString("type") + ": " + text.split("\n")[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int en = 1;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                Object value = new JSONTokener(body).nextValue();
                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    List<JSONObject> received = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++)
                        received.add(array.getJSONObject(i));
                    received.forEach(this::store);
                    en = 0;
                } else if (value instanceof JSONObject) {
                    store((JSONObject) value);
                    en = 0;
                }
            } catch (JSONException e) {
                // unreadable: en stays 1
            }
        }
        byte[] answer = ("{\"en\":" + en + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
