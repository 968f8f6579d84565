/*
 * Checks that an update on the remote channel starts RemoteControlService. The service shows a
 * notification, sets up a media session and a wake lock, and attaches a MediaSessionBridge to the
 * activity's window. The system's session callbacks and the notification's actions come back to
 * Dart as calls on the same channel. A second test covers detaching the bridge, stopping
 * everything and asking for the notification permission.
 */
package pl.jalterix.avrpilot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.VolumeProvider;
import android.media.session.ISessionCallback;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import unnamed.MediaSessionBridge;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Copied into a HashMap because Map.of is immutable and the tests put and remove keys between
     * updates.
     */
    private final Map<String, Object> args = new HashMap<>(Map.of("title", "Song", "subtitle", "Band", "canPlayPause", true,
            "canNext", true, "canPrevious", true, "canSeek", true, "pauseLabel", "Hold", "keepAwake", true));

    private void update() {
        Dart.call(activity, "avrpilot/remote", "update", args);
    }

    private ServiceController<RemoteControlService> start() {
        // The app only asks for the service to start; the test takes that start Intent and runs
        // the service itself, with start id 1.
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        return Robolectric.buildService(RemoteControlService.class, start).create().startCommand(0, 1);
    }

    private Object bridge() {
        return activity.getWindow().getDecorView().getTag(R.id.avrpilot_media_session_bridge);
    }

    @Test
    public void updateStartsTheServiceAndItsControlsReachDart() throws Exception {
        update();
        ServiceController<RemoteControlService> controller = start();
        RemoteControlService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The title and text come from title and subtitle, and the second action carries
        // pauseLabel.
        assertEquals("Song Band Hold", notification.extras.getString(Notification.EXTRA_TITLE) + " "
                + notification.extras.getString(Notification.EXTRA_TEXT) + " " + notification.actions[1].title);
        MediaSession media = service.getSession().a;
        PlaybackState playback = ReflectionHelpers.getField(media, "mPlaybackState");
        assertEquals(PlaybackState.STATE_PLAYING, playback.getState());
        // canSeek is true in args, so the seek action bit must be set.
        assertEquals(PlaybackState.ACTION_SEEK_TO, playback.getActions() & PlaybackState.ACTION_SEEK_TO);
        assertEquals(161, ((VolumeProvider) ReflectionHelpers.getField(media, "mVolumeProvider")).getMaxVolume());
        assertTrue(service.wakeLock.isHeld());

        update();
        MediaSessionBridge bridge = (MediaSessionBridge) bridge();
        // Once the service exists, an update leaves a bridge on the window that carries the
        // session's token and the activity's media controller.
        assertEquals(service.getSession().d.c, bridge.token);
        assertSame(bridge.controller, activity.getMediaController());
        args.put("keepAwake", false);
        update();
        // Later updates reuse the same bridge, and keepAwake false lets the wake lock go without
        // asking for another start.
        assertSame(bridge, bridge());
        assertFalse(service.wakeLock.isHeld());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        // The system reaches the session through its callback stub.
        ISessionCallback system = ReflectionHelpers.getField(media, "mCbStub");
        system.onPlay("system", 1, 1000);
        system.onNext("system", 1, 1000);
        system.onPrevious("system", 1, 1000);
        system.onSeekTo("system", 1, 1000, 5000);
        system.onAdjustVolume("system", 1, 1000, 1);
        system.onAdjustVolume("system", 1, 1000, -1);
        shadowOf(Looper.getMainLooper()).idle();
        notification.actions[0].actionIntent.send();
        // The action's PendingIntent only asks to start the service, so the test passes that
        // Intent to onStartCommand itself, with start id 2.
        service.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 2);
        // seekTo is expected ahead of commands the system sent before it, and the notification's
        // first action ends up as previous, so the order of this list is part of what is checked.
        assertEquals(List.of("seekTo 5000", "command playPause", "command next", "command previous", "command volumeUp",
                "command volumeDown", "command previous"), Dart.received(activity, "avrpilot/remote"));
        controller.destroy();
    }

    @Test
    public void volumeKeysOffDetachAndStopEndsTheService() {
        update();
        ServiceController<RemoteControlService> controller = start();
        args.put("volumeKeys", false);
        update();
        // volumeKeys false removes the bridge from the window, and dropping the key brings a new
        // bridge back, so a missing key counts as on.
        assertNull(bridge());
        args.remove("volumeKeys");
        update();
        assertTrue(bridge() instanceof MediaSessionBridge);

        assertTrue(Dart.call(activity, "avrpilot/remote", "stop", null).answered);
        // stop clears the pending state, the bridge and the activity's media controller, and it
        // asks the system to stop the service.
        assertNull(RemoteControlService.pendingState);
        assertNull(bridge());
        assertNull(activity.getMediaController());
        assertEquals(RemoteControlService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertNull(RemoteControlService.instance);
        // Destroying the service clears the static instance and must let the wake lock go.
        assertFalse(controller.get().wakeLock.isHeld());

        assertTrue(Dart.call(activity, "avrpilot/remote", "requestNotificationPermission", null).answered);
        assertEquals(924, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
