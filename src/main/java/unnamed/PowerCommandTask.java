/*
 * Runs off the main thread: sends PO to turn the receiver on or PF to turn it off. handBack then
 * posts the reported state to the tile's main handler, where it clears the updating flag before
 * applyState paints the state; BackgroundTask kind 2 uses handBack too.
 */
package unnamed;

import pl.jalterix.avrpilot.PowerTileService;

/** Turns the receiver on or off and hands the state that it answers back to the tile. */
public final class PowerCommandTask implements Runnable {

    public final Device device;
    public final PowerTileService tile;
    public final boolean wantOn;

    public PowerCommandTask(Device device, PowerTileService tile, boolean wantOn) {
        this.device = device;
        this.tile = tile;
        this.wantOn = wantOn;
    }

    @Override
    public void run() {
        handBack(tile, device.power(wantOn ? "PO" : "PF"));
    }

    /** On the tile's main handler: ends the tile's busy time and shows the state. */
    public static void handBack(PowerTileService tile, PowerState state) {
        tile.mainHandler.post(() -> {
            tile.updating = false;
            tile.applyState(state, false);
        });
    }
}
