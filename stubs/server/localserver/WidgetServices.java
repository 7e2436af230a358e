/*
 * Stand-in for the widget's web APIs (jp.co.weltalin.android.ycommonwidget): the topics feed
 * (RSS), the fortune service, the weather forecast and its icons, the geocoder and reverse
 * geocoder, search suggestions, the tracking redirector and the portal's fixed pages. Each answers
 * from the files in stubs/data/widget; every request is recorded in `requests` (host + URI).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class WidgetServices {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private Map<String, String> query(HttpExchange ex) {
        requests.add(ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath()
                + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
        return LocalServer.form(ex.getRequestURI().getRawQuery());
    }

    private static List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(LocalServer.data("widget/" + name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void xml(HttpExchange ex, int status, String body) throws IOException {
        LocalServer.reply(ex, status, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
    }

    private static void file(HttpExchange ex, File f, String type) throws IOException {
        if (f.isFile()) {
            LocalServer.reply(ex, 200, type, Files.readAllBytes(f.toPath()));
        } else {
            LocalServer.reply(ex, 404, "text/plain", "not found");
        }
    }

    /** getFeedData: the stored RSS of the feed named by feedUrl. */
    public void feed(HttpExchange ex) throws IOException {
        String url = query(ex).getOrDefault("feedUrl", "");
        file(ex, LocalServer.data("widget/feeds/" + url.replaceFirst("^https?://", "").replace("..", "")), "text/xml; charset=UTF-8");
    }

    /** get12astro: for sign ac, `mode` days of readings from `date` (default today). */
    public void fortune(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        LocalDate date = q.containsKey("date") ? LocalDate.parse(q.get("date")) : LocalDate.now();
        int days = Integer.parseInt(q.getOrDefault("mode", "1"));
        StringBuilder sb = new StringBuilder("<ResultSet>");
        for (String[] row : table("fortune.txt")) {
            if (!row[0].equals(q.get("ac"))) {
                continue;
            }
            String[] points = row[1].split(",");
            for (int i = 0; i < days; i++) {
                LocalDate d = date.plusDays(i);
                sb.append("<Result><Asterism><Date>").append(d).append("</Date><Ac>").append(row[0])
                        .append("</Ac><TotalPoint>").append(points[d.getDayOfWeek().getValue() % 7])
                        .append("</TotalPoint><Url>").append(esc(row[2])).append("</Url></Asterism></Result>");
            }
        }
        xml(ex, sb.length() > 11 ? 200 : 400, sb.append("</ResultSet>").toString());
    }

    /** "35.41.22.12" (deg.min.sec.hundredths) to degrees. */
    private static double dms(String s) {
        String[] p = s.split("\\.");
        return Integer.parseInt(p[0]) + Integer.parseInt(p[1]) / 60.0 + Double.parseDouble(p[2] + "." + (p.length > 3 ? p[3] : "0")) / 3600;
    }

    /** The place of the table nearest to lat/lon, within `max` degrees, or null. */
    private static String[] nearest(double lat, double lon, double max) throws IOException {
        String[] best = null;
        for (String[] row : table("places.txt")) {
            double d = Math.hypot(Double.parseDouble(row[1]) - lat, Double.parseDouble(row[2]) - lon);
            if (d < max) {
                max = d;
                best = row;
            }
        }
        return best;
    }

    /** forecastByGPS: today's forecast of the place at lat/lon (Tokyo datum, D.M.S.ff). */
    public void weather(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        double lt = dms(q.get("lat")), ln = dms(q.get("lon"));
        // Tokyo datum to WGS84 (the usual first-order shift).
        String[] p = nearest(lt - 0.00010695 * lt + 0.000017464 * ln + 0.0046017, ln - 0.000046038 * lt - 0.000083043 * ln + 0.010040, 0.05);
        if (p == null || p.length < 7) {
            xml(ex, 200, "<days></days>");
            return;
        }
        xml(ex, 200, "<days><pref><area><url>http://www.weltalin.co.jp/weather/?p=" + p[1] + "," + p[2] + "</url><day><weather><telop>"
                + esc(p[3]) + "</telop><icon>http://ups.yahooapis.jp/Weather/icon/" + p[4] + ".png</icon></weather><temp><min>"
                + p[6] + "</min><max>" + p[5] + "</max></temp></day></area></pref></days>");
    }

    public void icon(HttpExchange ex) throws IOException {
        query(ex);
        file(ex, LocalServer.data("widget/icons/" + new File(ex.getRequestURI().getPath()).getName()), "image/png");
    }

    private static void features(HttpExchange ex, List<String[]> rows, int total, int start) throws IOException {
        StringBuilder sb = new StringBuilder("<YDF><ResultInfo><Count>" + rows.size() + "</Count><Total>" + total
                + "</Total><Start>" + start + "</Start></ResultInfo>");
        for (String[] r : rows) {
            sb.append("<Feature><Name>").append(esc(r[0])).append("</Name><Geometry><Type>point</Type><Coordinates>")
                    .append(r[2]).append(',').append(r[1]).append("</Coordinates></Geometry><Property><Address>")
                    .append(esc(r[0])).append("</Address></Property></Feature>");
        }
        xml(ex, 200, sb.append("</YDF>").toString());
    }

    /** geoCoder: the places whose address holds the query, `results` per page. */
    public void geocoder(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String word = q.getOrDefault("query", "").toLowerCase();
        int size = Integer.parseInt(q.getOrDefault("results", "10"));
        int start = (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * size + 1;
        List<String[]> hits = new ArrayList<String[]>();
        for (String[] row : table("places.txt")) {
            if (!word.isEmpty() && row[0].toLowerCase().contains(word)) {
                hits.add(row);
            }
        }
        features(ex, hits.subList(Math.min(start - 1, hits.size()), Math.min(start - 1 + size, hits.size())), hits.size(), start);
    }

    /** reverseGeoCoder: the place nearest to lat/lon (WGS84), if within half a degree. */
    public void reverse(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String[] p = nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")), 0.5);
        features(ex, p == null ? new ArrayList<String[]>() : Collections.singletonList(p), p == null ? 0 : 1, 1);
    }

    /** webassistSearch: up to ten words of the list starting with p. */
    public void suggest(HttpExchange ex) throws IOException {
        String p = query(ex).getOrDefault("p", "").toLowerCase();
        JSONArray result = new JSONArray();
        for (String word : Files.readAllLines(LocalServer.data("widget/words.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!p.isEmpty() && word.startsWith(p) && result.length() < 10) {
                result.put(word);
            }
        }
        LocalServer.reply(ex, 200, "application/json", "{\"Result\":" + result + "}");
    }

    /** Tracking: the beacon or click is recorded (in requests); the reply redirects to the part after '*'. */
    public void tracking(HttpExchange ex) throws IOException {
        query(ex);
        String uri = ex.getRequestURI().getRawPath();
        int star = uri.indexOf('*');
        if (star < 0) {
            LocalServer.reply(ex, 404, "text/plain", "no target");
            return;
        }
        // Clients may fold the target's "//" into "/"; the redirect restores it.
        ex.getResponseHeaders().set("Location", uri.substring(star + 1).replaceFirst("^([a-z]+):/(?!/)", "$1://"));
        LocalServer.reply(ex, 302, "text/plain", "");
    }

    /** The portal's fixed pages (top, help, terms...). */
    public void page(HttpExchange ex) throws IOException {
        query(ex);
        String path = ex.getRequestURI().getPath().replace("..", "");
        file(ex, LocalServer.data("widget/www" + (path.endsWith("/") ? path + "index.html" : path)), "text/html; charset=UTF-8");
    }
}
