package com.zaltatro.datacollect.base.core;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** A statistics server on this machine for the tests: keeps the records posted to it. */
public class StatsServer implements AutoCloseable {
    public final List<JSONObject> records = new CopyOnWriteArrayList<>();
    public volatile int status = 200;
    private final HttpServer server;

    public StatsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/datacollect", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                byte[] body = readAll(in);
                if (status == 200) {
                    JSONArray batch = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("records");
                    for (int i = 0; i < batch.length(); i++) {
                        records.add(batch.getJSONObject(i));
                    }
                }
            } catch (Exception e) {
                status = 400;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        FlowZoneUtils.getInstance().setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/datacollect");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The data of the first record of the type whose data has the field with the value, waiting up to 5 s. */
    public JSONObject await(String type, String field, String value) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        do {
            for (JSONObject r : records) {
                JSONObject data = r.optJSONObject("data");
                if (type.equals(r.optString("type")) && data != null && value.equals(data.optString(field))) {
                    return data;
                }
            }
            Thread.sleep(20);
        } while (System.nanoTime() < end);
        return null;
    }

    @Override
    public void close() {
        FlowZoneUtils.getInstance().setServerUrl(null);
        server.stop(0);
    }
}
