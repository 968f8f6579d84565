/*
 * Runs one of three jobs on whatever thread executes it, chosen by kind, with input and target
 * cast to the types that kind needs. Kind 0 reads music from MediaStore and hands the list back on
 * the UI thread. Kind 2 asks the receiver for its power and passes the answer to the tile through
 * PowerCommandTask.handBack. Kind 7 carries out or reschedules the sleep step and then runs the
 * callback, so a waiting broadcast can finish.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.jalterix.avrpilot.MainActivity;
import pl.jalterix.avrpilot.PowerTileService;

/**
 * Work that runs on its own thread, picked by kind: 0 the music tracks (activity, MethodResult),
 * 2 the tile's power check (Device, PowerTileService), 7 the sleep step (Context, callback).
 */
public final class BackgroundTask implements Runnable {

    public final int kind;
    public final Object input;
    public final Object target;

    public BackgroundTask(int kind, Object input, Object target) {
        this.kind = kind;
        this.input = input;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) input;
                List<Map<String, Object>> tracks = new ArrayList<>();
                Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Only rows flagged as music, sorted by title; the projection order fixes the
                // column indexes read below, 0 for _id through 4 for duration.
                try (Cursor cursor = activity.getContentResolver().query(collection,
                        new String[]{"_id", "title", "artist", "album", "duration"}, "is_music != 0", null, "title")) {
                    while (cursor.moveToNext()) {
                        Map<String, Object> track = new LinkedHashMap<>();
                        track.put("id", cursor.getLong(0));
                        track.put("title", cursor.getString(1));
                        track.put("artist", cursor.getString(2));
                        track.put("album", cursor.getString(3));
                        track.put("durationMs", cursor.getLong(4));
                        // The content URI is the collection URI plus the row id, so id 42 gives
                        // the collection's URI ending in /42.
                        track.put("uri", ContentUris.withAppendedId(collection, cursor.getLong(0)).toString());
                        tracks.add(track);
                    }
                } catch (RuntimeException e) {
                    // No provider, no permission or a failed query: no tracks.
                    tracks.clear();
                }
                // A result is delivered in every case, an empty list after a failure because
                // clearing drops rows read before the error; a null cursor also ends in the catch.
                activity.runOnUiThread(() -> ((MethodResult) target).d(tracks));
                return;
            }
            case 2:
                // Blocks for the socket round trip, so this kind has to run off the main thread.
                PowerCommandTask.handBack((PowerTileService) target, ((Device) input).power("?P"));
                return;
            case 7: {
                Context context = (Context) input;
                SharedPreferences prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
                // Nothing is done when no end is stored. If the end has passed, the receiver gets
                // PF and the end is removed, so a repeated step does nothing; if the alarm came
                // early, it is set again for the same end.
                if (prefs.contains("flutter.sleep_custom_end")) {
                    if (prefs.getLong("flutter.sleep_custom_end", 0L) <= System.currentTimeMillis()) {
                        Device device = DeviceStore.find(context);
                        if (device != null) {
                            // Without a chosen receiver the end is still cleared.
                            device.power("PF");
                        }
                        // commit writes before the callback runs, so the key is gone before the
                        // broadcast finishes.
                        prefs.edit().remove("flutter.sleep_custom_end").commit();
                    } else {
                        AppUtils.scheduleSleep(context);
                    }
                }
                ((Runnable) target).run();
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown task kind " + kind);
        }
    }
}
