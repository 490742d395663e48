/*
 * Stand-in for Instagram's web API (part of StubServer): login, account info, the graphql queries for a
 * user's recent media and for a media's likers and comments, and the pictures. Every answer is computed
 * from stubdata/instagram.json: "accounts" (id, username, password, full_name, followers, following,
 * picture) and "media" (id, owner, shortcode, picture, likes: liker ids, comments: {from, text}).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class InstagramStub implements HttpHandler {

    static final String QUERY_MEDIA = "17880160963012870";
    static final String QUERY_COMMENTS = "17852405266163336";
    static final String QUERY_LIKES = "17864450716183058";

    private final JSONObject data;
    /** session cookie value -> account id */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    InstagramStub(JSONObject data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/instagram".length());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/instagram/";
        try {
            if (path.equals("/accounts/login/ajax/") && exchange.getRequestMethod().equals("POST")) {
                login(exchange);
            } else if (path.matches("/api/v1/users/\\d+/info/")) {
                JSONObject account = account(path.split("/")[4]);
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                if (account == null || cookie == null || !account.getString("id").equals(sessions.get(cookie.replaceAll(".*sessionid=([^;]*).*", "$1")))) {
                    StubServer.send(exchange, 403, new JSONObject().put("status", "fail").put("message", "login_required"));
                    return;
                }
                StubServer.send(exchange, 200, new JSONObject().put("status", "ok").put("user", new JSONObject()
                        .put("pk", account.getString("id")).put("username", account.getString("username"))
                        .put("full_name", account.optString("full_name")).put("profile_pic_url", base + account.getString("picture"))
                        .put("follower_count", account.getInt("followers")).put("following_count", account.getInt("following"))
                        .put("media_count", media(account.getString("id")).length())));
            } else if (path.equals("/graphql/query/")) {
                query(exchange, StubServer.params(exchange.getRequestURI().getRawQuery()), base);
            } else if (path.matches("/pics/\\w+\\.png")) {
                picture(exchange, path);
            } else {
                StubServer.send(exchange, 404, new JSONObject().put("status", "fail"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void login(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> form = StubServer.params(StubServer.body(exchange));
        JSONObject account = null;
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("username").equals(form.get("username"))) {
                account = accounts.getJSONObject(i);
            }
        }
        boolean authenticated = account != null && account.has("password") && account.getString("password").equals(form.get("password"));
        JSONObject answer = new JSONObject().put("status", "ok").put("user", account != null).put("authenticated", authenticated);
        if (authenticated) {
            String session = UUID.randomUUID().toString();
            sessions.put(session, account.getString("id"));
            answer.put("userId", account.getString("id"));
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/; HttpOnly");
            exchange.getResponseHeaders().add("Set-Cookie", "ds_user_id=" + account.getString("id") + "; Path=/");
        }
        StubServer.send(exchange, 200, answer);
    }

    private void query(HttpExchange exchange, Map<String, String> params, String base) throws IOException, JSONException {
        int first = params.containsKey("first") ? Integer.parseInt(params.get("first")) : 12;
        String queryId = String.valueOf(params.get("query_id"));
        if (queryId.equals(QUERY_MEDIA) && account(params.get("id")) != null) {
            JSONArray media = media(params.get("id"));
            JSONArray edges = new JSONArray();
            for (int i = 0; i < media.length() && i < first; i++) {
                JSONObject item = media.getJSONObject(i);
                edges.put(new JSONObject().put("node", new JSONObject().put("id", item.getString("id"))
                        .put("shortcode", item.getString("shortcode")).put("thumbnail_src", base + item.getString("picture"))
                        .put("edge_liked_by", new JSONObject().put("count", item.getJSONArray("likes").length()))
                        .put("edge_media_to_comment", new JSONObject().put("count", item.getJSONArray("comments").length()))));
            }
            StubServer.send(exchange, 200, new JSONObject().put("status", "ok").put("data", new JSONObject().put("user",
                    new JSONObject().put("edge_owner_to_timeline_media", edge(media.length(), edges, first)))));
            return;
        }
        JSONObject item = shortcode(params.get("shortcode"));
        if (item == null || !(queryId.equals(QUERY_LIKES) || queryId.equals(QUERY_COMMENTS))) {
            StubServer.send(exchange, 400, new JSONObject().put("status", "fail"));
            return;
        }
        boolean likes = queryId.equals(QUERY_LIKES);
        JSONArray list = item.getJSONArray(likes ? "likes" : "comments");
        JSONArray edges = new JSONArray();
        for (int i = 0; i < list.length() && i < first; i++) {
            String userId = likes ? list.getString(i) : list.getJSONObject(i).getString("from");
            JSONObject account = account(userId);
            JSONObject user = new JSONObject().put("id", userId).put("username", account.getString("username"))
                    .put("profile_pic_url", base + account.getString("picture"));
            edges.put(new JSONObject().put("node", likes ? user : new JSONObject().put("id", item.getString("id") + "_" + i)
                    .put("text", list.getJSONObject(i).getString("text")).put("owner", user)));
        }
        StubServer.send(exchange, 200, new JSONObject().put("status", "ok").put("data", new JSONObject().put("shortcode_media",
                new JSONObject().put(likes ? "edge_liked_by" : "edge_media_to_comment", edge(list.length(), edges, first)))));
    }

    private static JSONObject edge(int count, JSONArray edges, int first) throws JSONException {
        return new JSONObject().put("count", count).put("edges", edges)
                .put("page_info", new JSONObject().put("has_next_page", count > first));
    }

    private JSONObject account(String id) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("id").equals(id)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    /** The media of one account, newest first as listed. */
    private JSONArray media(String ownerId) throws JSONException {
        JSONArray all = data.getJSONArray("media");
        JSONArray media = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("owner").equals(ownerId)) {
                media.put(all.getJSONObject(i));
            }
        }
        return media;
    }

    private JSONObject shortcode(String shortcode) throws JSONException {
        JSONArray all = data.getJSONArray("media");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("shortcode").equals(shortcode)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** A small picture of one colour, taken from the file name, so each picture looks different. */
    private static void picture(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(new Random(path.hashCode()).nextFloat(), 0.5f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, out.size());
        exchange.getResponseBody().write(out.toByteArray());
        exchange.close();
    }
}
