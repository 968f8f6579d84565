/*
 * Builds a platform MediaController for a session token and ties it to an activity. attach stores
 * the bridge as the decor view's tag under its resource id and sets the controller. Volume keys
 * pressed while that activity is in front then go to the session, and passing null undoes both.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.session.MediaController;
import android.support.v4.media.session.MediaSessionCompat;

import pl.jalterix.avrpilot.R;

/** The activity's media controller for a session, so that the app's volume keys reach that session. */
public final class MediaSessionBridge {

    public final MediaSessionCompat.Token token;
    public final MediaController controller;

    public MediaSessionBridge(Context context, MediaSessionCompat.Token token) {
        this.token = token;
        this.controller = new MediaController(context, token.a);
    }

    /** Sets the bridge as the decor view's tag and as the activity's media controller; null detaches both. */
    public static void attach(Activity activity, MediaSessionBridge bridge) {
        activity.getWindow().getDecorView().setTag(R.id.avrpilot_media_session_bridge, bridge);
        activity.setMediaController(bridge != null ? bridge.controller : null);
    }
}
