/*
 * Holds helpers shared by other classes: a null-aware equality check, and the alarm that delivers
 * the sleep step to SleepAlarmReceiver at the end time stored in the Flutter settings.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import pl.jalterix.avrpilot.SleepAlarmReceiver;

public final class AppUtils {

    /** Whether two values, either of which may be null, are equal. */
    public static boolean equal(Object a, Object b) {
        // Two nulls count as equal; a null against a value does not.
        return a == null ? b == null : a.equals(b);
    }

    /** The sleep step's broadcast, the same that sleepCancel builds, so that each cancels the other's. */
    public static PendingIntent sleepPendingIntent(Context context) {
        Intent intent = new Intent(context, SleepAlarmReceiver.class).setAction("pl.jalterix.avrpilot.SLEEP_STEP");
        // A fixed request code and action give an equal PendingIntent on every call, so setting
        // the alarm again replaces the pending one instead of adding a second.
        return PendingIntent.getBroadcast(context, 924, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Schedules the sleep step at the stored end, exact while exact alarms are allowed. Answers
     * false, scheduling nothing, when no end is stored or the end has passed.
     */
    public static boolean scheduleSleep(Context context) {
        // The Flutter plugin prefixes keys with flutter. and stores ints as longs; a missing key
        // reads 0, which is always in the past.
        long end = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getLong("flutter.sleep_custom_end", 0L);
        if (end <= System.currentTimeMillis()) {
            return false;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        // Below API 31 exact alarms need no grant; without the grant the inexact alarm may fire
        // some time after end, and the sleep step still powers off because it only checks that end
        // has passed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, end, sleepPendingIntent(context));
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, end, sleepPendingIntent(context));
        }
        return true;
    }
}
