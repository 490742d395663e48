package android.myvolley;

/**
 * The app's error type of a failed request; it wraps the error the served Volley reported.
 */
public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(com.android.volley.VolleyError error) {
        super(error);
    }
}
