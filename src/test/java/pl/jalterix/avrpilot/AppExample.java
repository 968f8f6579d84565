/*
 * Drives MainActivity through a fixed list of channel, method and argument triples, waits for each
 * answer and prints it; nothing is asserted.
 */
package pl.jalterix.avrpilot;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.MediaStoreStandIn;

/** The README's example: starts MainActivity and plays the Dart side, printing each answer. */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        // The provider is registered under the media authority before the activity is built, so
        // the tracks queries reach MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object[][] calls = {{"avrpilot/ssdp", "acquireMulticastLock", null}, {"avrpilot/reports", "logDir", null},
                {"avrpilot/reports", "deviceInfo", null}, {"avrpilot/tracks", "hasPermission", null},
                {"avrpilot/tracks", "tracks", null}, {"avrpilot/remote", "widget", Map.of("inputs", "[{\"id\":4,\"name\":\"DVD\"}]")},
                {"avrpilot/remote", "sleepStart", null}, {"avrpilot/remote", "sleepExactAllowed", null}};
        for (Object[] call : calls) {
            Dart answer = Dart.call(activity, (String) call[0], (String) call[1], call[2]);
            // Some answers come from background work that hands back to the main looper, so each
            // call is awaited before the next one starts, and a call that never answers fails on
            // the timeout.
            Dart.await(() -> answer.answered);
            System.out.println(call[0] + " " + call[1] + " -> " + answer.value);
        }
    }
}
