/*
 * Wraps a broadcast's PendingResult so that background work, such as a BackgroundTask of kind 7,
 * can end the broadcast by running it. run only calls finish.
 */
package unnamed;

import android.content.BroadcastReceiver;

/** Finishes a broadcast's pending result once its background work is done; kind tells which receiver it serves. */
public final class ResultCallback implements Runnable {

    public final BroadcastReceiver.PendingResult pendingResult;
    public final int kind;

    public ResultCallback(BroadcastReceiver.PendingResult pendingResult, int kind) {
        this.pendingResult = pendingResult;
        this.kind = kind;
    }

    @Override
    public void run() {
        pendingResult.finish();
    }
}
