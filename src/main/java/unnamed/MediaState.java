/*
 * Carries everything applyState reads, as an immutable value. Title, subtitle, artUrl and
 * durationMs become session metadata, and playing and positionMs become the playback state. Each
 * can flag gives both session actions and a notification button. The four labels name those
 * buttons, channelName names the notification channel on API 26 and later, and keepAwake drives
 * the wake lock. volume and maxVolume matter only when volumeKeys is set.
 */
package unnamed;

/** What the media session and notification show, as the {@code update} call passes it. */
public final class MediaState {

    public final String title;
    public final String subtitle;
    public final String artUrl;
    public final boolean playing;
    public final boolean canPlayPause;
    public final boolean canNext;
    public final boolean canPrevious;
    public final boolean canSeek;
    /**
     * Milliseconds at the time of the update; the session advances it only while playing.
     */
    public final long positionMs;
    public final long durationMs;
    public final int volume;
    public final int maxVolume;
    public final String previousLabel;
    public final String playLabel;
    public final String pauseLabel;
    public final String nextLabel;
    public final String channelName;
    public final boolean keepAwake;
    public final boolean volumeKeys;

    public MediaState(String title, String subtitle, String artUrl, boolean playing, boolean canPlayPause,
            boolean canNext, boolean canPrevious, boolean canSeek, long positionMs, long durationMs, int volume,
            int maxVolume, String previousLabel, String playLabel, String pauseLabel, String nextLabel,
            String channelName, boolean keepAwake, boolean volumeKeys) {
        this.title = title;
        this.subtitle = subtitle;
        this.artUrl = artUrl;
        this.playing = playing;
        this.canPlayPause = canPlayPause;
        this.canNext = canNext;
        this.canPrevious = canPrevious;
        this.canSeek = canSeek;
        this.positionMs = positionMs;
        this.durationMs = durationMs;
        this.volume = volume;
        this.maxVolume = maxVolume;
        this.previousLabel = previousLabel;
        this.playLabel = playLabel;
        this.pauseLabel = pauseLabel;
        this.nextLabel = nextLabel;
        this.channelName = channelName;
        this.keepAwake = keepAwake;
        this.volumeKeys = volumeKeys;
    }
}
