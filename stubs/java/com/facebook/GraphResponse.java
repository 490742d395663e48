/* Stands in for the Facebook SDK (com.facebook:facebook-android-sdk 4.x): GraphResponse. */
package com.facebook;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Holds a request's JSON answer or its error; paging goes only to NEXT here, unlike the SDK, whose
 * PagingDirection also has PREVIOUS.
 */
public class GraphResponse {

    public enum PagingDirection {
        NEXT
    }

    private final GraphRequest request;
    private final JSONObject graphObject;
    private final FacebookRequestError error;

    GraphResponse(GraphRequest request, JSONObject graphObject, FacebookRequestError error) {
        this.request = request;
        this.graphObject = graphObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /** A request for the page the answer's "paging" links to in that direction, or null. */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        if (graphObject == null || graphObject.optJSONObject("paging") == null) {
            return null;
        }
        String link = graphObject.optJSONObject("paging").optString(direction.name().toLowerCase(Locale.US), null);
        if (link == null) {
            return null;
        }
        try {
            return new GraphRequest(request.getAccessToken(), new URL(link));
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
