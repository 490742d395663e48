package android.inconnection;

import android.content.Context;
import android.utils.DeviceInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.fenvafen.instaapi.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's client of its own backend (coins and more apps), and the shared image loader. The
 * backend's address is the setting "visitors.api", read for each request.
 */
public class ConnectionManager {

    private static ConnectionManager manager;

    private RequestQueue queue;
    private ImageLoader imageLoader;

    public static ConnectionManager sharedManger(Context context) {
        if (manager == null) {
            manager = new ConnectionManager(context.getApplicationContext());
        }
        return manager;
    }

    private ConnectionManager(Context context) {
        queue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(queue, new BitmapCache(100));
    }

    private static String host() {
        return System.getProperty("visitors.api", "https://api.visitors.example/visitors-android/v1/");
    }

    public RequestQueue getQueue() {
        return queue;
    }

    public ImageLoader imageLoader() {
        return imageLoader;
    }

    // Each request is tagged with the calling screen, which also gives the signed-in user.

    /**
     * Adds coins to the user's balance on the backend; the answer's "data"."rewards" is the new
     * balance.
     */
    public void rewardCoin(Context context, int coins, String type, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        postCoins(context, "coins/reward", coins, type, null, listener, errorListener);
    }

    public void rewardCoinWithBanner(Context context, int coins, String type, int bannerId,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        postCoins(context, "coins/reward", coins, type, bannerId, listener, errorListener);
    }

    /**
     * Takes coins off the user's balance on the backend; the answer's "data"."rewards" is the new
     * balance.
     */
    public void revokeCoin(Context context, int coins, String type, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        postCoins(context, "coins/revoke", coins, type, null, listener, errorListener);
    }

    /**
     * The answer's "data" is the list of apps.
     */
    public void getMoreApps(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET, host() + "apps", "", listener, errorListener);
        jr.setTag(context);
        queue.add(jr);
    }

    private void postCoins(Context context, String path, int coins, String type, Integer bannerId,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        try {
            JSONObject params = new JSONObject();
            params.put("user", Constants.takeUserInfo(context).getUserId());
            params.put("device", DeviceInfo.getDeviceId(context));
            params.put("coins", coins);
            params.put("type", type);
            if (bannerId != null)
                params.put("banner_id", bannerId);

            JSONObject data = new JSONObject();
            data.put("data", params);

            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, host() + path, data.toString(), listener, errorListener);
            jr.setTag(context);
            queue.add(jr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
