package pl.jalterix.avrpilot;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import unnamed.Device;
import unnamed.DeviceStore;
import unnamed.PowerCommandTask;
import unnamed.PowerState;
import unnamed.RemoteWidgetStore;
import unnamed.WidgetState;
import unnamed.BackgroundTask;

/**
 * Quick Settings tile that shows and toggles the power state of the AVR.
 */
public final class PowerTileService extends TileService {

    /** Cached last-known state; null until the first status is known. */
    public PowerState currentState;

    /** True while a status check or power command is running in the background. */
    public volatile boolean updating;

    /** True between onStartListening() and onStopListening(). */
    public boolean listening;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onStartListening() {
        super.onStartListening();
        listening = true;
        applyState(currentState, /* fromClick */ true); // immediate cached display (never overwrite)
        // At most one background check or command runs at a time; updating stays set until it is
        // cleared.
        if (updating) return;

        Device dev = DeviceStore.find(this);
        if (dev == null) {
            applyState(PowerState.NOT_SET, /* fromClick */ false);
            return;
        }
        // Set before the thread starts so an onClick() arriving meanwhile is ignored.
        updating = true;
        new Thread(new BackgroundTask(2, dev, this)).start();
    }

    @Override
    public void onStopListening() {
        listening = false;
        super.onStopListening();
    }

    @Override
    public void onClick() {
        super.onClick();
        if (updating) return;

        Device dev = DeviceStore.find(this);
        if (dev == null) {
            applyState(PowerState.NOT_SET, /* fromClick */ false);
            return;
        }

        // Paint ON or OFF instantly from the cached state (optimistic toggle).
        boolean wantOn = currentState != PowerState.ON;
        // With fromClick set, currentState and the widgets stay unchanged; only the tile shows the
        // guessed result.
        applyState(wantOn ? PowerState.ON : PowerState.OFF, /* fromClick */ true);
        updating = true; // skip rapid follow-up taps until the state is resolved
        new Thread(new PowerCommandTask(dev, this, wantOn)).start();
    }

    /**
     * Updates the tile. Writes the in-memory cache except when fromClick, which
     * preserves the cached state; a non-click ON/OFF update is also mirrored into
     * the home-screen widgets. The label is read via DeviceStore.find() live.
     */
    public void applyState(PowerState state, boolean fromClick) {
        if (!fromClick) currentState = state; // click preserves the cached state
        if (!fromClick && (state == PowerState.ON || state == PowerState.OFF)) {
            // Only touch the widget state when at least one widget exists
            if (RemoteWidgetStore.widgetIds(this).length != 0) {
                WidgetState current = RemoteWidgetStore.load(this);
                WidgetState updated;
                if (state == PowerState.ON) {
                    // ON keeps the stored widget fields through copy() and sets the power on; OFF
                    // replaces them with a freshly built state.
                    updated = WidgetState.copy(current, true, Boolean.TRUE, null, null, null, null, null, null, null, null, 1020);
                } else {
                    updated = new WidgetState(true, Boolean.FALSE, null, null, null, null, null, null, null, null, 2044);
                }
                RemoteWidgetStore.save(this, updated);
                RemoteWidget.settingsStore.pushUpdate(this, updated);
            }
        }

        Tile tile = getQsTile();
        // Without a tile only painting is skipped; the cache and widget writes above have already
        // happened.
        if (tile == null) return;
        // A click-time repaint is only shown while the tile is listening
        if (fromClick && !listening) return;
        Device dev = DeviceStore.find(this);
        String deviceName = (dev != null && dev.name != null)
                ? dev.name
                : getString(R.string.receiver);
        tile.setLabel(deviceName);
        // A switch on a null enum throws, so null is handled first. OFF and any other value show
        // as inactive, and NOT_SET as unavailable.
        tile.setState(state == null ? Tile.STATE_INACTIVE : switch (state) {
            case ON -> Tile.STATE_ACTIVE;
            case NOT_SET -> Tile.STATE_UNAVAILABLE;
            default -> Tile.STATE_INACTIVE;
        });
        // Tile.setSubtitle() exists only from API 29 (Q).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The same null guard as above; a null state gets its own subtitle.
            String subtitleText = getString(state == null ? R.string.tile_checking : switch (state) {
                case ON -> R.string.power_on;
                case OFF -> R.string.power_off;
                case NOT_SET -> R.string.no_receiver;
                default -> R.string.unreachable;
            });
            tile.setSubtitle(subtitleText);
        }
        tile.updateTile();
    }
}
