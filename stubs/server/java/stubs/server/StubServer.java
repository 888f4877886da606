// Stands in for the game's servers (account, pay, stat, sdk update, analytics gateway...): a small
// server on 127.0.0.1, HTTP on port 80 and HTTPS on port 443. The SDK keeps its host names; the
// JVM maps them here with -Djdk.net.hosts.file=stubs/server/hosts and trusts the certificate in
// the key store named by -Dstub.keystore (password "changeit") through -Djavax.net.ssl.trustStore.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Each area keeps its endpoints and state in its own class with an install() that calls route()
 * (and onReset() for its state); start() installs the areas once.
 * <p>
 * Routes are looked up by host + path first ("gstat.acmehost.example/gamestat/ongamelaunch"), then
 * by path alone ("/gamestat/ongamelaunch"), so a path shared by two hosts can be told apart.
 */
public final class StubServer {

    /** Holds the running servers JVM-wide, since each Robolectric sandbox loads this class anew. */
    private static final String RUNNING_KEY = "stubs.server.running";

    private static final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private static final Map<String, Integer> failures = new ConcurrentHashMap<String, Integer>();
    private static final List<Request> received = new CopyOnWriteArrayList<Request>();
    private static final List<Runnable> resets = new CopyOnWriteArrayList<Runnable>();
    private static HttpServer[] servers;

    private StubServer() {
    }

    /**
     * Starts the server once per JVM. A later call from another class loader (another Robolectric
     * sandbox) stops the servers that loader started and binds its own, so the routes and the
     * received requests a test reads are the ones answering.
     */
    public static synchronized void start() {
        Object running = System.getProperties().get(RUNNING_KEY);
        if (running != null && running == servers) {
            return;
        }
        if (running instanceof HttpServer[]) {
            for (HttpServer s : (HttpServer[]) running) {
                s.stop(0);
            }
        }
        if (routes.isEmpty()) {
            SdkUpdateStub.install();
            StatStub.install();
            AnalyticsStub.install();
            SocialEndpoints.install();
            WebEndpoints.install();
            InitEndpoints.install();
            AccountEndpoints.install();
            ServiceEndpoints.install();
            PayEndpoints.install();
        }
        final Exception[] error = new Exception[1];
        // Started from a daemon thread: the servers' own threads inherit it and never hold the JVM.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // HTTPS first: it is the one that fails on a missing key store, before port 80 is taken.
                    HttpServer https = createHttps();
                    servers = new HttpServer[]{createHttp(), https};
                } catch (Exception e) {
                    error[0] = e;
                }
            }
        }, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (error[0] != null) {
            throw new IllegalStateException("stub server: " + error[0], error[0]);
        }
        System.getProperties().put(RUNNING_KEY, servers);
    }

    private static HttpServer createHttp() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 50);
        serve(http);
        return http;
    }

    private static HttpServer createHttps() throws Exception {
        String path = System.getProperty("stub.keystore");
        if (path == null) {
            throw new IllegalStateException("system property stub.keystore is not set");
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = new FileInputStream(path);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        serve(https);
        return https;
    }

    private static void serve(HttpServer server) {
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
    }

    /** path is "/a/b" or "host/a/b". */
    public static void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Runs on reset(): an area clears its state here. */
    public static void onReset(Runnable reset) {
        resets.add(reset);
    }

    /** Requests received so far on this path ("/a/b") or host + path, oldest first. */
    public static List<Request> received(String path) {
        List<Request> list = new ArrayList<Request>();
        for (Request r : received) {
            if (path.equals(r.path) || path.equals(r.host + r.path)) {
                list.add(r);
            }
        }
        return list;
    }

    /**
     * Makes the path (or host + path) answer this status with an empty body from now on; a status
     * of 0 or less closes the connection without an answer.
     */
    public static void fail(String path, int status) {
        failures.put(path, status);
    }

    /** Forgets received requests and failures, and clears the areas' state. */
    public static void reset() {
        received.clear();
        failures.clear();
        for (Runnable r : resets) {
            r.run();
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            received.add(request);
            String key = request.host + request.path;
            Integer failure = failures.containsKey(key) ? failures.get(key) : failures.get(request.path);
            if (failure != null && failure <= 0) {
                return;
            }
            Response response;
            Handler handler = routes.containsKey(key) ? routes.get(key) : routes.get(request.path);
            if (failure != null) {
                response = Response.status(failure);
            } else if (handler == null) {
                response = Response.status(404);
            } else {
                try {
                    response = handler.handle(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = Response.status(500);
                }
            }
            byte[] out = response.raw != null ? response.raw : response.body.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        } finally {
            exchange.close();
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
        }
        String host = headers.get("host") == null ? "" : headers.get("host");
        if (host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        // "/a//b" reaches the route "/a/b". (A path starting "//" is read by the JDK as an authority and
        // never gets here: it is answered 404.)
        String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(query, params);

        byte[] bytes = readAll(exchange.getRequestBody());
        byte[] plain = bytes;
        if (bytes.length > 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
            try {
                plain = readAll(new GZIPInputStream(new ByteArrayInputStream(bytes)));
            } catch (IOException e) {
                plain = bytes;
            }
        }
        String body = new String(plain, "UTF-8");
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(trimmed);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String name = it.next();
                    params.put(name, String.valueOf(json.get(name)));
                }
            } catch (Exception e) {
                // not JSON after all: the body stays readable as text
            }
        } else if (trimmed.indexOf('=') > 0) {
            parseForm(trimmed, params);
        }
        String scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
        return new Request(exchange.getRequestMethod(), scheme, host, path, query, headers, params, body, bytes);
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException e) {
                // the caller appended a value without encoding it: keep it as sent
                into.put(name, value);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
