/*
 * Stands in for the Facebook SDK (com.facebook:facebook-android-sdk 4.x): GraphRequest. Requests go
 * as HTTP GETs to the Graph API at System.getProperty("visitors.graph") (default Facebook's own
 * host); the answer comes back to the callback on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Runs each request as one HTTP call on a new thread and hands the answer to the callback on the
 * main thread; the URL carries no Graph API version, unlike the SDK, which puts its version in the
 * path, and its host comes from the visitors.graph property.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final URL overriddenURL;
    private final HttpMethod httpMethod;
    private Bundle parameters;
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.overriddenURL = null;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    /** A request for a whole link the server gave (a paging link), sent as it is. */
    GraphRequest(AccessToken accessToken, URL overriddenURL) {
        this.accessToken = accessToken;
        this.graphPath = null;
        this.overriddenURL = overriddenURL;
        this.parameters = new Bundle();
        this.httpMethod = HttpMethod.GET;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, null, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, null, callback);
    }

    AccessToken getAccessToken() {
        return accessToken;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns nothing, unlike the SDK, whose executeAsync returns the GraphRequestAsyncTask that
     * runs the request.
     */
    public void executeAsync() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = execute();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    }
                });
            }
        }).start();
    }

    private GraphResponse execute() {
        try {
            HttpURLConnection connection = (HttpURLConnection) url().openConnection();
            connection.setRequestMethod(httpMethod.name());
            int code = connection.getResponseCode();
            JSONObject body = new JSONObject(read(code < 400 ? connection.getInputStream() : connection.getErrorStream()));
            connection.disconnect();
            JSONObject error = body.optJSONObject("error");
            if (error != null) {
                return new GraphResponse(this, null, new FacebookRequestError(error.optInt("code", code), error.optString("message")));
            }
            return new GraphResponse(this, body, null);
        } catch (IOException | JSONException e) {
            return new GraphResponse(this, null, new FacebookRequestError(FacebookRequestError.INVALID_ERROR_CODE, e.toString()));
        }
    }

    private URL url() throws IOException {
        if (overriddenURL != null) {
            return overriddenURL;
        }
        StringBuilder url = new StringBuilder(System.getProperty("visitors.graph", "https://graph.facebook.com"));
        url.append('/').append(graphPath.startsWith("/") ? graphPath.substring(1) : graphPath);
        char separator = '?';
        for (String key : parameters.keySet()) {
            url.append(separator).append(encode(key)).append('=').append(encode(String.valueOf(parameters.get(key))));
            separator = '&';
        }
        if (accessToken != null) {
            url.append(separator).append("access_token=").append(encode(accessToken.getToken()));
        }
        return new URL(url.toString());
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
