/*
 * Part of the stand-in server (see StubServer): stands in for the app's own backend
 * (GCManager.HOST / ConnectionManager, "visitors-android/v1"). It answers from stubdata/backend.json
 * and its own state: pushes already given to each device, coin balances per user, banners each user
 * was rewarded for, and banner taps. "{api}" in the data file stands for this backend's own address;
 * it also serves the images under images/ as plain PNGs.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class BackendStub implements HttpHandler {

    private final JSONObject data;
    private final Set<String> delivered = new HashSet<>();
    private final Map<String, Integer> balances = new HashMap<>();
    private final Set<String> rewardedBanners = new HashSet<>();
    private final Map<String, Integer> taps = new HashMap<>();

    BackendStub(JSONObject data) {
        this.data = data;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> query = StubServer.params(exchange.getRequestURI().getRawQuery());
        String base = StubServer.base(exchange, "api/");
        try {
            if (path.startsWith("images/")) {
                StubServer.sendPicture(exchange, path);
                return;
            }
            JSONObject body = exchange.getRequestMethod().equals("POST") ? post(exchange) : null;
            Object answer;
            String[] parts = path.split("/");
            if (path.equals("devices") && body != null) {
                answer = new JSONObject().put("id", body.optString("id"));
            } else if (parts[0].equals("notifications")) {
                answer = notification(parts.length > 1 ? parts[1] : null, query.get("device"));
            } else if (path.equals("banners")) {
                answer = banner(query.get("user"));
            } else if (parts.length == 3 && parts[0].equals("banners") && parts[2].equals("tap") && body != null) {
                int count = taps.containsKey(parts[1]) ? taps.get(parts[1]) + 1 : 1;
                taps.put(parts[1], count);
                answer = new JSONObject().put("banner_id", parts[1]).put("taps", count);
            } else if (path.equals("coins/reward") && body != null) {
                answer = reward(body);
            } else if (path.equals("coins/revoke") && body != null) {
                answer = revoke(body);
            } else if (path.equals("apps")) {
                answer = data.getJSONArray("apps");
            } else {
                answer = null;
            }
            if (answer == null) {
                send(exchange, base, 404, new JSONObject().put("error", "not found"));
            } else if (answer instanceof String) {
                send(exchange, base, 400, new JSONObject().put("error", answer));
            } else {
                send(exchange, base, 200, new JSONObject().put("data", answer));
            }
        } catch (JSONException e) {
            StubServer.send(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    private JSONObject post(HttpExchange exchange) throws IOException, JSONException {
        String text = StubServer.body(exchange);
        return text.length() > 0 ? new JSONObject(text).optJSONObject("data") : null;
    }

    /** The push with that id, or else the device's last push once. */
    private Object notification(String id, String device) throws JSONException {
        JSONArray notifications = data.getJSONArray("notifications");
        if (id != null) {
            for (int i = 0; i < notifications.length(); i++) {
                if (notifications.getJSONObject(i).optString("id").equals(id)) {
                    delivered.add(device + "/" + id);
                    return notifications.getJSONObject(i);
                }
            }
            return null;
        }
        JSONObject last = notifications.getJSONObject(notifications.length() - 1);
        if (device == null || !delivered.add(device + "/" + last.optString("id"))) {
            return JSONObject.NULL;
        }
        return last;
    }

    /** The first banner the user has not been rewarded for, or banner_id null. */
    private JSONObject banner(String user) throws JSONException {
        JSONArray banners = data.getJSONArray("banners");
        for (int i = 0; i < banners.length(); i++) {
            if (!rewardedBanners.contains(user + "/" + banners.getJSONObject(i).optString("banner_id"))) {
                return banners.getJSONObject(i);
            }
        }
        return new JSONObject().put("banner_id", JSONObject.NULL);
    }

    /** A user new to this server starts with the balance the data file gives, else none. */
    private int balance(String user) throws JSONException {
        if (!balances.containsKey(user)) {
            balances.put(user, data.getJSONObject("rewards").optInt(user));
        }
        return balances.get(user);
    }

    /** Adds the coins; a banner's coins are given once per user. */
    private Object reward(JSONObject body) throws JSONException {
        String user = body.optString("user");
        int coins = body.optInt("coins");
        if (coins <= 0) {
            return "coins must be positive";
        }
        if (body.has("banner_id") && !rewardedBanners.add(user + "/" + body.optString("banner_id"))) {
            return "banner already rewarded";
        }
        balances.put(user, balance(user) + coins);
        return new JSONObject().put("rewards", balances.get(user));
    }

    private Object revoke(JSONObject body) throws JSONException {
        String user = body.optString("user");
        int coins = body.optInt("coins");
        if (coins <= 0 || balance(user) < coins) {
            return "not enough coins";
        }
        balances.put(user, balance(user) - coins);
        return new JSONObject().put("rewards", balances.get(user));
    }

    private void send(HttpExchange exchange, String base, int code, JSONObject json) throws IOException {
        StubServer.send(exchange, code, json.toString().replace("{api}", base));
    }
}
