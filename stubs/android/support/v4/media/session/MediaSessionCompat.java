package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;

import unnamed.cj;

/**
 * Stand-in for androidx.media's MediaSessionCompat (not served): a wrapper of the framework
 * {@link MediaSession}, {@code a}, whose token {@code d} holds.
 */
public final class MediaSessionCompat {

    public final MediaSession a;
    public final cj d;

    public MediaSessionCompat(Context context, String tag) {
        this.a = new MediaSession(context, tag);
        this.d = new cj(new Token(a.getSessionToken(), null));
    }

    /** Wraps a framework session token; two are equal when the wrapped tokens are. */
    public static final class Token {

        public final MediaSession.Token a;

        public Token(MediaSession.Token token, Object extraBinder) {
            // The extra binder is ignored here, unlike androidx, whose token keeps it next to the
            // framework token.
            this.a = token;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Token && a.equals(((Token) other).a);
        }

        @Override
        public int hashCode() {
            return a.hashCode();
        }
    }
}
