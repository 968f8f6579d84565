/*
 * Rebuilds the chosen receiver from the Flutter settings on each call; a stored host is required,
 * the name may be null and the port defaults to 8102.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class DeviceStore {

    /** The receiver chosen on the Dart side, or null when no host is stored. */
    public static Device find(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        String host = prefs.getString("flutter.device_host", null);
        if (host == null) {
            return null;
        }
        // The Flutter plugin stores ints as longs, so the port is read as a long and narrowed.
        return new Device(prefs.getString("flutter.device_name", null), host, (int) prefs.getLong("flutter.device_port", 8102L));
    }
}
