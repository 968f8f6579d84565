/*
 * Keeps a media session and an ongoing media notification that mirror the receiver's playback, and
 * turns presses on them into commands for Dart. A state can wait in pendingState until the service
 * starts, or be given to applyState on instance once it runs. applyState pushes metadata, allowed
 * actions, volume handling and notification buttons, and switches the wake lock. Session callbacks
 * and notification buttons both end in RemoteCommands.sendCommand; the buttons get there by
 * starting this service with the command as the intent action. The static fields are shared with
 * other classes, and while activityCallback is null every command is dropped.
 */
package pl.jalterix.avrpilot;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.MediaMetadata;
import android.media.VolumeProvider;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;

import unnamed.MediaState;
import unnamed.MethodChannel;
import unnamed.RemoteCommands;

/**
 * Foreground service with the media session and notification of what the receiver plays. Its
 * controls reach Dart as commands on the {@code avrpilot/remote} channel.
 */
public final class RemoteControlService extends Service {

    /** The running service, or null. */
    public static RemoteControlService instance;

    /** The state to show; applied when the service starts. */
    public static MediaState pendingState;

    /** The {@code avrpilot/remote} channel while MainActivity lives. */
    public static MethodChannel activityCallback;

    /**
     * Created in onCreate and released in onDestroy; getSession hands it out, and its token backs
     * the notification's MediaStyle.
     */
    public MediaSessionCompat session;
    /**
     * Partial wake lock that is not reference counted, so one release frees it however often
     * acquire ran; applyState holds it only while the state asks for keepAwake.
     */
    public PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "avrpilot");
        // Both onPlay and onPause send playPause, so either one toggles the receiver; seekTo goes
        // straight to the channel with the position in milliseconds instead of through
        // RemoteCommands.
        session.a.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                RemoteCommands.sendCommand("playPause");
            }

            @Override
            public void onPause() {
                RemoteCommands.sendCommand("playPause");
            }

            @Override
            public void onSkipToNext() {
                RemoteCommands.sendCommand("next");
            }

            @Override
            public void onSkipToPrevious() {
                RemoteCommands.sendCommand("previous");
            }

            @Override
            public void onSeekTo(long position) {
                // Without an activity there is no channel and the seek is dropped, the same as a
                // command in sendCommand.
                if (activityCallback != null) {
                    activityCallback.invokeMethod("seekTo", position);
                }
            }
        });
        session.a.setActive(true);
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "avrpilot:remote");
        wakeLock.setReferenceCounted(false);
        // instance is published last, so other code reaches the service only after its session and
        // wake lock exist.
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification's buttons start the service with the command as the action.
        if (intent != null && intent.getAction() != null) {
            RemoteCommands.sendCommand(intent.getAction());
        } else if (pendingState != null) {
            applyState(pendingState);
        }
        // START_NOT_STICKY: after the process is killed the service is not recreated with a null
        // intent; it starts again only on a new start request.
        return START_NOT_STICKY;
    }

    public MediaSessionCompat getSession() {
        return session;
    }

    /** Shows the state in the media session and the foreground notification. */
    public void applyState(MediaState state) {
        MediaSession media = session.a;
        media.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, state.title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, state.subtitle)
                .putString(MediaMetadata.METADATA_KEY_ART_URI, state.artUrl)
                .putLong(MediaMetadata.METADATA_KEY_DURATION, state.durationMs)
                .build());
        // Each capability flag adds its session actions; for example canPlayPause and canNext
        // alone give PLAY, PAUSE, PLAY_PAUSE and SKIP_TO_NEXT, so only those transport controls
        // are offered.
        long actions = (state.canPlayPause ? PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE : 0)
                | (state.canNext ? PlaybackState.ACTION_SKIP_TO_NEXT : 0)
                | (state.canPrevious ? PlaybackState.ACTION_SKIP_TO_PREVIOUS : 0)
                | (state.canSeek ? PlaybackState.ACTION_SEEK_TO : 0);
        // Speed 1 while playing lets controllers advance positionMs on their own from the update
        // time; speed 0 holds the position still while paused.
        media.setPlaybackState(new PlaybackState.Builder().setActions(actions)
                .setState(state.playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, state.positionMs, state.playing ? 1f : 0f)
                .build());
        // With volumeKeys the session reports remote playback with relative volume, so volume keys
        // aimed at the session call onAdjustVolume instead of changing the phone's stream; volume
        // and maxVolume only set the level shown.
        if (state.volumeKeys) {
            media.setPlaybackToRemote(new VolumeProvider(VolumeProvider.VOLUME_CONTROL_RELATIVE, state.maxVolume, state.volume) {
                @Override
                public void onAdjustVolume(int direction) {
                    // Direction 0 means no change and sends nothing; a positive direction maps to
                    // volumeUp and a negative one to volumeDown.
                    if (direction != 0) {
                        RemoteCommands.sendCommand(direction > 0 ? "volumeUp" : "volumeDown");
                    }
                }
            });
        } else {
            // Without volumeKeys the volume keys act on the local media stream again.
            media.setPlaybackToLocal(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
        }

        Notification.Builder builder;
        // Notification channels exist from API 26; creating one again with the same id keeps it
        // and can update its name, so this runs on every update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("remote", state.channelName, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "remote");
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_small).setContentTitle(state.title).setContentText(state.subtitle)
                .setOngoing(true).setStyle(new Notification.MediaStyle().setMediaSession(media.getSessionToken()));
        // Buttons are added in previous, play/pause, next order and only when allowed, so there
        // are zero to three of them; the play/pause label follows the current playing state.
        if (state.canPrevious) {
            builder.addAction(action(state.previousLabel, "previous"));
        }
        if (state.canPlayPause) {
            builder.addAction(action(state.playing ? state.pauseLabel : state.playLabel, "playPause"));
        }
        if (state.canNext) {
            builder.addAction(action(state.nextLabel, "next"));
        }
        // The same id 1 on every call replaces the shown notification instead of posting another;
        // from API 29 the media playback type is passed with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(1, builder.build());
        }

        // Acquire and release depend on the lock's current state, so repeated updates with the
        // same keepAwake change nothing.
        if (state.keepAwake && !wakeLock.isHeld()) {
            wakeLock.acquire();
        } else if (!state.keepAwake && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Each button starts this service with the command as action, which onStartCommand forwards;
     * the command's hashCode as request code and the distinct action keep the three PendingIntents
     * apart, and the action has no icon.
     */
    private Notification.Action action(String label, String command) {
        Intent intent = new Intent(this, RemoteControlService.class).setAction(command);
        PendingIntent pending = PendingIntent.getService(this, command.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Action.Builder(null, label, pending).build();
    }

    @Override
    public void onDestroy() {
        // instance is cleared first, so code that checks it no longer reaches a session that is
        // being released.
        instance = null;
        session.a.release();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound: binding answers null.
        return null;
    }
}
