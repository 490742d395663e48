/*
 * Single shared client for the app's push and banner backend, sending signed JSON requests through
 * one Volley queue. getInstance re-reads the base host, creates the queue once and replaces the
 * stored context on each call. setActivity must be called first, because registerDevice,
 * checkForLastPush and the token methods read `activity`. Each request carries a Time header with
 * epoch seconds and a Token header with the MD5 of url, body, timestamp and server_private_key.
 * Push data enters handleCGM either from MyGcmListenerService or from a checkForLastPush response.
 * Data with only an id leads to a fetch by that id, and data with "u" is shown through MainScreen
 * according to its type.
 */
package com.fenvafen.visitors.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.inconnection.JsonObjectRequest;
import android.util.Log;
import android.utils.DeviceInfo;
import android.utils.Utils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.visitors.MainScreen;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GCManager {

/**
 * Created eagerly; every caller shares its queue, context and activity fields.
 */
private static GCManager ourInstance = new GCManager();


	private static String HOST = "https://api.visitors.example/visitors-android/v1/";

	/**
	 * Appended last to every string hashed for the Token header.
	 */
	public static String server_private_key = "SERVER_PRIVATE_KEY_PLACEHOLDER";
	
	/**
	 * Codes compared with the "t" field of push data in handleCGM.
	 */
	public static int PushTypeSimpleAd =1 ;
	public static int PushTypeCoinsAd =2 ;
	public static int PushTypeWeb =3 ;
	public static int PushTypeTOP10 = 4 ;
	

	private RequestQueue queue;
	private Context context;
	private Activity activity;

	public static GCManager getInstance(Context context) {

		// The "visitors.api" system property can replace the host; it is read again on every call,
		// so a later change applies from the next getInstance.
		HOST = System.getProperty("visitors.api", HOST);
		// One queue serves every call: each new queue starts worker threads that are never stopped.
		if (ourInstance.queue == null)
			ourInstance.queue = Volley.newRequestQueue(context
					.getApplicationContext());
		// The latest caller's context wins; handleCGM and bannerIsPressed use it.
		ourInstance.context = context;
		return ourInstance;
	}

	private GCManager() {

	}

	/**
	 * POSTs device details wrapped as {"data": {...}} to "devices"; the response is only logged.
	 */
	public void registerDevice(Object tag) {

		StringBuilder url = new StringBuilder(HOST + "devices");

		try {
			JSONObject params = new JSONObject();

			params.put("model", DeviceInfo.getModel());
			params.put("id", DeviceInfo.getDeviceId(activity));

			// The token is sent only once setDeviceToken has stored one.
			if (getDeviceToken() != null)
				params.put("token", getDeviceToken());

			TimeZone tz = TimeZone.getDefault();
			// The offset is in seconds at the current instant, including daylight saving; for
			// UTC+03:30 it gives 12600.
			int offsetFromUtc = tz.getOffset(new Date().getTime()) / 1000;
			params.put("timezone", offsetFromUtc);
			params.put("os", DeviceInfo.getOsVersion());

			// Langugae and country
	        params.put("lang", Locale.getDefault().getLanguage());
	        // Locale.toString() joins language and country, for example "en_US", while "lang"
	        // holds only "en".
	        params.put("country", Locale.getDefault().toString());
	           
	        // Appversion
	        params.put("version", Utils.getAppVersion(activity));

	        // Tablet Or Not
	        params.put("tablet", Utils.isTablet(activity));
	        
			JSONObject data = new JSONObject();
			data.put("data", params);

			// The same seconds value goes into the hash and the Time header, so the server can
			// rebuild the hash.
			long timeStamp = System.currentTimeMillis() / 1000;

			// The hash covers url, then body JSON, then timestamp, then key, in that order; the
			// body is serialised from the same object that is sent.
			String signature = getMd5Hash(url.toString() + data.toString()
					+ timeStamp + server_private_key);

			JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST,
					url.toString(), data.toString(),
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.e("registerDevice", response.toString());

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();

						}
					});

			// The tag lets callers cancel this request through the queue.
			jr.setTag(tag);
			jr.getHeaders().put("Time", String.valueOf(timeStamp));
			jr.getHeaders().put("Token", signature);
			queue.add(jr);

		} catch (JSONException e) {
			// Any failure while building the request only logs, and nothing is queued.
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * GETs the stored push by id, or the latest one for the device when pushId is null, and feeds
	 * the response's "data" back into handleCGM.
	 */
	public void checkForLastPush(Object tag, String pushId) {

		try {
			StringBuilder url = new StringBuilder(HOST + "notifications");

			if (pushId != null) {
				// For pushId "42" the URL becomes "<HOST>notifications/42?device=<deviceId>".
				url.append("/").append(pushId).append("?")
						.append("device=").append(DeviceInfo.getDeviceId(activity));
			} else {
				url.append("?").append("device=").append(DeviceInfo.getDeviceId(activity));
			}

			long timeStamp = System.currentTimeMillis() / 1000;

			// A GET has no body, so the hash covers only url, timestamp and key.
			String signature = getMd5Hash(url.toString() + timeStamp
					+ server_private_key);

			JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET,
					url.toString(), "",
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.e("checkForLastPush", response.toString());

							JSONObject data = response.optJSONObject("data");
							if (data != null)
								handleCGM(data);

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();

						}
					});

			jr.setTag(tag);
			jr.getHeaders().put("Time", String.valueOf(timeStamp));
			jr.getHeaders().put("Token", signature);
			queue.add(jr);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *  Get The Banner Page 
	 * @param tag
	 * @param callingActivity
	 */
	public void getBannerPage(Object tag, final Activity callingActivity) {

		try {
			StringBuilder url = new StringBuilder(HOST + "banners");

			UserInfo userInfo = Constants.takeUserInfo(callingActivity);

			url.append("?").append("device=")
					.append(DeviceInfo.getDeviceId(callingActivity)).append("&user=")
					.append(userInfo.getUserId());

			long timeStamp = System.currentTimeMillis() / 1000;

			String signature = getMd5Hash(url.toString() + timeStamp
					+ server_private_key);

			JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET,
					url.toString(), "",
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							Log.e("checkForRateBanner", response.toString());

							JSONObject data = response.optJSONObject("data");
							if (data != null) {
								TinyDB tinyDB = new TinyDB(callingActivity);
								// Check if There Is a Banner to show and show it 
								if (!data.optString("banner_id").equals("null")) {
									// The banner fields are stored together, and bannerExists =
									// true marks them as current.
									tinyDB.putString("bannerId", data.optString("banner_id"));
									tinyDB.putInt("bannerCoins",data.optInt("coins"));
									tinyDB.putString("bannerPicUrl",data.optString("banner"));
									tinyDB.putString("bannerLinkUrl",data.optString("url"));
									tinyDB.putBoolean("bannerExists", true);
								} else {
									// Don't Show any banner 
									tinyDB.putBoolean("bannerExists",false);
								}

							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();

						}
					});

			jr.setTag(tag);
			jr.getHeaders().put("Time", String.valueOf(timeStamp));
			jr.getHeaders().put("Token", signature);
			queue.add(jr);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 *  Report a tap on a banner 
	 * @param tag
	 * @param bannerId
	 * @param responsel
	 * @param errorL
	 */
	public void bannerIsPressed(Object tag,String bannerId, Response.Listener<JSONObject> responsel,
			Response.ErrorListener errorL) {

		// Reports the tap with user and device ids; the caller's listeners receive the result.
		StringBuilder url = new StringBuilder(HOST);

		url.append("banners/").append(bannerId).append("/tap");
		
		// The tap comes from CoinsScreen, while MainScreen (the activity) is paused and unset.
		UserInfo userInfo = Constants.takeUserInfo(context);
		
		// If the device id lookup throws, an empty id is sent so the tap is still reported.
		String deviceId = "";
		try {
			deviceId = DeviceInfo.getDeviceId(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONObject js = new JSONObject();
			js.put("user", userInfo.getUserId());
			js.put("device", deviceId);
			
			JSONObject data = new JSONObject();
			data.put("data", js);
			
		long timeStamp = System.currentTimeMillis() / 1000;

		String signature = getMd5Hash(url.toString() + data.toString()  + timeStamp
				+ server_private_key);

		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST,
				url.toString(), data.toString(),responsel, errorL);

		// Only this request sets its body content type explicitly.
		jr.set_bodyContentType("application/json");
		jr.getHeaders().put("Time", String.valueOf(timeStamp));
		jr.getHeaders().put("Token", signature);
		jr.setTag(tag);
		queue.add(jr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Handle the Notification Data
	public void handleCGM(JSONObject data) {

		// Presence of "u" tells a full payload apart from one that carries only a notification id.
		if (!data.has("u")) {
			// only has notification id
			String notifId = data.optString("id");

			if (context == null)
				Toast.makeText(context, "GCManager - Activity is Null",
						Toast.LENGTH_SHORT).show();
			else {
				// The id-only case fetches the full push, and its "data" returns here; the context
				// doubles as the request tag.
				getInstance(context).checkForLastPush(context, notifId);
			}

		} else {
			if (data.length() > 0) {
				// optInt gives 0 for a missing "t", which matches none of the push types.
				int notifType = data.optInt("t");

				// Simple Ad
				if (notifType == PushTypeSimpleAd) {
					((MainScreen)activity).showGCMScreenSimpelAdd(data.optString("i"),
							data.optString("u"));
				}	
				// Coins Ad
				else if (notifType == PushTypeCoinsAd) {
					((MainScreen)activity).showGCMScreenCoinsAdd(data.optString("i"),
							data.optString("u"),data.optString("d"),data.optString("c"));
				}
				// Web
				else if (notifType == PushTypeWeb) {
				}
				// For TOP10
				else if (notifType == PushTypeTOP10) {
					
					
				}
			}
		}
	}

	public void setDeviceToken(String token) {

		// Uses the "gcm" preferences file, which MyGcmListenerService also writes to; commit()
		// writes synchronously.
		SharedPreferences preferences = activity.getSharedPreferences("gcm",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("DeviceToken", token);
		editor.commit();

	}

	public String getDeviceToken() {

		SharedPreferences preferences = activity.getSharedPreferences("gcm",
				Context.MODE_PRIVATE);
		// Returns null until a token has been stored.
		return preferences.getString("DeviceToken", null);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Returns the MD5 as 32 lowercase hex digits, or null if MD5 is unavailable.
	 */
	public static  String getMd5Hash(String input) {
		String md5 = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] messageDigest = md.digest(input.getBytes());
			// The signum 1 keeps the digest positive; without it a first byte of 0x80 or above
			// would give a negative number with a minus sign.
			BigInteger number = new BigInteger(1, messageDigest);
			md5 = number.toString(16);

			// BigInteger drops leading zeros: a digest starting with 0x0a prints as 31 digits, and
			// one "0" is prepended here.
			while (md5.length() < 32)
				md5 = "0" + md5;

		} catch (NoSuchAlgorithmException e) {
			Log.e("MD5", e.getLocalizedMessage());
			return null;
		}

		return md5;
	}

	
}
