/*
 * Turns each broadcast of the daily reminder alarm into a notification. onReceive makes sure the
 * notification channel exists, then builds a notification whose tap opens ActivitySplash. It posts
 * that notification under a fixed id.
 */
package mic.app.gastosdiarios.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivitySplash;

/**
 * Receives the daily alarm of AlarmNotification and posts the reminder notification, which opens
 * the app.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "ALARM_RECEIVER";
    /**
     * Android 8 and later group these notifications under this channel id in the system settings.
     */
    private static final String CHANNEL_ID = "daily_reminder";
    /**
     * Because the id is fixed, a new reminder replaces one still showing instead of stacking
     * beside it.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "onReceive()");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later need a channel for every notification. The receiver keeps no state,
        // so the channel is created on every alarm, and reusing the same id does not add a second
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.data_reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, ActivitySplash.class), PendingIntent.FLAG_IMMUTABLE);

        // setAutoCancel removes the notification once the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.data_reminder_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        manager.notify(NOTIFICATION_ID, builder.build());

    } /* onReceive */

} /* Class */
