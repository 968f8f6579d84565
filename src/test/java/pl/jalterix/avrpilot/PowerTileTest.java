/*
 * Checks PowerTileService against a ReceiverStandIn chosen through the same preferences the app
 * reads. Listening shows the receiver's power on the tile, and taps switch it. An unreachable or
 * unchosen receiver is named in the subtitle. A placed widget gets the checked power written into
 * its stored state.
 */
package pl.jalterix.avrpilot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.service.quicksettings.Tile;

import java.util.List;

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
public class PowerTileTest {

    private ReceiverStandIn receiver;
    private PowerTileService service;

    /** Points the app at the stand-in, as Dart stores the chosen receiver. */
    static ReceiverStandIn chooseReceiver() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn();
        // commit writes synchronously, so a service built afterwards already finds the name, host
        // and port; other test classes reuse this to aim the app at their own receiver.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.device_name", "Living room").putString("flutter.device_host", "127.0.0.1")
                .putLong("flutter.device_port", receiver.port()).commit();
        return receiver;
    }

    @Before
    public void setUp() throws Exception {
        receiver = chooseReceiver();
        service = Robolectric.buildService(PowerTileService.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    private void listen() throws Exception {
        service.onStartListening();
        // Waits until the service's updating flag is false, with the main looper idled between
        // checks.
        Dart.await(() -> !service.updating);
    }

    private void assertTile(int state, String subtitle) {
        assertEquals(state + " " + subtitle, service.getQsTile().getState() + " " + service.getQsTile().getSubtitle());
    }

    @Test
    public void tapsTurnTheReceiverOffAndOnAgain() throws Exception {
        listen();
        assertTile(Tile.STATE_ACTIVE, "On");
        assertEquals("Living room", service.getQsTile().getLabel());

        service.onClick();
        // The tile turns off at once, before the receiver has answered.
        assertTile(Tile.STATE_INACTIVE, "Off");
        service.onClick();
        Dart.await(() -> !service.updating);
        assertFalse(receiver.power);
        // The receiver recorded just two messages across listening and both taps, so the second
        // tap, made with no wait after the first, did not add a command.
        assertEquals(List.of("?P", "PF"), receiver.received);
        assertTile(Tile.STATE_INACTIVE, "Off");

        service.onClick();
        Dart.await(() -> !service.updating);
        assertTrue(receiver.power);
        assertTile(Tile.STATE_ACTIVE, "On");
    }

    @Test
    public void withoutAReachableReceiverTheTileSaysWhy() throws Exception {
        receiver.close();
        listen();
        // A closed receiver shows as inactive with its own subtitle, while an empty preference
        // file shows as unavailable.
        assertTile(Tile.STATE_INACTIVE, "Not reachable");

        service.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().clear().commit();
        listen();
        assertTile(Tile.STATE_UNAVAILABLE, "No receiver chosen");
    }

    @Test
    public void aPlacedWidgetMirrorsTheCheckedPower() throws Exception {
        shadowOf(AppWidgetManager.getInstance(service)).bindAppWidgetId(1, new ComponentName(service, RemoteWidget.class));
        RemoteWidgetStore.save(service, new WidgetState(false, null, 40, null, 4, "track", "Song", null, null, true, 0));
        listen();
        WidgetState on = RemoteWidgetStore.load(service);
        // The stored state started with hasPower false and no power; the check fills both in and
        // keeps the volume and line1 already there.
        assertEquals("true true 40 Song", on.hasPower + " " + on.power + " " + on.volume + " " + on.line1);

        receiver.power = false;
        listen();
        WidgetState off = RemoteWidgetStore.load(service);
        // Finding the receiver off clears line1 from the stored state.
        assertEquals("true false null", off.hasPower + " " + off.power + " " + off.line1);
    }
}
