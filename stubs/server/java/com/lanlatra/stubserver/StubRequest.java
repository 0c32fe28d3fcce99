// Stand-in for the app's servers (test side only): one parsed HTTP request (query, form and
// multipart fields merged into one map; uploaded files kept apart).
package com.lanlatra.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses one request. It drops the scheme and host from a proxy-style target, URL-decodes the path
 * and keeps the raw query. Query pairs, then url-encoded body pairs, then multipart text fields
 * are written into one map, so a later source overwrites an earlier key of the same name. File
 * parts go into a separate map with their content types. The get helpers treat missing, empty and
 * "null" values alike and fall back to the given default, and getInt truncates a decimal, so "3.7"
 * gives 3.
 */
final class StubRequest {

    final String method;
    final String path;
    final String host;
    final byte[] body;
    final String contentType;
    /** The query as sent (still encoded), for the forum's sign. */
    final String query;
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();

    /**
     * target is the request line's target as sent: "/path?query", or "http://host/path?query" when
     * this server is used as a proxy; headers are keyed in lower case.
     */
    StubRequest(String method, String target, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.body = body;
        host = String.valueOf(headers.get("host"));
        contentType = String.valueOf(headers.get("content-type"));
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int question = target.indexOf('?');
        path = decode(question < 0 ? target : target.substring(0, question));
        query = question < 0 ? "" : target.substring(question + 1);
        parseForm(question < 0 ? null : target.substring(question + 1));
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (contentType.startsWith("multipart/form-data")) {
            parseMultipart();
        }
    }

    String get(String name) {
        return params.get(name);
    }

    String get(String name, String fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() || "null".equals(value) ? fallback : value;
    }

    int getInt(String name, int fallback) {
        try {
            return (int) Double.parseDouble(get(name, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    double getDouble(String name, double fallback) {
        try {
            return Double.parseDouble(get(name, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The app's query values are not always encoded (ApiParams appends them raw). */
    private void parseForm(String text) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private void parseMultipart() {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headStart = start + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, boundary, headStart);
            if (headEnd < 0 || next < 0) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = attribute(head, "name");
            if (name != null) {
                if (attribute(head, "filename") != null) {
                    files.put(name, content);
                    int type = head.toLowerCase().indexOf("content-type:");
                    fileTypes.put(name, type < 0 ? "application/octet-stream" : head.substring(type + 13).split("\r\n")[0].trim());
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
