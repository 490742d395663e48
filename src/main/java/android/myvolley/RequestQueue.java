package android.myvolley;

import com.android.volley.Cache;
import com.android.volley.Network;

/**
 * The served Volley's request queue; toolbox.Volley builds and starts it.
 */
public class RequestQueue extends com.android.volley.RequestQueue {

    public RequestQueue(Cache cache, Network network) {
        super(cache, network);
    }
}
