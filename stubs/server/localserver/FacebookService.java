/*
 * Stand-in for the Facebook Graph API (graph.facebook.com), serving GET /me/home, the news feed
 * of the signed-in user, from stubs/data/facebook/home.json ({"data":[post...]}, newest first).
 * A request without an access_token gets Graph's OAuthException error; `limit` caps the posts
 * returned (Graph's default is 25).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookService {
    public void home(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServer.form(exchange.getRequestURI().getRawQuery());
        if (query.getOrDefault("access_token", "").isEmpty()) {
            LocalServer.reply(exchange, 400, "application/json", "{\"error\":{\"message\":"
                    + "\"An active access token must be used to query information about the current user.\","
                    + "\"type\":\"OAuthException\"}}");
            return;
        }
        try {
            JSONArray posts = new JSONObject(new String(Files.readAllBytes(LocalServer.data("facebook/home.json").toPath()),
                    StandardCharsets.UTF_8)).getJSONArray("data");
            int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
            JSONArray page = new JSONArray();
            for (int i = 0; i < posts.length() && i < limit; i++) {
                page.put(posts.get(i));
            }
            LocalServer.reply(exchange, 200, "application/json", new JSONObject().put("data", page).toString());
        } catch (JSONException e) {
            throw new IllegalStateException("bad data file facebook/home.json", e);
        }
    }
}
