/*
 * Stand-in for the content market web server (store.example:8080, base R.string.market_url),
 * working from stubs/data/market: each folder packages/<mid>/ is one content package laid out
 * as the app installs it (config.xml, resources/, contents/...).
 * - /contentsMarket/market/mainList.do: the market page listing the packages by the name and
 *   category of their config.xml, with a session cookie; the page defines sendToActionScript
 *   and calls the app's VIKINI_WEBVIEW bridge (checkDownload, sharedUrl, getPhoneNumber);
 * - /contentsMarket/market/share?mid=<mid>: the share page of one package;
 * - .../contentsMarket/notice/useMethod.do: the how-to page (usemethod.html);
 * - /contentsMarket/download/<mid>.zip: the package folder zipped, as an attachment.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the market pages and package zips from folders under stubs/data/market/packages,
 * accepting a folder only when its name is all digits and it holds a config.xml. page builds its
 * HTML on each request, reading name, category and description from config.xml with a regex and
 * escaping & and < in what it finds. download walks the folder breadth-first by appending each
 * subfolder's files to the list it is iterating, zips them in memory and records the mid in
 * downloads. The session counter and the downloads list are changed only under the instance lock,
 * because the server runs handlers on a thread pool.
 */
public final class MarketService {
    /** The mids downloaded, in order. */
    public final List<String> downloads = new ArrayList<String>();
    private int nextSession = 1;

    private static File packageDir(String mid) {
        File dir = LocalServer.data("market/packages/" + mid);
        return mid.matches("\\d+") && new File(dir, "config.xml").isFile() ? dir : null;
    }

    private static String tag(File dir, String name) throws IOException {
        String xml = new String(Files.readAllBytes(new File(dir, "config.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replace("&", "&amp;").replace("<", "&lt;") : "";
    }

    /** GET of the market pages. */
    public void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String mid = LocalServer.form(ex.getRequestURI().getRawQuery()).get("mid");
        StringBuilder html = new StringBuilder("<html><head><meta name='viewport' content='width=device-width'><script>"
                + "function sendToActionScript(name, value) { var e = document.getElementById(name); if (e) e.innerHTML = value; }"
                + "</script></head><body>");
        if (path.endsWith("/contentsMarket/notice/useMethod.do")) {
            LocalServer.reply(ex, 200, "text/html", Files.readAllBytes(LocalServer.data("market/usemethod.html").toPath()));
            return;
        } else if (path.endsWith("/mainList.do")) {
            synchronized (this) {
                ex.getResponseHeaders().add("Set-Cookie", "MARKETSESSION=m" + nextSession++ + "; Path=/");
            }
            html.append("<h3>Market</h3><div>Phone: <span id='PhoneNumber'></span></div><ul>");
            String[] mids = LocalServer.data("market/packages").list();
            Arrays.sort(mids);
            for (String m : mids) {
                File dir = packageDir(m);
                if (dir != null) {
                    html.append("<li>").append(tag(dir, "name")).append(" (").append(tag(dir, "category")).append(") <span id='s").append(m)
                            .append("'></span> <a href='/contentsMarket/download/").append(m).append(".zip'>Download</a> <a href='share?mid=")
                            .append(m).append("'>Share</a><script>document.getElementById('s").append(m)
                            .append("').innerHTML = VIKINI_WEBVIEW.checkDownload('").append(m).append("') ? 'installed' : '';</script></li>");
                }
            }
            html.append("</ul><script>VIKINI_WEBVIEW.getPhoneNumber();</script>");
        } else if (path.endsWith("/share") && mid != null && packageDir(mid) != null) {
            String url = "http://" + ex.getRequestHeaders().getFirst("Host") + path + "?mid=" + mid;
            html.append("<h3>").append(tag(packageDir(mid), "name")).append("</h3><p>").append(tag(packageDir(mid), "description"))
                    .append("</p><a href=\"javascript:VIKINI_WEBVIEW.sharedUrl('").append(url).append("')\">Share</a> <a href='mainList.do'>Market</a>");
        } else {
            LocalServer.reply(ex, 404, "text/plain", "no page " + path);
            return;
        }
        LocalServer.reply(ex, 200, "text/html", html.append("</body></html>").toString());
    }

    /** GET /contentsMarket/download/<mid>.zip: the package folder as a zip. */
    public void download(HttpExchange ex) throws IOException {
        String name = new File(ex.getRequestURI().getPath()).getName();
        File dir = name.endsWith(".zip") ? packageDir(name.substring(0, name.length() - 4)) : null;
        if (dir == null) {
            LocalServer.reply(ex, 404, "text/plain", "no package " + name);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        List<File> files = new ArrayList<File>(Arrays.asList(dir.listFiles()));
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            String entry = dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
            if (f.isDirectory()) {
                files.addAll(Arrays.asList(f.listFiles()));
                zip.putNextEntry(new ZipEntry(entry + "/"));
            } else {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(Files.readAllBytes(f.toPath()));
            }
            zip.closeEntry();
        }
        zip.close();
        synchronized (this) {
            downloads.add(dir.getName());
        }
        ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + name);
        LocalServer.reply(ex, 200, "application/zip", bytes.toByteArray());
    }
}
