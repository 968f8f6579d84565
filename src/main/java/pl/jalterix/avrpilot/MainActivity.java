package pl.jalterix.avrpilot;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import unnamed.AvrPilotChannelHandler;
import unnamed.BaseActivity;
import unnamed.MethodChannel;
import unnamed.MethodResult;

/**
 * The main activity. On destroy it detaches from {@link RemoteControlService} and
 * releases the multicast lock; it also answers the audio-read permission request.
 */
public final class MainActivity extends BaseActivity {

    public WifiManager.MulticastLock multicastLock;

    /** Waiting for the answer to the audio-read permission request, if one is pending. */
    public MethodResult pendingPermissionResult;

    /** Registers the four channels that the Dart side calls, kinds 0-3 of the handler. */
    @Override
    public final void configureFlutterEngine() {
        String[] names = {"avrpilot/ssdp", "avrpilot/reports", "avrpilot/tracks", "avrpilot/remote"};
        for (int kind = 0; kind < names.length; kind++) {
            channels.put(names[kind], new MethodChannel(names[kind], new AvrPilotChannelHandler(this, kind)));
        }
        RemoteControlService.activityCallback = channels.get("avrpilot/remote");
    }

    @Override
    public final void onDestroy() {
        // Drops the static reference so RemoteControlService no longer holds this destroyed
        // activity.
        RemoteControlService.activityCallback = null;
        WifiManager.MulticastLock lock = this.multicastLock;
        // release() on a multicast lock that is not held throws, so only a held lock is released.
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 925 is the request code of the audio-read permission request
        if (requestCode == 925) {
            MethodResult result = this.pendingPermissionResult;
            if (result != null) {
                Context applicationContext = getApplicationContext();
                // Reads the grant again instead of using grantResults.
                // From API 33, audio access is READ_MEDIA_AUDIO.
                result.d(applicationContext.checkSelfPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
            }
            // Cleared even when no result was waiting, so a later answer cannot complete the same
            // result twice.
            this.pendingPermissionResult = null;
        }
    }
}
