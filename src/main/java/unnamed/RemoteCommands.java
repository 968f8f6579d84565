/*
 * Forwards a named command to Dart as a command call on the main handler. The channel is read
 * once, so the posted call still uses it even if activityCallback turns null before the call runs.
 */
package unnamed;

import pl.jalterix.avrpilot.RemoteControlService;
import pl.jalterix.avrpilot.RemoteWidget;

public final class RemoteCommands {

    /**
     * Sends the command to Dart on the {@code avrpilot/remote} channel, on the main thread. Answers
     * false when no activity listens.
     */
    public static boolean sendCommand(String name) {
        MethodChannel channel = RemoteControlService.activityCallback;
        if (channel == null) {
            return false;
        }
        RemoteWidget.mainHandler.post(() -> channel.invokeMethod("command", name));
        return true;
    }
}
