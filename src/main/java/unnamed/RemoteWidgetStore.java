/*
 * Keeps the home-screen widget's state in the remote_widget preferences and paints it. load and
 * save move a WidgetState to and from those preferences. pushUpdate renders every placed widget
 * and wires its buttons to RemoteWidget broadcasts. refresh, on a new thread, sends a button's
 * command or an input choice to the receiver, reads power, volume, mute and input back, then saves
 * and repaints. Artwork goes through the shared memory map RemoteWidget.lruCache and a file cache;
 * a missing file starts fetchArt, which repaints once the download is in place.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.jalterix.avrpilot.R;
import pl.jalterix.avrpilot.RemoteWidget;
import pl.jalterix.avrpilot.SourcePickerActivity;

/** The widget's data in the {@code remote_widget} settings, its painting, and its talk with the receiver. */
public final class RemoteWidgetStore {

    /** How many decoded artworks {@link RemoteWidget#lruCache} keeps. */
    public final int maxArt;

    public RemoteWidgetStore(int maxArt) {
        this.maxArt = maxArt;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("remote_widget", Context.MODE_PRIVATE);
    }

    public static WidgetState load(Context context) {
        Map<String, ?> all = prefs(context).getAll();
        // A missing hasPower reads as false, every other field stays null when absent, and the
        // last argument is 0.
        return new WidgetState(Boolean.TRUE.equals(all.get("hasPower")), (Boolean) all.get("power"),
                (Integer) all.get("volume"), (Boolean) all.get("muted"), (Integer) all.get("sourceId"),
                (String) all.get("sourceType"), (String) all.get("line1"), (String) all.get("line2"),
                (String) all.get("art"), (Boolean) all.get("playing"), 0);
    }

    public static void save(Context context, WidgetState state) {
        SharedPreferences.Editor editor = prefs(context).edit().putBoolean("hasPower", state.hasPower);
        // Keys and values alternate, with each key at an even index; a null value removes its key,
        // so load reads it back as null.
        Object[] values = {"power", state.power, "volume", state.volume, "muted", state.muted,
                "sourceId", state.sourceId, "sourceType", state.sourceType, "line1", state.line1,
                "line2", state.line2, "art", state.art, "playing", state.playing};
        for (int i = 0; i < values.length; i += 2) {
            String key = (String) values[i];
            Object value = values[i + 1];
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else {
                editor.putString(key, (String) value);
            }
        }
        // commit writes before returning, so a load right after, on any thread, sees the new
        // state.
        editor.commit();
    }

    /** The ids of the placed widgets. */
    public static int[] widgetIds(Context context) {
        // Lists the widgets placed from this provider class, as an empty array when none is on the
        // home screen.
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, RemoteWidget.class));
    }

    /** The inputs of the stored {@code inputs} JSON, as Pair(id, name) in their order. */
    public static List<Pair<Integer, String>> storedInputs(Context context) {
        List<Pair<Integer, String>> inputs = new ArrayList<>();
        try {
            // A missing inputs key parses as an empty array.
            JSONArray array = new JSONArray(prefs(context).getString("inputs", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject input = array.getJSONObject(i);
                inputs.add(new Pair<>(input.getInt("id"), input.getString("name")));
            }
        } catch (JSONException e) {
            // One entry without id or name, or text that is not a JSON array, drops the whole list
            // instead of returning part of it.
            inputs.clear();
        }
        return inputs;
    }

    /** Keeps the input's name for the widget's label, and repaints when it is the current input. */
    public static void updateInputName(int id, Context context, String name) {
        // The name is kept per id under name_<id>, for example name_5, which pushUpdate reads for
        // the source label.
        prefs(context).edit().putString("name_" + id, name).commit();
        WidgetState state = load(context);
        // The comparison goes through equals on the boxed id; a null current input never matches.
        if (AppUtils.equal(state.sourceId, id)) {
            RemoteWidget.settingsStore.pushUpdate(context, state);
        }
    }

    /** Paints every placed widget from the state. */
    public void pushUpdate(Context context, WidgetState state) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.remote_widget);
        // Without a stored input, or without a stored name for it, the source label is empty.
        String source = state.sourceId == null ? null : prefs(context).getString("name_" + state.sourceId, null);
        views.setTextViewText(R.id.source, source != null ? source : "");
        views.setTextViewText(R.id.line1, state.line1 != null ? state.line1 : "");
        views.setTextViewText(R.id.line2, state.line2 != null ? state.line2 : "");
        // Mute wins over the number: a muted receiver shows the muted text whatever its volume.
        views.setTextViewText(R.id.volume, Boolean.TRUE.equals(state.muted) ? context.getString(R.string.muted)
                : state.volume != null ? String.valueOf(state.volume) : "");
        // The standby mark shows only when power is known and stored as off; a null power hides
        // it.
        views.setViewVisibility(R.id.standby, state.hasPower && Boolean.FALSE.equals(state.power) ? View.VISIBLE : View.GONE);
        views.setTextViewText(R.id.play_pause, context.getString(Boolean.TRUE.equals(state.playing) ? R.string.pause : R.string.play));
        // Looks in memory first, then in the cache file; a download starts only when no file
        // exists, and its own repaint then finds the file.
        Bitmap art = state.art == null ? null : cachedArt(context, state.art);
        if (art != null) {
            views.setImageViewBitmap(R.id.art, art);
        } else {
            views.setImageViewResource(R.id.art, R.drawable.art_placeholder);
            if (state.art != null && !artFile(context, state.art).exists()) {
                fetchArt(context, state.art);
            }
        }
        // Tapping the input label opens the picker in a new task, which Android needs when an
        // activity is started from outside an activity.
        views.setOnClickPendingIntent(R.id.source, PendingIntent.getActivity(context, 0,
                new Intent(context, SourcePickerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE));
        // buttons and actions are parallel arrays: entry i of one belongs to entry i of the other.
        int[] buttons = {R.id.line1, R.id.line2, R.id.volume_down, R.id.volume_up, R.id.previous, R.id.play_pause, R.id.next};
        String[] actions = {"REFRESH", "REFRESH", "VOLUME_DOWN", "VOLUME_UP", "PREVIOUS", "PLAY_PAUSE", "NEXT"};
        for (int i = 0; i < buttons.length; i++) {
            Intent intent = new Intent(context, RemoteWidget.class).setAction("example.avrpilot.widget." + actions[i]);
            // All use request code 0, but the distinct actions make each intent, and so each
            // PendingIntent, different; the two REFRESH lines share one.
            views.setOnClickPendingIntent(buttons[i], PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        // One RemoteViews is applied to all placed widgets at once.
        AppWidgetManager.getInstance(context).updateAppWidget(widgetIds(context), views);
    }

    /**
     * On its own thread: does the widget action on the receiver, selects the input when one is
     * given, reads the receiver, saves and paints the new state, then runs the callback. The
     * stored state stays when no receiver is chosen or it does not answer.
     */
    public void refresh(Context context, String action, Integer input, Runnable callback) {
        new Thread(() -> {
            Device device = DeviceStore.find(context);
            String power = null;
            if (device != null) {
                // Only the text after the last dot counts, so example.avrpilot.widget.VOLUME_UP
                // gives VOLUME_UP and then VU; a null or any other action sends nothing, and the
                // receiver is only read.
                String command = action == null ? null : switch (action.substring(action.lastIndexOf('.') + 1)) {
                    case "VOLUME_UP" -> "VU";
                    case "VOLUME_DOWN" -> "VD";
                    case "PREVIOUS" -> "TPD";
                    case "NEXT" -> "TPI";
                    default -> null;
                };
                if (command != null) {
                    // Volume commands await a VOL reply and track commands a PR reply; the reply
                    // is discarded, and the state is read afresh below.
                    device.send(command, command.startsWith("V") ? "VOL" : "PR");
                }
                if (input != null) {
                    // The input id is zero-padded to two digits, so input 5 becomes 05FN.
                    device.send(String.format("%02dFN", input), "FN");
                }
                // Power is read after the command and the input, so the saved state reflects them;
                // null here, which is also the result when no receiver is chosen, skips all
                // further reads.
                power = device.send("?P", "PWR");
            }
            // A non-null power implies a receiver was found, so device is set inside this branch.
            if (power != null) {
                String volume = device.send("?V", "VOL");
                String muted = device.send("?M", "MUT");
                String source = device.send("?F", "FN");
                WidgetState stored = load(context);
                // Reply prefixes are cut off by length: FN05 gives input 5, VOL121 gives volume
                // 121, and MUT0 reads as muted while any other MUT reply reads as not muted.
                Integer sourceId = source != null ? Integer.valueOf(source.substring(2)) : null;
                // The fields that Dart sent stay while the input is unchanged.
                WidgetState state = WidgetState.copy(stored, true, power.equals("PWR0"),
                        volume != null ? Integer.valueOf(volume.substring(3)) : null,
                        muted != null ? muted.equals("MUT0") : null, sourceId, null, null, null, null, null,
                        AppUtils.equal(sourceId, stored.sourceId) ? 992 : 0);
                save(context, state);
                pushUpdate(context, state);
            }
            // Runs whether or not the receiver answered, so a waiting broadcast or caller gets its
            // end either way.
            callback.run();
        }).start();
    }

    private static File artFile(Context context, String url) {
        // A name-based UUID of the URL gives each URL one fixed, file-safe name in the art folder
        // of the cache directory, so the same URL always maps to the same file.
        return new File(context.getCacheDir(), "art/" + UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)));
    }

    /** The artwork from memory or from the app's cache folder, or null. */
    public Bitmap cachedArt(Context context, String url) {
        // Locks the shared map because a LinkedHashMap in access order changes even on get, and
        // pushUpdate runs on the threads of refresh and fetchArt as well.
        synchronized (RemoteWidget.lruCache) {
            Bitmap art = RemoteWidget.lruCache.get(url);
            File file = artFile(context, url);
            // A failed decode returns null and caches nothing.
            if (art == null && file.exists()) {
                art = BitmapFactory.decodeFile(file.getPath());
                if (art != null) {
                    RemoteWidget.lruCache.put(url, art);
                    // Evicts from the front until maxArt remain, and the front is the least
                    // recently used entry when lruCache keeps access order; with maxArt 3, for
                    // example, a fourth artwork drops the one untouched longest.
                    while (RemoteWidget.lruCache.size() > maxArt) {
                        RemoteWidget.lruCache.remove(RemoteWidget.lruCache.keySet().iterator().next());
                    }
                }
            }
            return art;
        }
    }

    /** Downloads the artwork into the cache folder on its own thread, then repaints. */
    public static void fetchArt(Context context, String url) {
        new Thread(() -> {
            File file = artFile(context, url);
            // Downloads go to a part file named with the thread id, so a half-written file never
            // has the final name and two downloads of one URL never share a file.
            File part = new File(file.getPath() + "." + Thread.currentThread().getId());
            // Creates the art folder on first use.
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(url).openStream()) {
                // The copy overwrites a leftover part file, and the move puts the finished file in
                // place, replacing an older one.
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                // On failure the part file is removed and no repaint follows, so the placeholder
                // stays.
                part.delete();
                return;
            }
            // Repaints from the stored state, whose art URL now finds its file in cachedArt.
            RemoteWidget.settingsStore.pushUpdate(context, load(context));
        }).start();
    }
}
