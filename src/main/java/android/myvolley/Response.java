package android.myvolley;

/**
 * The callbacks of a request. A Listener is handed to the served Volley as it is; an
 * ErrorListener gets the served Volley's error wrapped in VolleyError.
 */
public class Response {

    public interface Listener<T> extends com.android.volley.Response.Listener<T> {
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
