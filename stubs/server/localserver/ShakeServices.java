/*
 * Stand-in for the content gallery's and the skin upload's servers (com.sylavel.app.shake,
 * com.sylavel.app.skinupload), working from stubs/data/shake:
 * - content-server.example /dcd/request.do, service getRecommandBackList: the recommendations of
 *   recommend.txt for a category and language, and /dcd/image/<file> their images (images/);
 * - store.example /contentsMarket/market/uploadContents.do: the upload page (upload_page.html),
 *   which calls the app's UPLOAD_INTERFACE and sets a session cookie;
 * - delivery.example /dcd/upload.do: stores the uploaded zip under a new content id and answers
 *   with a config.xml built from the request and the zip;
 * - delivery.example /dcd/request.do: updateUploadContentStatus (opens an upload) and
 *   deleteMyboxContents (drops one).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The handlers share one instance's state under its lock: log adds each request to requests,
 * upload saves zips to a temporary folder under ids counted from 900001, and status opens or
 * removes those uploads. POST handlers run through serve, which rethrows IOException and
 * RuntimeException but answers any other exception with msp code 90001. Bodies are read as
 * url-encoded forms whose req field holds the msp JSON, except in upload, whose multipart body is
 * split after reading the bytes as ISO-8859-1 so the zip bytes come through unchanged. recommend
 * pages its matches: with 12 matches, listcount 10 and currpageno 2, from is 10 and items 10 and
 * 11 are returned.
 */
public final class ShakeServices {
    /** One stored upload: its request parameters, zip entries and state. */
    public static final class Upload {
        public final Map<String, String> params;
        public final List<String> entries;
        public final File zip;
        /** The cookie sent with the upload (the page's session), or null. */
        public final String cookie;
        public String status = "uploaded";

        Upload(Map<String, String> params, List<String> entries, File zip, String cookie) {
            this.cookie = cookie;
            this.params = params;
            this.entries = entries;
            this.zip = zip;
        }
    }

    /** Uploads by content id, in arrival order. */
    public final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    /** Every request as host + path + query. */
    public final List<String> requests = new ArrayList<String>();
    private final File store;
    private int nextId = 900001;
    private int nextSession = 1;

    public ShakeServices() {
        try {
            store = Files.createTempDirectory("shake-uploads").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Work {
        void run(HttpExchange ex) throws Exception;
    }

    /** Runs a handler; a request that is no valid msp JSON gets code 90001. */
    private void serve(HttpExchange ex, Work work) throws IOException {
        try {
            work.run(ex);
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            LocalServer.reply(ex, 200, "application/json", "{\"msp\":{\"result\":{\"code\":\"90001\",\"msg\":\"bad request\"}}}");
        }
    }

    private synchronized Map<String, String> log(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath() + (q == null ? "" : "?" + q));
        return LocalServer.form(q);
    }

    /** The msp "parameter" list of a request as a map, and its service name under "servicename". */
    private static Map<String, String> params(JSONObject req) throws Exception {
        JSONObject p = req.getJSONObject("msp").getJSONObject("params");
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("servicename", p.getJSONObject("pub").getString("servicename"));
        map.put("listcount", p.getJSONObject("pub").optString("listcount", "10"));
        map.put("currpageno", p.getJSONObject("pub").optString("currpageno", "1"));
        JSONArray list = p.optJSONArray("parameter");
        for (int i = 0; list != null && i < list.length(); i++) {
            map.put(list.getJSONObject(i).getString("@name"), list.getJSONObject(i).optString("$", null));
        }
        return map;
    }

    private static void json(HttpExchange ex, String code, String msg, JSONObject contents) throws Exception {
        JSONObject msp = new JSONObject().put("result", new JSONObject().put("code", code).put("msg", msg));
        if (contents != null) {
            msp.put("contents", contents);
        }
        LocalServer.reply(ex, 200, "application/json", new JSONObject().put("msp", msp).toString());
    }

    /** POST /dcd/request.do on content-server.example: getRecommandBackList for a category and ncd. */
    public void recommend(HttpExchange ex) throws IOException {
        serve(ex, this::recommendWork);
    }

    private void recommendWork(HttpExchange ex) throws Exception {
        log(ex);
        // The app sends the body raw and the values of category and ncd unquoted; the JSON parser
        // takes such values as strings.
        Map<String, String> p = params(new JSONObject(LocalServer.form(new String(LocalServer.body(ex), StandardCharsets.UTF_8)).get("req")));
        if (!"getRecommandBackList".equals(p.get("servicename"))) {
            json(ex, "90002", "unknown service " + p.get("servicename"), null);
            return;
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/dcd/image/";
        for (String line : Files.readAllLines(LocalServer.data("shake/recommend.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length == 5 && f[0].equals(p.get("category")) && f[1].equals(p.get("ncd"))) {
                found.add(new JSONObject().put("mid", f[2]).put("recommendType", f[3]).put("imgUrl", base + f[4]));
            }
        }
        int count = Integer.parseInt(p.get("listcount"));
        int from = Math.min(found.size(), (Integer.parseInt(p.get("currpageno")) - 1) * count);
        List<JSONObject> page = found.subList(from, Math.min(found.size(), from + count));
        JSONObject contents = new JSONObject().put("@totalcount", String.valueOf(found.size()));
        String key = "com.sylavel.mpt.vo.contentsMarket.RecommandBackContent";
        if (found.size() == 1) {
            contents.put(key, page.get(0));
        } else if (!page.isEmpty()) {
            contents.put(key, new JSONArray(page));
        }
        json(ex, "00000", "ok", contents);
    }

    /** GET /dcd/image/<file>: an image of the recommendations. */
    public void image(HttpExchange ex) throws IOException {
        log(ex);
        File f = LocalServer.data("shake/images/" + new File(ex.getRequestURI().getPath()).getName());
        if (f.isFile()) {
            LocalServer.reply(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
        } else {
            LocalServer.reply(ex, 404, "text/plain", "no image");
        }
    }

    /** GET the upload page for ?ccid=30|49&mybgmid=<mid>, with a new session cookie. */
    public void uploadPage(HttpExchange ex) throws IOException {
        Map<String, String> q = log(ex);
        String mid = q.get("mybgmid");
        if (mid == null || !mid.matches("\\d+") || !("30".equals(q.get("ccid")) || "49".equals(q.get("ccid")))) {
            LocalServer.reply(ex, 400, "text/plain", "ccid 30 or 49 and a numeric mybgmid are needed");
            return;
        }
        String page = new String(Files.readAllBytes(LocalServer.data("shake/upload_page.html").toPath()), StandardCharsets.UTF_8);
        synchronized (this) {
            ex.getResponseHeaders().add("Set-Cookie", "SHAKESESSION=s" + nextSession++ + "; Path=/");
        }
        LocalServer.reply(ex, 200, "text/html", page.replace("${mid}", mid).replace("${ccid}", q.get("ccid")));
    }

    /** POST /dcd/upload.do (multipart: userid, req, upload=zip). */
    public void upload(HttpExchange ex) throws IOException {
        serve(ex, this::uploadWork);
    }

    private void uploadWork(HttpExchange ex) throws Exception {
        log(ex);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = multipart(LocalServer.body(ex), type.replaceAll(".*boundary=([^;]+).*", "$1"));
        Map<String, String> p = params(new JSONObject(new String(parts.get("req"), StandardCharsets.UTF_8)));
        if (!"uploadContents".equals(p.get("servicename")) || parts.get("upload") == null) {
            json(ex, "90002", "uploadContents with a zip is needed", null);
            return;
        }
        List<String> entries = new ArrayList<String>();
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(parts.get("upload")))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
                entries.add(e.getName());
            }
        }
        String video = p.get("videocontents");
        if (entries.isEmpty()) {
            json(ex, "90004", "the upload is no zip or is empty", null);
            return;
        }
        if (!"100".equals(p.get("bgtype")) && !entries.contains(video)) {
            json(ex, "90005", "the zip lacks " + video, null);
            return;
        }
        String id;
        synchronized (this) {
            id = String.valueOf(nextId++);
        }
        File zip = new File(store, id + ".zip");
        Files.write(zip.toPath(), parts.get("upload"));
        // The author is the device model of the request header ("MANUFACTURER\tMODEL").
        String author = new JSONObject(new String(parts.get("req"), StandardCharsets.UTF_8)).getJSONObject("msp")
                .getJSONObject("header").getJSONObject("device").getString("model").replaceAll(".*\t", "");
        StringBuilder xml = new StringBuilder("<contents>");
        String[][] fields = { { "mid", id }, { "ncd", p.get("ncd") }, { "category", "ucc" }, { "ccid", p.get("ccid") },
                { "feature", String.valueOf(entries.size()) }, { "name", p.get("name") }, { "videocontents", video },
                { "description", p.get("description") }, { "regDate", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) },
                { "author", author }, { "bgtype", p.get("bgtype") } };
        for (String[] f : fields) {
            xml.append('<').append(f[0]).append('>').append(escape(f[1])).append("</").append(f[0]).append('>');
        }
        for (String n : Arrays.asList("top", "left", "width", "height")) {
            xml.append("<parameters name='").append(n).append("'>").append(escape(p.get(n))).append("</parameters>");
        }
        synchronized (this) {
            uploads.put(id, new Upload(p, entries, zip, ex.getRequestHeaders().getFirst("Cookie")));
        }
        json(ex, "00000", "uploaded", new JSONObject().put("config", new JSONObject().put("configXml", xml.append("</contents>").toString())));
    }

    /** POST /dcd/request.do on delivery.example: updateUploadContentStatus or deleteMyboxContents. */
    public void status(HttpExchange ex) throws IOException {
        serve(ex, this::statusWork);
    }

    private void statusWork(HttpExchange ex) throws Exception {
        log(ex);
        Map<String, String> p = params(new JSONObject(LocalServer.form(new String(LocalServer.body(ex), StandardCharsets.UTF_8)).get("req")));
        String service = p.get("servicename");
        synchronized (this) {
            Upload u = uploads.get(p.get("mid"));
            if (u == null) {
                json(ex, "90006", "no upload " + p.get("mid"), null);
            } else if ("updateUploadContentStatus".equals(service)) {
                u.status = "open";
                json(ex, "00000", "opened", null);
            } else if ("deleteMyboxContents".equals(service)) {
                uploads.remove(p.get("mid"));
                u.zip.delete();
                json(ex, "00000", "deleted", null);
            } else {
                json(ex, "90002", "unknown service " + service, null);
            }
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary;
        for (int at = text.indexOf(sep); at >= 0;) {
            int start = at + sep.length() + 2;
            int next = text.indexOf("\r\n" + sep, start);
            if (next < 0) {
                break;
            }
            int head = text.indexOf("\r\n\r\n", start);
            String name = text.substring(start, head).replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            parts.put(name, text.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            at = next + 2;
        }
        return parts;
    }
}
