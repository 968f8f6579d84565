/*
 * Handles home-screen widget broadcasts. An app update repaints every widget from the stored
 * WidgetState through the shared static settingsStore and then starts a background refresh.
 * Actions under the widget prefix become remote commands, or refreshes tagged with the action.
 * Other broadcasts go to the provider base class, which dispatches them to onUpdate and
 * onAppWidgetOptionsChanged; both repaint from stored state in the same way.
 */
package pl.jalterix.avrpilot;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;

import unnamed.AppUtils;
import unnamed.RemoteWidgetStore;
import unnamed.ResultCallback;
import unnamed.WidgetState;
import unnamed.LruMap;
import unnamed.RemoteCommands;

/**
 * Home-screen widget. Button presses arrive as broadcasts whose action starts
 * with the widget action prefix.
 */
public final class RemoteWidget extends AppWidgetProvider {

    public static final RemoteWidgetStore settingsStore = new RemoteWidgetStore(6);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Access-ordered map with an initial capacity of 4
    public static final LruMap lruCache = new LruMap(4, 0.75F, true);
    public static final LinkedHashSet<Integer> activeWidgets = new LinkedHashSet<>();

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        settingsStore.pushUpdate(context, RemoteWidgetStore.load(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (AppUtils.equal(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // After an app update: repaint from the stored state and refresh
            WidgetState state = RemoteWidgetStore.load(context);
            settingsStore.pushUpdate(context, state);
            refreshWidgets(context, null);
            return;
        }
        // The null check must come first, because startsWith would throw on a null action.
        if (action == null || !action.startsWith("example.avrpilot.widget.")) {
            super.onReceive(context, intent);
            return;
        }
        // The stored state is loaded for every prefixed action, but only the track-control branch
        // reads it.
        WidgetState state = RemoteWidgetStore.load(context);

        switch (action) {
            case "example.avrpilot.widget.VOLUME_UP":
            case "example.avrpilot.widget.VOLUME_DOWN": {
                // Fall back to a refresh when the command could not be sent
                if (!RemoteCommands.sendCommand(action.equals("example.avrpilot.widget.VOLUME_UP") ? "volumeUp" : "volumeDown")) {
                    refreshWidgets(context, action);
                }
                break;
            }
            case "example.avrpilot.widget.PREVIOUS":
            case "example.avrpilot.widget.PLAY_PAUSE":
            case "example.avrpilot.widget.NEXT": {
                // With source type "track", the three buttons map to previous, next and playPause.
                // With "tuner", PREVIOUS and NEXT become refreshes, and PLAY_PAUSE does nothing.
                // Any other source type, including null, ignores all three buttons.
                final String type = state.sourceType;
                if (AppUtils.equal(type, "track")) {
                    RemoteCommands.sendCommand(action.equals("example.avrpilot.widget.PREVIOUS") ? "previous"
                        : (action.equals("example.avrpilot.widget.NEXT") ? "next"
                            : "playPause"));
                } else if (AppUtils.equal(type, "tuner") && !action.equals("example.avrpilot.widget.PLAY_PAUSE")) {
                    refreshWidgets(context, action);
                }
                break;
            }
            default:
                // Any other prefixed action falls through to a refresh tagged with that action.
                refreshWidgets(context, action);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        settingsStore.pushUpdate(context, RemoteWidgetStore.load(context));
        refreshWidgets(context, null);
    }

    /** Refreshes the widgets in the background, keeping the broadcast alive until done. */
    public void refreshWidgets(Context context, String action) {
        // goAsync is valid only inside a broadcast delivery. This works here because onUpdate is
        // itself reached through onReceive.
        final PendingResult pending = goAsync();
        settingsStore.refresh(context.getApplicationContext(), action, null, new ResultCallback(pending, 0));
    }
}
