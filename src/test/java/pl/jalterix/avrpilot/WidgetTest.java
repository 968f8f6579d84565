/*
 * Checks RemoteWidget and SourcePickerActivity against a ReceiverStandIn. The widget call on the
 * remote channel stores state and repaints widget 1. Buttons go to Dart while an activity holds
 * the remote callback, and straight to the receiver otherwise. Update and resize broadcasts
 * repaint from the stored state, and the picker sends the chosen input.
 */
package pl.jalterix.avrpilot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ReceiverStandIn;
import unnamed.RemoteWidgetStore;
import unnamed.WidgetState;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Two inputs with their ids, in the JSON text that the widget call takes.
     */
    private static final String INPUTS = "[{\"id\":4,\"name\":\"DVD\"},{\"id\":25,\"name\":\"BD\"}]";

    private final Application app = RuntimeEnvironment.getApplication();
    private ReceiverStandIn receiver;

    @Before
    public void setUp() throws Exception {
        // activityCallback is static, so one left by an earlier test's activity would catch the
        // buttons; clearing it lets the tests without an activity reach the receiver.
        RemoteControlService.activityCallback = null;
        receiver = PowerTileTest.chooseReceiver();
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    /** Places a widget and paints it from the stored state. */
    private void place() {
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(1, new ComponentName(app, RemoteWidget.class));
        // After binding, the stored state is pushed so the widget has views to read.
        RemoteWidget.settingsStore.pushUpdate(app, RemoteWidgetStore.load(app));
    }

    private View view(int id) {
        // Reads the views the AppWidgetManager shadow holds for widget 1, so only what the app
        // last pushed is seen.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(1).findViewById(id);
    }

    private String shown(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        // The main looper is idled so the work the click posts has run before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent.setComponent(new ComponentName(app, RemoteWidget.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void widgetCallStoresInputsAndPaintsTheState() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dart.call(activity, "avrpilot/remote", "widget", Map.of("inputs", INPUTS, "line1", "Song"));
        // Before a widget is placed the call keeps no line1, but the inputs it carries are kept,
        // since DVD is shown below after a call without inputs.
        assertNull(RemoteWidgetStore.load(app).line1);

        place();
        String art = new File("src/main/res/drawable/art_placeholder.png").toURI().toString();
        Dart.call(activity, "avrpilot/remote", "widget", Map.of("power", true, "volume", 40, "input", 4, "kind", "track",
                "line1", "Song", "line2", " ", "playing", true, "nextArt", art));
        WidgetState state = RemoteWidgetStore.load(app);
        // A line2 of a single space is stored as null, and kind becomes sourceType.
        assertEquals("Song null track", state.line1 + " " + state.line2 + " " + state.sourceType);
        // The source name comes from matching input 4 against the stored inputs, and playing true
        // shows the pause label.
        assertEquals("DVD 40 Pause", shown(R.id.source) + " " + shown(R.id.volume) + " " + shown(R.id.play_pause));
        // The art at that file URI is fetched in the background, so the test waits for the cache
        // to hold it.
        Dart.await(() -> RemoteWidget.settingsStore.cachedArt(app, art) != null);
    }

    @Test
    public void buttonsReachDartWhileTheAppLives() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        place();
        Dart.call(activity, "avrpilot/remote", "widget", Map.of("kind", "track"));
        for (int button : new int[]{R.id.volume_up, R.id.volume_down, R.id.previous, R.id.play_pause, R.id.next}) {
            click(button);
        }
        assertEquals(List.of("command volumeUp", "command volumeDown", "command previous", "command playPause",
                "command next"), Dart.received(activity, "avrpilot/remote"));
        // With the activity alive, nothing is sent to the receiver.
        assertTrue(receiver.received.isEmpty());
    }

    @Test
    public void withoutTheAppButtonsDriveTheReceiver() throws Exception {
        RemoteWidgetStore.save(app, new WidgetState(true, true, 80, false, 4, "tuner", null, null, null, null, 0));
        place();
        click(R.id.volume_up);
        // The shown volume rises from the stored 80 once the receiver has answered.
        Dart.await(() -> "81".equals(shown(R.id.volume)));
        click(R.id.next);
        // With sourceType tuner, next and previous move the receiver's preset.
        Dart.await(() -> receiver.preset == 2);
        click(R.id.previous);
        Dart.await(() -> receiver.preset == 1);

        receiver.muted = true;
        click(R.id.line1);
        // Tapping line1 reads the receiver again, and a muted receiver shows Muted in place of the
        // volume.
        Dart.await(() -> "Muted".equals(shown(R.id.volume)));
    }

    @Test
    public void updatesResizesAndReplacementsRepaintFromTheStoredState() throws Exception {
        // The receiver is closed, so nothing live overwrites the saved state that each broadcast
        // should paint.
        receiver.close();
        place();
        Intent[] repaints = {new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1}),
                new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()),
                new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)};
        for (int i = 0; i < repaints.length; i++) {
            RemoteWidgetStore.save(app, new WidgetState(true, i != 0, 10, false, null, null, "line " + i, null, null, null, 0));
            broadcast(repaints[i]);
            assertEquals("line " + i, shown(R.id.line1));
            // standby shows only when power is false, which here is the first pass.
            assertEquals(i != 0 ? View.GONE : View.VISIBLE, view(R.id.standby).getVisibility());
        }
    }

    private static TextView row(SourcePickerActivity picker, int index) {
        ViewGroup content = picker.findViewById(android.R.id.content);
        return (TextView) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void sourcePickerSelectsTheTappedInput() throws Exception {
        // With no inputs stored, the row after the header says there are none.
        assertEquals("No sources", row(Robolectric.buildActivity(SourcePickerActivity.class).setup().get(), 1).getText());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        place();
        Dart.call(activity, "avrpilot/remote", "widget", Map.of("inputs", INPUTS, "input", 4));
        SourcePickerActivity picker = Robolectric.buildActivity(SourcePickerActivity.class).setup().get();
        // The header holds the chosen receiver's name in capitals, and the current input gets two
        // spaces and a check mark.
        assertEquals("SOURCES OF LIVING ROOM|DVD  \u2713|BD", row(picker, 0).getText() + "|" + row(picker, 1).getText() + "|" + row(picker, 2).getText());
        row(picker, 2).performClick();
        assertTrue(picker.isFinishing());
        Dart.await(() -> "BD".equals(shown(R.id.source)));
        // The picked id goes to the receiver even though an activity is alive, and the widget then
        // shows that input's name.
        assertEquals(25, receiver.input);
    }
}
