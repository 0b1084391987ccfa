/*
 * Blocking HTTP helpers. SendRequest posts a UTF-8 JSON body and collects the reply bytes, and
 * getValue turns a whole stream into UTF-8 text. Both read through the shared readAll loop, which
 * closes its stream when it finishes.
 */
package com.ixderia.sgsdkproject.sgtool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SGStreamTools {

    /** POSTs body as UTF-8 JSON to url and returns the reply bytes, or null on failure. Blocking. */
    public static byte[] SendRequest(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connecting and reading are each limited to ten seconds; a timeout surfaces as an
            // IOException and so as a null result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // A 4xx or 5xx status makes getInputStream throw, so error replies also yield null
            // rather than their body.
            return readAll(conn.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Reads the whole stream (and closes it) as a UTF-8 string. */
    public static String getValue(InputStream inputStream) throws IOException {
        return new String(readAll(inputStream), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            // Closing in finally releases the stream even when a read throws part way through.
            in.close();
        }
    }
}
