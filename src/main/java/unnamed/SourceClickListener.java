/*
 * Works on the application context, which keeps the refresh valid after finish closes the picker.
 * refresh gets no action and this row's id, so it only selects that input, then reads and
 * repaints, and runs TaskCallback(0) when done.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import pl.jalterix.avrpilot.RemoteWidget;

/** A tapped source row: selects that input on the receiver and closes the picker. */
public final class SourceClickListener implements View.OnClickListener {

    public final Activity activity;
    public final int sourceId;

    public SourceClickListener(Activity activity, int sourceId) {
        this.activity = activity;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        RemoteWidget.settingsStore.refresh(activity.getApplicationContext(), null, sourceId, new TaskCallback(0));
        activity.finish();
    }
}
