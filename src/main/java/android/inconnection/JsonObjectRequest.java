/*
 * Wraps a Volley JSON request for ConnectionManager: the caller's body string is sent as it is,
 * the headers come from a map the request owns, and the answer's bytes are decoded with the
 * charset named in the response headers, or PROTOCOL_CHARSET when none is named, and then parsed
 * into a JSONObject. Text that is not a JSON object reaches the error listener as a ParseError
 * instead of a success.
 */
package android.inconnection;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request with a String body whose answer is a JSON object. Callers put their own headers into
 * getHeaders(), and those are sent; set_bodyContentType replaces the body's content type.
 */
public class JsonObjectRequest extends JsonRequest<JSONObject> {

    /**
     * The very map that getHeaders hands out; it starts empty, so a request sends no extra headers
     * until a caller fills it.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    /**
     * Null until set_bodyContentType is called; while it is null, getBodyContentType falls back to
     * JsonRequest's own type.
     */
    private String bodyContentType;

    /**
     * @param method 0 = GET, 1 = POST (Volley's Request.Method)
     */
    public JsonObjectRequest(int method, String url, String requestBody,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void set_bodyContentType(String bodyContentType) {
        this.bodyContentType = bodyContentType;
    }

    @Override
    public String getBodyContentType() {
        if (bodyContentType != null) {
            return bodyContentType;
        }
        return super.getBodyContentType();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // An unknown charset name throws UnsupportedEncodingException, which is caught below
            // and turned into a ParseError.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
