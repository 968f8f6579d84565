package unnamed;

import android.support.v4.media.session.MediaSessionCompat;

/** Part of the MediaSessionCompat stand-in: holds the session's token. */
public final class cj {

    public final MediaSessionCompat.Token c;

    public cj(MediaSessionCompat.Token token) {
        this.c = token;
    }
}
