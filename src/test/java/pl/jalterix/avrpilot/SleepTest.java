/*
 * Checks the sleep timer on the remote channel. sleepStart schedules an alarm at the end stored in
 * preferences. The SLEEP_STEP broadcast either sets the alarm again or puts the receiver in
 * standby once the end has passed, and sleepCancel clears both. Without exact-alarm permission,
 * Dart's request opens the settings screen.
 */
package pl.jalterix.avrpilot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.ReceiverStandIn;

@RunWith(RobolectricTestRunner.class)
public class SleepTest {

    /**
     * The receiver is chosen before the activity is built, since field initialisers run in order.
     */
    private final ReceiverStandIn receiver = PowerTileTest.chooseReceiver();
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences("FlutterSharedPreferences", 0);
    private final ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

    /**
     * The constructor declares Exception because the field initialiser calls chooseReceiver, which
     * throws it.
     */
    public SleepTest() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    private void alarmArrives(long end) throws Exception {
        prefs.edit().putLong("flutter.sleep_custom_end", end).commit();
        activity.sendBroadcast(new Intent(activity, SleepAlarmReceiver.class).setAction("pl.jalterix.avrpilot.SLEEP_STEP"));
        // Idling the main looper delivers the broadcast to SleepAlarmReceiver before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sleepStartSchedulesTheAlarmAtTheEnd() {
        assertEquals(false, Dart.call(activity, "avrpilot/remote", "sleepStart", null).value);
        long end = System.currentTimeMillis() + 60_000;
        prefs.edit().putLong("flutter.sleep_custom_end", end).commit();
        assertEquals(true, Dart.call(activity, "avrpilot/remote", "sleepStart", null).value);
        assertEquals(end, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void theAlarmPutsTheReceiverInStandbyOnlyAfterTheEndAndCancelRemovesIt() throws Exception {
        alarmArrives(System.currentTimeMillis() + 60_000);
        // Before the end, the step schedules the alarm again and leaves the receiver on.
        Dart.await(() -> alarms.peekNextScheduledAlarm() != null);
        assertTrue(receiver.power);
        Dart.call(activity, "avrpilot/remote", "sleepCancel", null);
        assertNull(alarms.peekNextScheduledAlarm());
        // sleepCancel removes both the alarm and the stored end.
        assertFalse(prefs.contains("flutter.sleep_custom_end"));

        alarmArrives(System.currentTimeMillis() - 1);
        // After the end, the stored end is removed and the receiver goes to standby; the wait
        // watches for the removal.
        Dart.await(() -> !prefs.contains("flutter.sleep_custom_end"));
        assertFalse(receiver.power);
    }

    @Test
    public void exactAlarmsAreAskedOfTheSettings() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertEquals(false, Dart.call(activity, "avrpilot/remote", "sleepExactAllowed", null).value);
        Dart.call(activity, "avrpilot/remote", "sleepRequestExact", null);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", settings.getAction());
        assertEquals("package:pl.jalterix.avrpilot", settings.getDataString());
    }
}
