/*
 * Performs a blocking HTTP GET with fixed timeouts and caller-supplied headers, and reports
 * through IThirdHttpListener. The URL is first percent-escaped byte by byte. The status must be
 * 200. The body is then read whole as UTF-8 and trimmed before it reaches onResponse as a String.
 */
package com.brivirix.wa5.sdk.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class ThirdHttpManager {
    /**
     * Used for both connecting and reading, so a dead server fails within ten seconds for each
     * phase.
     */
    private static final int TIMEOUT_MS = 10000;

    private ThirdHttpManager() {
    }

    /**
     * An HTTP GET that finishes on the calling thread: the body goes to onResponse, a failure or a
     * status other than 200 to onError, both before this returns. Callers run it off the UI thread.
     */
    public static void getAsync(String url, Map<String, String> headers, IThirdHttpListener listener) {
        HttpURLConnection connection = null;
        String body;
        try {
            connection = (HttpURLConnection) new URL(escape(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A null headers map throws here, so it is reported through onError.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            body = read(connection.getInputStream());
        } catch (Exception e) {
            listener.onError(e);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This sits outside the try, so an exception thrown by onResponse reaches the caller, not
        // onError.
        listener.onResponse(body);
    }

    /** Percent-encodes the bytes a URL cannot carry as they are: spaces, controls and non-ASCII text. */
    private static String escape(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Bytes are signed, so every non-ASCII UTF-8 byte is negative and is escaped too: "é"
            // (C3 A9) becomes "%C3%A9" and a space becomes "%20". The '%' sign itself is kept, so
            // an already escaped URL passes through unchanged.
            if (b <= ' ' || b == 0x7f) {
                sb.append(String.format("%%%02X", b & 0xff));
            } else {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Trimming drops a trailing newline, so a body of "2\n" still parses as an index.
            return out.toString("UTF-8").trim();
        }
    }
}
