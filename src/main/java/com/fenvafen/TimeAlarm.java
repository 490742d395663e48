/*
 * Broadcast receiver that, whenever it fires, posts a notification which opens MainScreen when
 * tapped. The title and text come from string resources. A fixed notification id makes each new
 * post replace the previous one rather than stack.
 */
package com.fenvafen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.fenvafen.visitors.MainScreen;
import com.fenvafen.visitors.R;

public class TimeAlarm extends BroadcastReceiver {

	public TimeAlarm() {
	}

	@Override
	public void onReceive(Context context, Intent receivedIntent) {

		Intent intent = new Intent(context, MainScreen.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainScreen instead of stacking another copy
		// on the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// The later setDefaults call replaces the earlier DEFAULT_ALL, so only sound and lights
		// apply. Auto-cancel dismisses the notification once it is tapped.
		builder.setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_ALL)
		.setWhen(System.currentTimeMillis())
		.setShowWhen(true)
		.setSmallIcon(R.drawable.launch_logo)
		.setContentTitle(context.getResources().getString(R.string.notif_title))
		.setContentText(context.getResources().getString(R.string.notif_subtitle))
		.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
		.setContentIntent(contentIntent);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1123, builder.build());
	}
	
	
}
