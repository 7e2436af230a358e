/*
 * Stand-in for the web services the app calls: one small local HTTP server on 127.0.0.1.
 * The JVM maps the code's host names here through stubs/hosts; each service is a handler
 * chosen by the Host header and the longest matching path prefix, and does its work from
 * the data files in stubs/data.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalServer {
    /** The ports the code's URLs name. */
    private static final int[] PORTS = { 80, 8080 };
    private static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<String, HttpHandler>();

    public static final StatsService STATS = new StatsService();
    public static final WidgetServices WIDGET = new WidgetServices();
    public static final ShakeServices SHAKE = new ShakeServices();
    public static final MarketService MARKET = new MarketService();
    public static final FacebookService FACEBOOK = new FacebookService();
    public static final PlayStoreService PLAY_STORE = new PlayStoreService();

    static {
        route("graph.facebook.com", "/me/home", FACEBOOK::home);
        route("market.android.com", "/details", PLAY_STORE::details);
        route("stats.example", "/dcd/request.do", STATS);
        route("content-server.example", "/dcd/request.do", SHAKE::recommend);
        route("content-server.example", "/dcd/image/", SHAKE::image);
        route("store.example", "/contentsMarket/market/uploadContents.do", SHAKE::uploadPage);
        route("store.example", "/contentsMarket/market/", MARKET::page);
        route("store.example", "/contentsMarket/download/", MARKET::download);
        route("delivery.example", "/dcd/upload.do", SHAKE::upload);
        route("delivery.example", "/dcd/request.do", SHAKE::status);
        route("yapi.feeds.yahooapis.jp", "/Content/V3/getFeedData", WIDGET::feed);
        route("fortune.yahooapis.jp", "/FortuneWebService/V4/get12astro", WIDGET::fortune);
        route("ups.yahooapis.jp", "/Weather/V1/forecastByGPS", WIDGET::weather);
        route("ups.yahooapis.jp", "/Weather/icon/", WIDGET::icon);
        route("geo.search.olp.yahooapis.jp", "/OpenLocalPlatform/V1/geoCoder", WIDGET::geocoder);
        route("reverse.search.olp.yahooapis.jp", "/OpenLocalPlatform/V1/reverseGeoCoder", WIDGET::reverse);
        route("search.yahooapis.jp", "/SuggestSearchService/V4/webassistSearch", WIDGET::suggest);
        route("redirect.example", "/smartphone/app/android/", WIDGET::tracking);
        route("www.weltalin.co.jp", "/", WIDGET::page);
    }

    private LocalServer() {
    }

    /** Registers a handler for a host name and a path prefix. */
    public static synchronized void route(String host, String pathPrefix, HttpHandler handler) {
        ROUTES.put(host + pathPrefix, handler);
    }

    /**
     * Starts the servers once per JVM. Each Robolectric sandbox loads this class anew, so the
     * servers (JDK classes, shared by all sandboxes) are kept in the system properties, and each
     * later start points them at the routes and state of the sandbox that calls it.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void start() throws IOException {
        List<HttpServer> servers = (List<HttpServer>) System.getProperties().get("localserver.servers");
        if (servers == null) {
            servers = new ArrayList<HttpServer>();
            for (int port : PORTS) {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "local-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.createContext("/", LocalServer::dispatch);
                server.start();
                servers.add(server);
            }
            System.getProperties().put("localserver.servers", servers);
        } else {
            for (HttpServer server : servers) {
                server.removeContext("/");
                server.createContext("/", LocalServer::dispatch);
            }
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String key = host + exchange.getRequestURI().getPath();
        HttpHandler best = null;
        int bestLength = -1;
        synchronized (LocalServer.class) {
            for (Map.Entry<String, HttpHandler> route : ROUTES.entrySet()) {
                if (key.startsWith(route.getKey()) && route.getKey().length() > bestLength) {
                    best = route.getValue();
                    bestLength = route.getKey().length();
                }
            }
        }
        try {
            if (best == null) {
                reply(exchange, 404, "text/plain", "no service for " + key);
            } else {
                best.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    // ---- helpers shared by the services ----

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Parses a query string or an url-encoded form body. */
    public static Map<String, String> form(String encoded) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (encoded == null) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        reply(exchange, status, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /** A file under stubs/data (the server runs with the project root as its folder). */
    public static File data(String name) {
        return new File("stubs/data", name);
    }
}
