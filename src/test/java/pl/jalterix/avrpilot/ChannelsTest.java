/*
 * Checks how MainActivity handles its channels. The multicast lock on the ssdp channel follows
 * acquire and release and is let go on destroy. The reports channel answers with its log directory
 * and device details.
 */
package pl.jalterix.avrpilot;

import static org.junit.Assert.*;

import android.os.Build;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    @Test
    public void multicastLockIsHeldOnceAndReleased() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // After setup the remote channel object is the same one RemoteControlService keeps as
        // activityCallback, and destroy must clear it again.
        assertSame(activity.channels.get("avrpilot/remote"), RemoteControlService.activityCallback);
        assertTrue(Dart.call(activity, "avrpilot/ssdp", "acquireMulticastLock", null).answered);
        // A second acquire must not stack, since the single release below has to leave the lock
        // free.
        Dart.call(activity, "avrpilot/ssdp", "acquireMulticastLock", null);
        assertTrue(activity.multicastLock.isHeld());
        Dart.call(activity, "avrpilot/ssdp", "releaseMulticastLock", null);
        assertFalse(activity.multicastLock.isHeld());
        // A method the channel doesn't know answers notImplemented rather than a value.
        assertTrue(Dart.call(activity, "avrpilot/ssdp", "scan", null).notImplemented);

        Dart.call(activity, "avrpilot/ssdp", "acquireMulticastLock", null);
        controller.destroy();
        // Destroy releases a lock still held, with no release call from Dart.
        assertFalse(activity.multicastLock.isHeld());
        assertNull(RemoteControlService.activityCallback);
    }

    @Test
    public void reportsAnswerLogDirAndDeviceInfo() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String logDir = (String) Dart.call(activity, "avrpilot/reports", "logDir", null).value;
        assertEquals(new File(activity.getNoBackupFilesDir(), "logs").getAbsolutePath(), logDir);
        // The log directory exists on disk once logDir has answered; it is not only a path.
        assertTrue(new File(logDir).isDirectory());
        assertEquals(true, Dart.call(activity, "avrpilot/reports", "canSaveReport", null).value);
        Map<?, ?> info = (Map<?, ?>) Dart.call(activity, "avrpilot/reports", "deviceInfo", null).value;
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, info.get("device"));
        // The expected API level is written into this text, so running under another SDK level
        // changes the answer.
        assertEquals(Build.VERSION.RELEASE + " (API 35)", info.get("android"));
    }
}
