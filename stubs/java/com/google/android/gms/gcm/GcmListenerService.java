// Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService (play-services-gcm,
// not served here): a push message is delivered to the service as a started intent; its extras reach
// onMessageReceived, the sender being the "from" extra. Handled at once on the start command, then
// the service stops itself.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Bundle extras = intent.getExtras();
        final Bundle data = extras != null ? extras : new Bundle();
        final String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called with each message delivered to the service.
     *
     * @param from SenderID of the sender.
     * @param data the message's key/value pairs.
     */
    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
