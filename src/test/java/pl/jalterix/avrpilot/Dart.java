/*
 * Acts as the result object for channel calls, recording value, answered and notImplemented. It
 * also reads back what native code sent towards Dart on a channel. call hands the method to the
 * channel's handler and returns at once, so work finished in the background is caught with await,
 * which idles the main looper until a flag turns.
 */
package pl.jalterix.avrpilot;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.MethodResult;
import unnamed.fj;

/** Plays the Dart side in the tests: calls a channel's method and keeps its answer. */
final class Dart implements MethodResult {

    /**
     * Volatile because answers may be written from background threads while await polls them on
     * the test thread.
     */
    volatile Object value;
    volatile boolean answered;
    volatile boolean notImplemented;

    @Override
    public void d(Object result) {
        value = result;
        answered = true;
    }

    @Override
    public void b() {
        notImplemented = true;
    }

    static Dart call(MainActivity activity, String channel, String method, Object arguments) {
        Dart answer = new Dart();
        // The answer may already be filled when this returns, or it may arrive later through the
        // main looper.
        activity.channels.get(channel).handler.g(new fj(method, arguments), answer);
        return answer;
    }

    /** The calls that native code made towards Dart on the channel, as "method arguments". */
    static List<String> received(MainActivity activity, String channel) {
        // Idling first runs calls still posted on the main looper, so they are in toDart before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        for (fj call : activity.channels.get(channel).toDart) {
            calls.add(call.d + " " + call.e);
        }
        return calls;
    }

    /** Runs the main looper until done, for background work that hands back to it (5 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition met by the final idle still passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
