// Stand-in for the app's servers (test side only). One small HTTP/1.1 server on 127.0.0.1 answers:
//   /XxxApi.php?...            the legacy app API (LegacyApi)      <- RequestManager.setBaseUrl(baseUrl())
//   /facade/...                the payment/shop facade (PayFacade) <- preference key_test_host = facadeUrl()
//   PUT/GET/DELETE /<key>      the picture object store (Aliyun OSS PutObject/GetObject/DeleteObject)
//                              <- OssUploadManager.endpoint = ossEndpoint(), with this server as the JVM's
//                                 HTTP proxy (useAsHttpProxy()), see ossEndpoint()
//   /api.php, /user/detail, /site/..., ...  the lib.api BaseApi endpoints (LibApi; AccountApi's and
//                              MerchantApi's PHP and baseOutput calls go to LegacyApi and PayFacade)
//                              <- BaseApi.setBaseUrl(baseUrl()), or key_test_host = facadeUrl(): every
//                                 path is also served under /facade
//   /kf5/...                   the help desk (HelpDeskApi)       <- preference key_kf5_host = HelpDeskApi.url(server)
// It reads request lines leniently (raw UTF-8 and spaces, as ApiParams.toQueryString leaves them),
// which com.sun.net.httpserver refuses with 400; one request per connection (Connection: close).
// Start: StubServer.start(0) in a test, or
//   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.lanlatra.stubserver.StubServer -Dstub.port=8080
// (-Dexec.args would also replace the arguments of the pom's aapt step, so the port is a property).
package com.lanlatra.stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newFixedThreadPool(4);
    private final Store store;
    private final LegacyApi legacy;
    private final PayFacade facade;
    private final LibApi lib;
    private final HelpDeskApi helpDesk;

    private StubServer(ServerSocket socket, String seed) throws Exception {
        this.socket = socket;
        this.store = new Store(baseUrl(), seed);
        this.legacy = new LegacyApi(store);
        this.lib = new LibApi(store);
        this.facade = new PayFacade(store, lib);
        this.helpDesk = new HelpDeskApi(store);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with the seed file at seedPath, or seed.json of the class path. */
    public static StubServer start(int port, String seedPath) throws Exception {
        final StubServer server = new StubServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()),
                Store.readSeed(seedPath));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                server.accept();
            }
        }, "stub-server-" + server.port());
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public static StubServer start(int port) throws Exception {
        return start(port, null);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** For RequestManager.setBaseUrl (or MessageService code 125). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** For the key_test_host preference, which replaces PaymentClient.getBaseUrl(). */
    public String facadeUrl() {
        return baseUrl() + "/facade";
    }

    /**
     * For OssUploadManager.endpoint. The OSS SDK 2.9.5 sends a null Host header (and fails) for an
     * endpoint it takes for an IP, and under Robolectric it takes every resolvable name, localhost
     * too, for one. For an OSS host name it sends PUT http://<bucket>.<host>/<key>, which reaches
     * this server when it is the HTTP proxy: call useAsHttpProxy() (loopback addresses stay direct).
     */
    public String ossEndpoint() {
        return "http://oss-cn-beijing.aliyuncs.com";
    }

    /** Sets http.proxyHost/http.proxyPort of this JVM to this server (and stop() clears them). */
    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /** Bytes stored under an object key ("jiagenjin/a.jpg"), or null. */
    public byte[] object(String key) {
        synchronized (store) {
            return store.objects.get(key);
        }
    }

    /** For tests: the last code sent to a mobile (its SMS code), or with "captcha" the code drawn in the last captcha picture. */
    public String lastCode(String to) {
        synchronized (store) {
            List<JSONObject> captchas = store.where("captchas", null, null);
            String[] code = store.phoneCodes.get(to);
            if ("captcha".equals(to)) {
                return captchas.isEmpty() ? null : captchas.get(captchas.size() - 1).optString("code");
            }
            return code == null ? null : code[0];
        }
    }

    public void stop() throws IOException {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        socket.close();
        workers.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080),
                args.length > 1 ? args[1] : System.getProperty("stub.seed"));
        System.out.println("Stand-in server: app API " + server.baseUrl() + ", facade " + server.facadeUrl()
                + ", OSS endpoint " + server.ossEndpoint() + " through HTTP proxy 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                workers.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** A reply: status, headers and body. */
    private static final class Reply {
        final int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.body = body;
            if (type != null) {
                headers.put("Content-Type", type);
            }
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String line = readLine(in);
            int first = line.indexOf(' ');
            int last = line.lastIndexOf(" HTTP/");
            Map<String, String> headers = new HashMap<>();
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                if (colon > 0) {
                    headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
                }
            }
            Reply reply;
            if (first < 0 || last <= first) {
                reply = new Reply(400, "text/plain", "bad request line".getBytes(StandardCharsets.UTF_8));
            } else {
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    client.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                }
                StubRequest request = new StubRequest(line.substring(0, first), line.substring(first + 1, last).trim(),
                        headers, readBody(in, headers));
                if (helpDesk.isStream(request)) {
                    helpDesk.stream(request, client.getOutputStream());
                    return;
                }
                try {
                    synchronized (store) {
                        reply = route(request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
            write(client.getOutputStream(), reply);
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }

    /**
     * BaseApi reads its base URL from key_test_host as the facade does, so every API path is also
     * served under /facade; the facade's own paths are also served at the root.
     */
    private Reply route(StubRequest r) throws Exception {
        boolean underFacade = r.path.equals("/facade") || r.path.startsWith("/facade/");
        String path = underFacade ? r.path.substring("/facade".length()) : r.path;
        if (r.path.startsWith(HelpDeskApi.PREFIX + "/")) {
            return json(helpDesk.handle(r.path.substring(HelpDeskApi.PREFIX.length()), r));
        }
        if ("/pay/verifyCode".equals(path)) {
            return new Reply(200, "image/png", lib.captcha());
        }
        JSONObject reply = lib.handle(path, r);
        if (reply != null) {
            return json(reply);
        } else if (path.toLowerCase().endsWith(".php")) {
            return json(legacy.handle(r));
        } else if (underFacade || path.matches("/(user|pay|product|vendor|housekeep)/.*")) {
            return json(facade.handle(path, r));
        }
        return objects(r);
    }

    /**
     * OSS object store: the path is the object key. Through the proxy the SDK sends
     * PUT http://<bucket>.oss-cn-beijing.aliyuncs.com/<key> (Host header: the bucket host); a
     * device reaching this server by a plain host name ("http://localhost:port" on Android) sends
     * PUT /<key> with no bucket. GET serves the stored bytes (also at the app's fileUrlPrefix + key).
     */
    private Reply objects(StubRequest r) {
        String key = r.path.replaceFirst("^/+", "");
        Reply reply;
        if ("PUT".equals(r.method) && !key.isEmpty()) {
            store.objects.put(key, r.body);
            store.objectTypes.put(key, r.contentType);
            reply = new Reply(200, null, new byte[0]);
            reply.headers.put("ETag", "\"" + Store.digest("MD5", r.body).toUpperCase() + "\"");
        } else if ("DELETE".equals(r.method)) {
            store.objects.remove(key);
            reply = new Reply(204, null, new byte[0]);
        } else if ("GET".equals(r.method) && store.objects.containsKey(key)) {
            String type = store.objectTypes.get(key);
            return new Reply(200, "null".equals(String.valueOf(type)) ? "application/octet-stream" : type, store.objects.get(key));
        } else {
            reply = new Reply(404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><Key>" + key + "</Key></Error>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        reply.headers.put("x-oss-request-id", Store.randomHex(12));
        return reply;
    }

    private static Reply json(JSONObject reply) {
        return new Reply(200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void write(OutputStream out, Reply reply) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(reply.status < 300 ? " OK" : " Error")
                .append("\r\nConnection: close\r\n");
        if (reply.status != 204) {
            head.append("Content-Length: ").append(reply.body.length).append("\r\n");
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(reply.body);
        out.flush();
    }

    /** One header line, read as UTF-8 (the app leaves UTF-8 text unencoded in its queries). */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                    size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                copy(in, body, size);
                readLine(in);
            }
            for (String trailer = readLine(in); !trailer.isEmpty(); trailer = readLine(in)) {
                // trailers are not used
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, count));
            if (n < 0) {
                throw new IOException("body cut short");
            }
            out.write(buffer, 0, n);
            count -= n;
        }
    }
}
