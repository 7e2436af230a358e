/*
 * Stand-in for the statistics server (POST /dcd/request.do, service insertStatisticsPwm).
 * It stores each event it accepts and answers with msp.result.code: "00000" when the request
 * is an insertStatisticsPwm call carrying parameters, an error code otherwise.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StatsService implements HttpHandler {
    /** The accepted events, oldest first: each one the map of its parameters. */
    public final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
    /** How many requests were refused. */
    public int refused;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = LocalServer.form(new String(LocalServer.body(exchange), StandardCharsets.UTF_8));
        String code;
        String message;
        try {
            JSONObject params = new JSONObject(form.get("req")).getJSONObject("msp").getJSONObject("params");
            String service = params.getJSONObject("pub").getString("servicename");
            JSONArray parameters = params.optJSONArray("parameter");
            if (!"insertStatisticsPwm".equals(service)) {
                code = "90002";
                message = "unknown service " + service;
            } else if (parameters == null || parameters.length() == 0) {
                code = "90003";
                message = "no parameter";
            } else {
                Map<String, String> event = new java.util.LinkedHashMap<String, String>();
                for (int i = 0; i < parameters.length(); i++) {
                    JSONObject p = parameters.getJSONObject(i);
                    event.put(p.getString("@name"), p.getString("$"));
                }
                synchronized (this) {
                    events.add(event);
                }
                code = "00000";
                message = "ok";
            }
        } catch (Exception e) {
            code = "90001";
            message = "bad request: " + e.getMessage();
        }
        if (!"00000".equals(code)) {
            synchronized (this) {
                refused++;
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("msp", new JSONObject().put("result", new JSONObject().put("code", code).put("msg", message)));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        LocalServer.reply(exchange, 200, "application/json", result.toString());
    }
}
