/*
 * Receives push messages and parses their "data" string as JSON. While GCManager holds an
 * activity, the message is shown in the app through handleCGM. Otherwise a system notification is
 * posted that opens MainScreen. The "gcm" preferences then record that a push arrived and store
 * its id.
 */
package com.fenvafen.visitors.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.fenvafen.visitors.MainScreen;
import com.fenvafen.visitors.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

	private static final String TAG = "MyGcmListenerService";

	/**
	 * Called when message is received.
	 *
	 * @param from SenderID of the sender.
	 * @param data Data bundle containing message data as key/value pairs.
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {

		String dataStr = data.getString("data");
		
		
		// The message must carry a "data" string; it is dereferenced here, before the try block.
		Log.e(TAG, "dataStr: "+ dataStr.toString());

		try {
			JSONObject dataJS = new JSONObject(dataStr);

			// A non-null activity in the shared GCManager is the sign that in-app display is
			// possible.
			if(GCManager.getInstance(getApplicationContext()).getActivity() != null){
				// Show CGM Screen
				GCManager.getInstance(getApplicationContext()).handleCGM(dataJS);
			}else{
				sendNotification(dataJS);
				
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}

	private void sendNotification( JSONObject dataJS) {
		Intent intent = new Intent(this, MainScreen.class);
		// If MainScreen is already in the task, CLEAR_TOP brings it forward and closes the
		// activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT makes the pending intent usable only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this  /* Context */, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.follow_logo)
				.setContentTitle("Visitors for Instagram")

				.setContentText(dataJS.optString("message"))
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id 0 makes each new notification replace the previous one.
		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
		
        
        // This is the same "gcm" file that GCManager uses for the device token; the flag and id
        // record the push that was posted while no activity was set.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("gcm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("gcm", true);
        editor.putString("gcm_id",dataJS.optString("id"));
        editor.commit();
	}
}
