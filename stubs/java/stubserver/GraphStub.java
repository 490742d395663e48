/*
 * Part of the stand-in server (see StubServer): stands in for Facebook's Graph API and its token
 * endpoint, answering from stubdata/facebook.json (the account, the people and the account's posts,
 * newest first, with the ids of who liked and who commented on each; a "status" post has no picture).
 *   oauth/access_token  the account's token (plain sign-in: no dialog, no password)
 *   me                  the account's node
 *   me/posts            the posts, "limit" per page (default 25), with a paging.next link
 *   {id}                a person's node
 *   {id}/picture        a picture (PNG of one colour made from the id), public as on Graph
 * Every other request needs access_token = the account's token, else error 190.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GraphStub implements HttpHandler {

    private static final Pattern LIMIT = Pattern.compile("\\.limit\\((\\d+)\\)");

    private final JSONObject data;

    GraphStub(JSONObject data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/graph/".length());
            Map<String, String> params = StubServer.params(exchange.getRequestURI().getRawQuery());
            String base = StubServer.base(exchange, "graph");
            JSONObject account = data.getJSONObject("account");
            if (path.equals("oauth/access_token")) {
                StubServer.send(exchange, 200, new JSONObject().put("access_token", account.getString("access_token")));
            } else if (path.endsWith("/picture")) {
                StubServer.sendPicture(exchange, path);
            } else if (!account.getString("access_token").equals(params.get("access_token"))) {
                sendError(exchange, 400, "Invalid OAuth access token.", 190);
            } else if (path.equals("me")) {
                StubServer.send(exchange, 200, person(account.getString("id"), fields(params, "id,name"), base));
            } else if (path.equals("me/posts")) {
                StubServer.send(exchange, 200, posts(params, base));
            } else if (data.getJSONObject("people").has(path)) {
                StubServer.send(exchange, 200, person(path, fields(params, "id,name"), base));
            } else {
                sendError(exchange, 404, "Unsupported get request.", 100);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The posts of one page: "after" posts skipped, then "limit" posts, and the next page's link. */
    private JSONObject posts(Map<String, String> params, String base) throws JSONException, IOException {
        JSONArray posts = data.getJSONArray("posts");
        List<String> fields = fields(params, "id,message");
        // The "after" parameter is a plain post offset here (the next link carries after=25,
        // after=50 and so on), whereas Graph's paging cursors are opaque strings, so a client
        // should follow paging.next and not build its own cursor.
        int after = params.containsKey("after") ? Integer.parseInt(params.get("after")) : 0;
        int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 25;
        String ownerId = data.getJSONObject("account").getString("id");
        JSONArray page = new JSONArray();
        for (int i = after; i < Math.min(after + limit, posts.length()); i++) {
            JSONObject post = posts.getJSONObject(i);
            String id = ownerId + "_" + (i + 1);
            JSONObject node = new JSONObject();
            for (String field : fields) {
                // Only the field's name and any ".limit(n)" (25 when absent) are read; nested
                // sub-field lists such as likes{...} are ignored, unlike Graph, which returns just
                // the sub-fields asked for.
                String name = field.split("[.{(]")[0];
                if (name.equals("id")) {
                    node.put("id", id);
                } else if (name.equals("message")) {
                    node.putOpt("message", post.opt("message"));
                } else if (name.equals("picture") && !"status".equals(post.optString("type"))) {
                    node.put("picture", base + "/" + id + "/picture");
                } else if (name.equals("likes") && post.has("likes")) {
                    JSONArray likes = new JSONArray();
                    for (int l = 0; l < Math.min(limit(field), post.getJSONArray("likes").length()); l++) {
                        likes.put(person(post.getJSONArray("likes").getString(l), fields("id,name,picture"), base));
                    }
                    // The likes and comments connections carry only "data", with no paging object,
                    // whereas Graph adds paging to each connection.
                    node.put("likes", new JSONObject().put("data", likes));
                } else if (name.equals("comments") && post.has("comments")) {
                    JSONArray comments = new JSONArray();
                    for (int c = 0; c < Math.min(limit(field), post.getJSONArray("comments").length()); c++) {
                        // Each comment here has only "from" with id and name, without the id,
                        // message and created_time that Graph gives on a comment.
                        comments.put(new JSONObject().put("from", person(post.getJSONArray("comments").getString(c), fields("id,name"), base)));
                    }
                    node.put("comments", new JSONObject().put("data", comments));
                }
            }
            page.put(node);
        }
        JSONObject answer = new JSONObject().put("data", page);
        if (after + limit < posts.length()) {
            StringBuilder next = new StringBuilder(base + "/me/posts?after=" + (after + limit));
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!param.getKey().equals("after")) {
                    next.append('&').append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            answer.put("paging", new JSONObject().put("next", next.toString()));
        }
        return answer;
    }

    private JSONObject person(String id, List<String> fields, String base) throws JSONException {
        JSONObject node = new JSONObject().put("id", id);
        for (String field : fields) {
            if (field.startsWith("name")) {
                node.put("name", data.getJSONObject("people").getJSONObject(id).getString("name"));
            } else if (field.startsWith("picture")) {
                node.put("picture", new JSONObject().put("data", new JSONObject().put("url", base + "/" + id + "/picture")));
            }
        }
        return node;
    }

    /** The asked fields (or the given defaults), split at the commas outside {} and (). */
    private static List<String> fields(Map<String, String> params, String defaults) {
        return fields(params.containsKey("fields") ? params.get("fields") : defaults);
    }

    private static List<String> fields(String list) {
        List<String> fields = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (c == '{' || c == '(') {
                depth++;
            } else if (c == '}' || c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                fields.add(list.substring(start, i));
                start = i + 1;
            }
        }
        fields.add(list.substring(start));
        return fields;
    }

    private static int limit(String field) {
        Matcher matcher = LIMIT.matcher(field);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 25;
    }

    private static void sendError(HttpExchange exchange, int code, String message, int errorCode) throws IOException, JSONException {
        StubServer.send(exchange, code, new JSONObject().put("error", new JSONObject()
                .put("message", message).put("code", errorCode)));
    }
}
