/*
 * Calls Context.startForegroundService, which exists from API 26; the service it starts must call
 * startForeground soon, or the system stops it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class ServiceStarter {

    /** Starts the service as a foreground service (API 26 and later). */
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
