// Stand-in for every server the app talks to: the ticket server and its pay gateway, the bank,
// and the app's own update.example, api.example, trainapi.example and feedback.example. One
// loopback server that the JVM's proxy settings point at; it answers CONNECT and speaks TLS with
// its own certificate (stubs/stubs.jks, made with keytool; the test JVM trusts it through
// javax.net.ssl.trustStore). Requests are routed on their path.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer {

    private static StubServer instance;

    public final TicketServer tickets;
    public final AppBackend backend;
    public final PayStandIn pay;
    private final ServerSocket socket;
    private final SSLContext tls;

    /** Starts the stand-ins once and points the JVM's proxy settings at them. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        String port = String.valueOf(instance.socket.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        return instance;
    }

    private StubServer() throws Exception {
        Railway railway = new Railway();
        tickets = new TicketServer(railway);
        backend = new AppBackend(railway);
        pay = new PayStandIn();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/stubs.jks")) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    Thread worker = new Thread(() -> serve(client));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-server");
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            String line = readLine(in);
            if (line == null) {
                return;
            }
            if (line.startsWith("CONNECT ")) {
                String host = line.split(" ")[1].split(":")[0];
                readHeaders(in);
                s.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                s.getOutputStream().flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
                ssl.setUseClientMode(false);
                try (SSLSocket t = ssl) {
                    InputStream tin = t.getInputStream();
                    String request = readLine(tin);
                    if (request != null) {
                        exchange(request, host, tin, t.getOutputStream());
                    }
                }
            } else {
                exchange(line, null, in, s.getOutputStream());
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private void exchange(String requestLine, String host, InputStream in, OutputStream out) throws IOException {
        String[] parts = requestLine.split(" ");
        URI uri = URI.create(parts[1]);
        Request request = new Request(parts[0], host != null ? host : uri.getHost(), uri.getRawPath());
        Map<String, String> headers = readHeaders(in);
        request.headers.putAll(headers);
        parseParams(uri.getRawQuery(), request);
        String length = headers.get("content-length");
        if (length != null) {
            // A body is read only when Content-Length is given; chunked request bodies are not
            // decoded, as an HTTP/1.1 server would do.
            byte[] body = in.readNBytes(Integer.parseInt(length.trim()));
            parseParams(new String(body, StandardCharsets.UTF_8), request);
        }
        String cookie = headers.get("cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        Response response = route(request);
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // Any status other than 200 goes out with the reason phrase Not Found, whatever its code.
        String status = response.status == 200 ? "200 OK" : response.status + " Not Found";
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Content-Type: ").append(response.contentType).append("\r\n")
                .append("Content-Length: ").append(response.body.length).append("\r\n")
                .append("Connection: close\r\n");
        for (String setCookie : response.setCookies) {
            h.append("Set-Cookie: ").append(setCookie).append("\r\n");
        }
        h.append("\r\n");
        head.write(h.toString().getBytes(StandardCharsets.UTF_8));
        head.write(response.body);
        out.write(head.toByteArray());
        out.flush();
    }

    private Response route(Request request) {
        String path = request.path;
        Response response = null;
        if (path.startsWith("/otsweb/")) {
            response = tickets.handle(request);
        } else if (path.startsWith("/pay/") || path.startsWith("/netpayment/")) {
            response = pay.handle(request);
        } else if (path.startsWith("/api/") || path.startsWith("/feedback") || path.startsWith("/files/")) {
            response = backend.handle(request);
        }
        return response != null ? response : new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** Query string and form body alike; UTF-8; tokens without '=' are left out. */
    private static void parseParams(String raw, Request request) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                request.tokens.add(pair);
                continue;
            }
            String key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            request.params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    /** One request as the stand-ins see it. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final Map<String, String> cookies = new LinkedHashMap<>();
        /** Query tokens without '=', such as the step name in "BaseHttp.dll?PrePayC2". */
        public final List<String> tokens = new ArrayList<>();

        Request(String method, String host, String path) {
            this.method = method;
            this.host = host;
            this.path = path;
        }

        public String param(String name) {
            List<String> values = params.get(name);
            return values == null ? "" : values.get(0);
        }

        public List<String> all(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<>() : values;
        }
    }

    /** One reply; UTF-8 text or bytes. */
    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final List<String> setCookies = new ArrayList<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response text(String body) {
            return new Response(200, "text/html;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        }

        static Response json(String body) {
            return new Response(200, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        }

        static Response bytes(String contentType, byte[] body) {
            return new Response(200, contentType, body);
        }
    }
}
