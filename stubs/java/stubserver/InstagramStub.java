/*
 * Stand-in for Instagram's web API (part of StubServer): login, account info, the graphql queries for a
 * user's recent media and for a media's likers and comments, and the pictures (pics/ID.png). Every
 * answer is computed from stubdata/instagram.json: "accounts" (id, username; password, followers and
 * following for those who can log in) and "media" (id, owner, shortcode, likes: liker ids, comments:
 * commenter ids).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class InstagramStub implements HttpHandler {

    private static final String QUERY_MEDIA = "17880160963012870";
    private static final String QUERY_COMMENTS = "17852405266163336";
    private static final String QUERY_LIKES = "17864450716183058";

    private final JSONObject data;
    /** session cookie value -> account id */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    InstagramStub(JSONObject data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/instagram".length());
        String base = StubServer.base(exchange, "instagram/pics/");
        try {
            // Login reads only the username and password form fields and checks no CSRF token,
            // whereas Instagram's web login turns away a POST without one.
            if (path.equals("/accounts/login/ajax/") && exchange.getRequestMethod().equals("POST")) {
                login(exchange);
            } else if (path.matches("/api/v1/users/\\d+/info/")) {
                JSONObject account = account(path.split("/")[4]);
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                // The session cookie must belong to the same account whose info is asked, so
                // asking for any other user's info gives 403 here, while Instagram serves other
                // users' info to any logged-in session.
                if (account == null || cookie == null || !account.getString("id").equals(sessions.get(cookie.replaceAll(".*sessionid=([^;]*).*", "$1")))) {
                    StubServer.send(exchange, 403, new JSONObject().put("message", "login_required"));
                    return;
                }
                StubServer.send(exchange, 200, new JSONObject().put("user", new JSONObject()
                        .put("profile_pic_url", base + account.getString("id") + ".png")
                        .put("follower_count", account.getInt("followers")).put("following_count", account.getInt("following"))
                        .put("media_count", media(account.getString("id")).length())));
            } else if (path.equals("/graphql/query/")) {
                query(exchange, StubServer.params(exchange.getRequestURI().getRawQuery()), base);
            } else if (path.matches("/pics/\\w+\\.png")) {
                StubServer.sendPicture(exchange, path);
            } else {
                StubServer.send(exchange, 404, new JSONObject());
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
        JSONObject answer = new JSONObject().put("authenticated", authenticated);
        if (authenticated) {
            String session = UUID.randomUUID().toString();
            sessions.put(session, account.getString("id"));
            answer.put("userId", account.getString("id"));
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/; HttpOnly");
        }
        StubServer.send(exchange, 200, answer);
    }

    /** Recent media of the user "id", or the likers or comments of the media "shortcode"; "first" at most. */
    private void query(HttpExchange exchange, Map<String, String> params, String base) throws IOException, JSONException {
        int first = params.containsKey("first") ? Integer.parseInt(params.get("first")) : 12;
        String queryId = String.valueOf(params.get("query_id"));
        JSONArray edges = new JSONArray();
        if (queryId.equals(QUERY_MEDIA) && account(params.get("id")) != null) {
            JSONArray media = media(params.get("id"));
            for (int i = 0; i < media.length() && i < first; i++) {
                JSONObject item = media.getJSONObject(i);
                edges.put(new JSONObject().put("node", new JSONObject().put("id", item.getString("id"))
                        .put("shortcode", item.getString("shortcode")).put("thumbnail_src", base + item.getString("id") + ".png")));
            }
            // The media connection has edges only, with no count or page_info, and an "after"
            // cursor is ignored, so at most the first "first" items (12 by default) can ever be
            // read; Instagram adds page_info for paging.
            StubServer.send(exchange, 200, new JSONObject().put("data", new JSONObject().put("user",
                    new JSONObject().put("edge_owner_to_timeline_media", new JSONObject().put("edges", edges)))));
            return;
        }
        JSONObject item = shortcode(params.get("shortcode"));
        if (item == null || !(queryId.equals(QUERY_LIKES) || queryId.equals(QUERY_COMMENTS))) {
            StubServer.send(exchange, 400, new JSONObject());
            return;
        }
        boolean likes = queryId.equals(QUERY_LIKES);
        JSONArray list = item.getJSONArray(likes ? "likes" : "comments");
        for (int i = 0; i < list.length() && i < first; i++) {
            JSONObject account = account(list.getString(i));
            JSONObject user = new JSONObject().put("id", account.getString("id")).put("username", account.getString("username"))
                    .put("profile_pic_url", base + account.getString("id") + ".png");
            // A comment node here holds only its owner, without the id, text and created_at that
            // Instagram's comment nodes carry.
            edges.put(new JSONObject().put("node", likes ? user : new JSONObject().put("owner", user)));
        }
        StubServer.send(exchange, 200, new JSONObject().put("data", new JSONObject().put("shortcode_media",
                new JSONObject().put(likes ? "edge_liked_by" : "edge_media_to_comment", new JSONObject().put("edges", edges)))));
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
}
