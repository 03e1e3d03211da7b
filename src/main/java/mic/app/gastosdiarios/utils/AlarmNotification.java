package mic.app.gastosdiarios.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

import mic.app.gastosdiarios.R;

/**
 * The daily reminder: a repeating alarm at the saved hour and minute whose broadcast reaches
 * AlarmReceiver. With showMessage a toast tells the user when it is set or cancelled.
 */
public class AlarmNotification {

    private static final String TAG = "ALARM_NOTIFICATION";
    /**
     * Setting, finding and cancelling must all use this code with the same intent, or they would
     * refer to different PendingIntents.
     */
    private static final int REQUEST_CODE = 1001;

    private final Context context;
    private final boolean showMessage;

    public AlarmNotification(Context context, boolean showMessage) {
        this.context = context;
        this.showMessage = showMessage;
    }

    private PendingIntent getPendingIntent(int flags) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // FLAG_IMMUTABLE is added to every flag set, since recent Android versions require a
        // mutability flag on a PendingIntent.
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    } /* getPendingIntent */

    /**
     * Sets the alarm for the next hours:minutes, repeating every day.
     */
    public void set(int hours, int minutes) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // A time already reached today, even this very minute, moves to tomorrow so the alarm does
        // not fire at once; e.g. at 21:00, a reminder for 20:30 starts tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Inexact, so the system may shift the delivery time. Setting again with the matching
        // PendingIntent replaces the earlier alarm instead of adding a second one.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, getPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT));

        Log.i(TAG, "set() " + hours + ":" + minutes);

        if (showMessage) {
            String message = context.getString(R.string.data_reminder_set,
                    String.format(Locale.US, "%02d", hours), String.format(Locale.US, "%02d", minutes));
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

    } /* set */

    public void cancel() {

        // FLAG_NO_CREATE returns null when no alarm exists, so cancelling never creates one.
        PendingIntent pendingIntent = getPendingIntent(PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent as well makes isSetAlarm report false afterwards.
            pendingIntent.cancel();
        }

        Log.i(TAG, "cancel()");

        // The toast shows even when there was no alarm to cancel.
        if (showMessage) Toast.makeText(context, R.string.data_reminder_cancelled, Toast.LENGTH_SHORT).show();

    } /* cancel */

    /**
     * Stores the reminder settings that the settings screen and the main screen read.
     */
    public void save(int hours, int minutes, boolean enabled) {
        // Only stores the values and neither sets nor cancels the alarm. apply writes in the
        // background.
        new Functions(context).getSharedPreferences().edit()
                .putInt("notification_hours", hours)
                .putInt("notification_minutes", minutes)
                .putBoolean("notifications_enabled", enabled)
                .apply();
    } /* save */

    /**
     * Whether the alarm is currently set.
     */
    public boolean isSetAlarm() {
        return getPendingIntent(PendingIntent.FLAG_NO_CREATE) != null;
    } /* isSetAlarm */

} /* Class */
