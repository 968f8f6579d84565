package pl.jalterix.avrpilot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.BackgroundTask;
import unnamed.ResultCallback;

/**
 * Receives the sleep alarm and handles it on a background thread, keeping the
 * broadcast alive until the work is done.
 */
public final class SleepAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Keeps the broadcast open after onReceive() returns; the pending result travels with the
        // task.
        final PendingResult pending = goAsync();
        // The receiver's own context is not valid once onReceive() returns.
        final Context app = context.getApplicationContext();
        new Thread(new BackgroundTask(7, app, new ResultCallback(pending, 1))).start();
    }

}
