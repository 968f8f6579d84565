package pl.jalterix.avrpilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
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
import unnamed.fj;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private static final String INPUTS = "[{\"id\":4,\"name\":\"DVD\"},{\"id\":25,\"name\":\"BD\"}]";

    private final Application app = RuntimeEnvironment.getApplication();
    private ReceiverStandIn receiver;

    @Before
    public void setUp() throws Exception {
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
        RemoteWidget.settingsStore.pushUpdate(app, RemoteWidgetStore.load(app));
    }

    private String shown(int id) {
        return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(1).findViewById(id)).getText().toString();
    }

    private void click(int id) {
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(1).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, Object> widgetCall(Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return args;
    }

    @Test
    public void widgetCallStoresInputsAndPaintsTheState() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences prefs = app.getSharedPreferences("remote_widget", 0);
        List<String> changed = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> changed.add(key);
        prefs.registerOnSharedPreferenceChangeListener(listener);
        Dart.call(activity, "avrpilot/remote", "widget", widgetCall("inputs", INPUTS, "line1", "Song"));
        assertFalse(prefs.contains("line1"));

        place();
        String art = new File("src/main/res/drawable/art_placeholder.png").toURI().toString();
        Dart.call(activity, "avrpilot/remote", "widget", widgetCall("inputs", INPUTS, "power", true, "volume", 40,
                "input", 4, "kind", "track", "line1", "Song", "line2", " ", "playing", true, "nextArt", art));
        assertEquals(1, changed.stream().filter("inputs"::equals).count());
        WidgetState state = RemoteWidgetStore.load(app);
        assertEquals("Song", state.line1);
        assertNull(state.line2);
        assertEquals("track", state.sourceType);
        assertEquals("DVD", shown(R.id.source));
        assertEquals("40", shown(R.id.volume));
        assertEquals("Pause", shown(R.id.play_pause));
        Dart.await(() -> RemoteWidget.settingsStore.cachedArt(app, art) != null);
    }

    @Test
    public void buttonsReachDartWhileTheAppLives() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        place();
        Dart.call(activity, "avrpilot/remote", "widget", widgetCall("kind", "track"));
        for (int button : new int[]{R.id.volume_up, R.id.volume_down, R.id.previous, R.id.play_pause, R.id.next}) {
            click(button);
        }
        List<Object> commands = new ArrayList<>();
        for (fj call : activity.channels.get("avrpilot/remote").toDart) {
            assertEquals("command", call.d);
            commands.add(call.e);
        }
        assertEquals(List.of("volumeUp", "volumeDown", "previous", "playPause", "next"), commands);
        assertTrue(receiver.received.isEmpty());
    }

    @Test
    public void withoutTheAppButtonsDriveTheReceiver() throws Exception {
        RemoteWidgetStore.save(app, new WidgetState(true, true, 80, false, 4, "tuner", null, null, null, null, 0));
        place();
        click(R.id.volume_up);
        Dart.await(() -> "81".equals(shown(R.id.volume)));
        assertEquals(81, receiver.volume);
        click(R.id.next);
        Dart.await(() -> receiver.preset == 2);
        click(R.id.previous);
        Dart.await(() -> receiver.preset == 1);

        receiver.volume = 50;
        receiver.muted = true;
        click(R.id.line1);
        Dart.await(() -> "Muted".equals(shown(R.id.volume)));
        assertEquals(Integer.valueOf(50), RemoteWidgetStore.load(app).volume);
    }

    @Test
    public void updatesResizesAndReplacementsRepaintFromTheStoredState() throws Exception {
        receiver.close();
        place();
        ComponentName widget = new ComponentName(app, RemoteWidget.class);
        RemoteWidgetStore.save(app, new WidgetState(true, false, 10, false, null, null, "A", null, null, null, 0));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(widget)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A", shown(R.id.line1));
        assertEquals(View.VISIBLE, shadowOf(AppWidgetManager.getInstance(app)).getViewFor(1).findViewById(R.id.standby).getVisibility());

        RemoteWidgetStore.save(app, new WidgetState(true, true, 10, false, null, null, "B", null, null, null, 0));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setComponent(widget)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("B", shown(R.id.line1));

        RemoteWidgetStore.save(app, new WidgetState(true, true, 10, false, null, null, "C", null, null, null, 0));
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setComponent(widget));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C", shown(R.id.line1));
    }

    @Test
    public void sourcePickerSelectsTheTappedInput() throws Exception {
        ViewGroup empty = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(SourcePickerActivity.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("No sources", ((TextView) ((ViewGroup) empty.getChildAt(0)).getChildAt(1)).getText().toString());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        place();
        Dart.call(activity, "avrpilot/remote", "widget", widgetCall("inputs", INPUTS, "input", 4));
        SourcePickerActivity picker = Robolectric.buildActivity(SourcePickerActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("SOURCES OF LIVING ROOM", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("DVD  \u2713", ((TextView) rows.getChildAt(1)).getText().toString());
        assertEquals("BD", ((TextView) rows.getChildAt(2)).getText().toString());
        rows.getChildAt(2).performClick();
        assertTrue(picker.isFinishing());
        Dart.await(() -> "BD".equals(shown(R.id.source)));
        assertEquals(25, receiver.input);
    }
}
