/*
 * Stand-in for the Android Market's app details page (market.android.com/details?id=<package>),
 * whose <dd itemprop="softwareVersion"> the settings screen reads. It serves
 * stubs/data/market/details/<package>.html, and 404 for a package it has no page for.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class PlayStoreService {
    public void details(HttpExchange exchange) throws IOException {
        String id = LocalServer.form(exchange.getRequestURI().getRawQuery()).getOrDefault("id", "");
        File page = LocalServer.data("market/details/" + id + ".html");
        if (!id.matches("[A-Za-z0-9_.]+") || !page.isFile()) {
            LocalServer.reply(exchange, 404, "text/html", "<html><body>We're sorry, the requested URL was not found on this server.</body></html>");
            return;
        }
        LocalServer.reply(exchange, 200, "text/html; charset=UTF-8", Files.readAllBytes(page.toPath()));
    }
}
