package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Flutter's MethodChannel: its name, the native handler of the calls that Dart makes
 * on it, and {@link #invokeMethod} towards Dart, whose calls wait in {@link #toDart} for the Dart
 * side (the example and the tests) to read them.
 */
public final class MethodChannel {

    public final String name;
    public final tj handler;
    public final List<fj> toDart = new ArrayList<>();

    public MethodChannel(String name, tj handler) {
        this.name = name;
        this.handler = handler;
    }

    public void invokeMethod(String method, Object arguments) {
        // Only queued here, while Flutter's sends the call over the engine's messenger.
        toDart.add(new fj(method, arguments));
    }
}
