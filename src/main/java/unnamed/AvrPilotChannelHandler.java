/*
 * Handles named method calls for one activity and does the matching Android platform work. The
 * kind value fixed at construction picks one of four sets of methods: Wi-Fi multicast locking,
 * diagnostic report files, audio-track listing with its read permission, and a last set for the
 * media notification service, home-screen widget and sleep timer. Each branch reads the method
 * name from call.d and its arguments through call.y or the map in call.e. Most branches end by
 * passing a value to result.d, and unknown names go to result.b. Track listing and a pending
 * permission request instead hand result on to be finished later. State that lasts between calls
 * lives outside the handler, in the activity's multicastLock and pendingPermissionResult fields,
 * in RemoteControlService's static pendingState and instance, and in SharedPreferences.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import pl.jalterix.avrpilot.MainActivity;
import pl.jalterix.avrpilot.R;
import pl.jalterix.avrpilot.RemoteControlService;
import pl.jalterix.avrpilot.RemoteWidget;
import pl.jalterix.avrpilot.SleepAlarmReceiver;

/**
 * Method call handler for one of the activity's channels, selected by kind:
 * 0=multicast lock, 1=reports, 2=tracks and audio permission, otherwise media, widget and sleep.
 */
public final class AvrPilotChannelHandler implements tj {
  /**
   * Fixed for the handler's life. The values 0, 1 and 2 pick their own method sets, and any other
   * value falls to the default set.
   */
  public final int kind;

  /**
   * Supplies the context, the fields shared across calls, and the entry points for starting
   * activities and requesting permissions.
   */
  public final MainActivity activity;

  public AvrPilotChannelHandler(final MainActivity activity, final int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  /**
   * Dispatches first on kind, then on the method name within that kind's set.
   */
  @Override
  public final void g(final fj call, final MethodResult result) {
    // Cases 1, 2 and default send a null name to result.b before their string switch, because
    // switching on a null String throws NullPointerException. Case 0 compares with
    // "literal".equals(method), so a null name reaches result.b there too.
    String method = call.d;
    switch (kind) {
      case 0: {
        if ("acquireMulticastLock".equals(method)) {
          WifiManager.MulticastLock multicastLock = activity.multicastLock;
          if (multicastLock == null) {
            // The lock is created once and kept on the activity, so the release branch and later
            // acquires work on the same object.
            multicastLock = ((WifiManager) activity.getApplicationContext().getSystemService("wifi")).createMulticastLock("avr-pilot-ssdp");
            // Without reference counting, one release undoes any number of acquires. Two acquire
            // calls followed by one release leave the lock released.
            multicastLock.setReferenceCounted(false);
            activity.multicastLock = multicastLock;
          }
          // Repeated acquire calls are no-ops while the lock is held, and each one still answers
          // null.
          if (!multicastLock.isHeld()) {
            multicastLock.acquire();
          }
          result.d(null);
        } else if ("releaseMulticastLock".equals(method)) {
          WifiManager.MulticastLock multicastLock = activity.multicastLock;
          // Calling release before any acquire, or calling it twice, is harmless because a missing
          // or unheld lock is skipped.
          if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
          }
          result.d(null);
        } else {
          result.b();
        }
        return;
      }
      case 1: {
        if (method == null) {
          result.b();
          return;
        }
        switch (method) {
          case "logDir": {
            Context context = activity.getApplicationContext();
            // The directory sits under the no-backup files dir, so its logs are left out of
            // backups. The result of mkdirs is ignored, and the path is returned whether the
            // directory was new or already existed.
            File file = new File(context.getNoBackupFilesDir(), "logs");
            file.mkdirs();
            result.d(file.getAbsolutePath());
            return;
          }
          case "canSaveReport": {
            // This gate matches the one in saveReport, since MediaStore.Downloads exists only from
            // API 29.
            result.d(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
            return;
          }
          case "saveReport": {
            // Stays false below API 29, for a missing file, a null insert URI, a null stream, or a
            // thrown exception. It turns true only after the full copy and the update that clears
            // the pending flag.
            boolean saved = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              Context context = activity.getApplicationContext();
              String path = (String) call.y("path");
              // A missing path becomes "", and new File("") does not exist, so the call answers
              // false.
              if (path == null) {
                path = "";
              }
              String name = (String) call.y("name");
              if (name == null) {
                name = "avrpilot-raport.txt";
              }
              File file = new File(path);
              if (file.exists()) {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", name);
                contentValues.put("mime_type", "text/plain");
                contentValues.put("is_pending", 1);
                // If insert returns null, nothing is written and the answer is false.
                Uri uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                if (uri != null) {
                  try {
                    OutputStream out = contentResolver.openOutputStream(uri);
                    if (out != null) {
                      try {
                        FileInputStream in = new FileInputStream(file);
                        try {
                          // Copies in 8192-byte chunks until read returns -1. A 20000-byte file is
                          // written as 8192, 8192 and then 3616 bytes.
                          byte[] buffer = new byte[8192];
                          int count = in.read(buffer);
                          while (count >= 0) {
                            out.write(buffer, 0, count);
                            count = in.read(buffer);
                          }
                        } catch (Throwable th) {
                          // closeFinally closes the input stream and adds any close failure to th
                          // as suppressed, so the original error is the one rethrown.
                          CloseableKt.closeFinally(in, th);
                          throw th;
                        }
                        in.close();
                      } catch (Throwable th) {
                        CloseableKt.closeFinally(out, th);
                        throw th;
                      }
                      // The output is closed before the pending flag is cleared, so the entry
                      // becomes visible only once its data is complete.
                      out.close();
                      contentValues.clear();
                      contentValues.put("is_pending", 0);
                      // A null selection with this exact URI updates only the row inserted above.
                      contentResolver.update(uri, contentValues, null, null);
                      saved = true;
                    }
                  } catch (Exception e) {
                    // Drop the half-written download entry.
                    contentResolver.delete(uri, null, null);
                  }
                }
              }
            }
            result.d(saved);
            return;
          }
          case "shareReport": {
            // All five arguments default to "", so a missing subject, text, email or chooser title
            // just yields an empty value. Only the path decides the outcome.
            String path = (String) call.y("path");
            if (path == null) {
              path = "";
            }
            String subject = (String) call.y("subject");
            if (subject == null) {
              subject = "";
            }
            String text = (String) call.y("text");
            if (text == null) {
              text = "";
            }
            String email = (String) call.y("email");
            if (email == null) {
              email = "";
            }
            String chooser = (String) call.y("chooser");
            if (chooser == null) {
              chooser = "";
            }
            File file = new File(path);
            // A missing file answers false without opening any chooser.
            if (!file.exists()) {
              result.d(false);
              return;
            }
            p9 pathStrategy = FileProvider.c(0, activity, activity.getPackageName() + ".reports");
            String canonicalPath;
            try {
              // The canonical form resolves ".." and symbolic links, so the prefix test compares
              // real locations.
              canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
              Errors.illegalArgument(file, "Failed to resolve canonical path for ");
              return;
            }
            // Pick the longest configured root that contains the file.
            Map.Entry root = null;
            // With the roots /data/files and /data/files/logs and the file /data/files/logs/a.txt,
            // both roots match, and the longer path /data/files/logs wins.
            for (Map.Entry candidate : (Set<Map.Entry>) pathStrategy.b.entrySet()) {
              String rootPath = ((File) candidate.getValue()).getPath();
              String normalizedFile = FileProvider.a(canonicalPath);
              String normalizedRoot = FileProvider.a(rootPath);
              // The added "/" keeps /data/files2/x from matching the root /data/files. The equals
              // test covers a file that is the root itself. Both sides pass through FileProvider.a
              // before they are compared.
              if ((normalizedFile.equals(normalizedRoot) || normalizedFile.startsWith(normalizedRoot.concat("/")))
                  && (root == null || rootPath.length() > ((File) root.getValue()).getPath().length())) {
                root = candidate;
              }
            }
            if (root == null) {
              Errors.illegalArgument(canonicalPath, "Failed to find configured root that contains ");
              return;
            }
            String rootPath = ((File) root.getValue()).getPath();
            // With the root /data/files/logs and the file /data/files/logs/r.txt, this skips the
            // separator and yields r.txt. A root that ends in "/" has no separator to skip.
            String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length())
                : canonicalPath.substring(rootPath.length() + 1);
            // The root name is fully encoded, while the relative path keeps "/" so subdirectories
            // stay as path segments. The name logs with day 1/r.txt gives logs/day%201/r.txt.
            String encodedPath = Uri.encode((String) root.getKey()) + "/" + Uri.encode(relativePath, "/");
            Uri fileUri = new Uri.Builder().scheme("content").authority(pathStrategy.a).encodedPath(encodedPath).build();
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.STREAM", fileUri);
            // The email extra is sent as a single-element string array.
            intent.putExtra("android.intent.extra.EMAIL", new String[]{email});
            intent.putExtra("android.intent.extra.SUBJECT", subject);
            intent.putExtra("android.intent.extra.TEXT", text);
            // Putting the URI in ClipData as well makes the read grant cover the content URI, so the
            // app picked in the chooser can read it.
            intent.setClipData(ClipData.newRawUri(file.getName(), fileUri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Answers true once the chooser is launched, not once anything has actually been
            // shared.
            activity.startActivity(Intent.createChooser(intent, chooser));
            result.d(true);
            return;
          }
          case "deviceInfo": {
            Pair<String, String>[] pairs = new Pair[2];
            // Builds a map such as "device" to the manufacturer and model, and "android" to "14
            // (API 34)".
            pairs[0] = new Pair<>("device", Build.MANUFACTURER + ' ' + Build.MODEL);
            pairs[1] = new Pair<>("android", Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ')');
            result.d(MapsKt.mapOf(pairs));
            return;
          }
          default: {
            result.b();
            return;
          }
        }
      }
      case 2: {
        if (method == null) {
          result.b();
          return;
        }
        switch (method) {
          case "tracks": {
            // The listing runs on a new thread that receives result, so this branch returns
            // without answering.
            BackgroundTask task = new BackgroundTask(0, activity, result);
            new Thread(task).start();
            return;
          }
          case "hasPermission": {
            Context context = activity.getApplicationContext();
            // Audio read access is READ_MEDIA_AUDIO from API 33 and READ_EXTERNAL_STORAGE below
            // that.
            result.d(context.checkSelfPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
            return;
          }
          case "requestPermission": {
            Context context = activity.getApplicationContext();
            // This choice must stay the same as the one in hasPermission, so that both branches
            // check the same permission.
            String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE";
            // If the permission is already granted, the call answers true without showing a
            // dialog.
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
              result.d(true);
            } else {
              // Only one request waits at a time. An earlier waiting result is answered false so
              // it is not left hanging, and then it is replaced. Request code 925 identifies this
              // request when the permission results come back to the activity.
              MethodResult earlier = activity.pendingPermissionResult;
              if (earlier != null) {
                earlier.d(false);
              }
              activity.pendingPermissionResult = result;
              activity.requestPermissions(new String[]{permission}, 925);
            }
            return;
          }
          default: {
            result.b();
            return;
          }
        }
      }
      default: {
        // The update and widget branches cast these arguments to a Map, so both of them need a map
        // argument.
        Object arguments = call.e;
        if (method == null) {
          result.b();
          return;
        }
        switch (method) {
          case "update": {
            Map args = (Map) arguments;
            Context context = activity.getApplicationContext();
            Object title = args.get("title");
            Object subtitle = args.get("subtitle");
            Object artUrl = args.get("artUrl");
            Object playing = args.get("playing");
            Object canPlayPause = args.get("canPlayPause");
            Object canNext = args.get("canNext");
            Object canPrevious = args.get("canPrevious");
            Object canSeek = args.get("canSeek");
            Object positionMs = args.get("positionMs");
            Object durationMs = args.get("durationMs");
            Object volume = args.get("volume");
            Object maxVolume = args.get("maxVolume");
            Object previousLabel = args.get("previousLabel");
            Object playLabel = args.get("playLabel");
            Object pauseLabel = args.get("pauseLabel");
            Object nextLabel = args.get("nextLabel");
            Object channelName = args.get("channelName");
            Object keepAwake = args.get("keepAwake");
            Object volumeKeys = args.get("volumeKeys");
            // Each field falls back when it is missing or has the wrong type. Text falls back to
            // "" or an English label, playing and volumeKeys to true, other flags to false,
            // numbers to 0, and maxVolume to 161.
            String titleValue = title instanceof String ? (String) title : null;
            if (titleValue == null) {
              titleValue = "";
            }
            String subtitleValue = subtitle instanceof String ? (String) subtitle : null;
            if (subtitleValue == null) {
              subtitleValue = "";
            }
            String artUrlValue = artUrl instanceof String ? (String) artUrl : null;
            boolean playingValue = playing instanceof Boolean ? (Boolean) playing : true;
            boolean canPlayPauseValue = canPlayPause instanceof Boolean ? (Boolean) canPlayPause : false;
            boolean canNextValue = canNext instanceof Boolean ? (Boolean) canNext : false;
            boolean canPreviousValue = canPrevious instanceof Boolean ? (Boolean) canPrevious : false;
            boolean canSeekValue = canSeek instanceof Boolean ? (Boolean) canSeek : false;
            // Any Number is accepted, so an Integer or a Long from the caller both convert.
            long positionMsValue = positionMs instanceof Number ? ((Number) positionMs).longValue() : 0L;
            long durationMsValue = durationMs instanceof Number ? ((Number) durationMs).longValue() : 0L;
            int volumeValue = volume instanceof Number ? ((Number) volume).intValue() : 0;
            int maxVolumeValue = maxVolume instanceof Number ? ((Number) maxVolume).intValue() : 161;
            String previousLabelValue = previousLabel instanceof String ? (String) previousLabel : null;
            if (previousLabelValue == null) {
              previousLabelValue = "Previous";
            }
            String playLabelValue = playLabel instanceof String ? (String) playLabel : null;
            if (playLabelValue == null) {
              playLabelValue = "Play";
            }
            String pauseLabelValue = pauseLabel instanceof String ? (String) pauseLabel : null;
            if (pauseLabelValue == null) {
              pauseLabelValue = "Pause";
            }
            String nextLabelValue = nextLabel instanceof String ? (String) nextLabel : null;
            if (nextLabelValue == null) {
              nextLabelValue = "Next";
            }
            String channelNameValue = channelName instanceof String ? (String) channelName : null;
            if (channelNameValue == null) {
              channelNameValue = "Receiver remote";
            }
            boolean keepAwakeValue = keepAwake instanceof Boolean ? (Boolean) keepAwake : false;
            boolean volumeKeysValue = volumeKeys instanceof Boolean ? (Boolean) volumeKeys : true;
            MediaState mediaState = new MediaState(titleValue, subtitleValue, artUrlValue, playingValue, canPlayPauseValue, canNextValue, canPreviousValue, canSeekValue, positionMsValue, durationMsValue, volumeValue, maxVolumeValue, previousLabelValue, playLabelValue, pauseLabelValue, nextLabelValue, channelNameValue, keepAwakeValue, volumeKeysValue);
            // The state is stored statically before the service is looked up, whether or not a
            // service is running.
            RemoteControlService.pendingState = mediaState;
            RemoteControlService service = RemoteControlService.instance;
            // A running instance gets the new state directly. Otherwise the service is started
            // with an intent that carries no extras.
            if (service != null) {
              service.applyState(mediaState);
            } else {
              Intent intent = new Intent(context, RemoteControlService.class);
              // From API 26, services started from the background must be started as foreground
              // services.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForegroundService(context, intent);
              } else {
                context.startService(intent);
              }
            }
            if (AppUtils.equal(volumeKeys, Boolean.FALSE)) {
              MediaSessionBridge.attach(activity, null);
            } else {
              // The instance is read again here. A service that was only just started may not
              // exist yet, and then the bridge is attached on a later update.
              RemoteControlService startedService = RemoteControlService.instance;
              if (startedService != null) {
                MediaSessionCompat.Token token = startedService.getSession().d.c;
                // An existing bridge is kept as a tag on the decor view. Without one, a bridge is
                // built from the activity's current controller token only so that the tokens can
                // be compared.
                Object tag = activity.getWindow().getDecorView().getTag(R.id.avrpilot_media_session_bridge);
                MediaSessionBridge bridge;
                if (tag instanceof MediaSessionBridge) {
                  bridge = (MediaSessionBridge) tag;
                } else {
                  MediaController mediaController = activity.getMediaController();
                  if (mediaController == null) {
                    bridge = null;
                  } else {
                    MediaSession.Token sessionToken = mediaController.getSessionToken();
                    MediaSessionCompat.Token compatToken = sessionToken != null ? new MediaSessionCompat.Token(sessionToken, null) : null;
                    bridge = new MediaSessionBridge(activity, compatToken);
                  }
                }
                // A new bridge is attached only when the tokens differ, so repeated updates for
                // the same session do not reattach it.
                if (!AppUtils.equal(bridge != null ? bridge.token : null, token)) {
                  MediaSessionBridge.attach(activity, new MediaSessionBridge(activity, token));
                }
              }
            }
            result.d(null);
            return;
          }
          case "stop": {
            Context context = activity.getApplicationContext();
            // Clearing the stored state, stopping the service and detaching the bridge together
            // leave nothing behind for a later update to reuse.
            RemoteControlService.pendingState = null;
            context.stopService(new Intent(context, RemoteControlService.class));
            MediaSessionBridge.attach(activity, null);
            result.d(null);
            return;
          }
          case "requestNotificationPermission": {
            // Below API 33 there is no runtime notification permission to ask for. The call
            // answers null right away and does not wait for the user's choice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
              activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 924);
            }
            result.d(null);
            return;
          }
          case "widget": {
            Context applicationContext = activity.getApplicationContext();
            Map args = (Map) arguments;
            Object inputsArg = args.get("inputs");
            String inputs = inputsArg instanceof String ? (String) inputsArg : null;
            // The inputs string is written only when it differs from the stored one. Then the name
            // of every stored input is refreshed through updateInputName.
            if (inputs != null) {
              SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("remote_widget", Context.MODE_PRIVATE);
              if (!AppUtils.equal(sharedPreferences.getString("inputs", null), inputs)) {
                sharedPreferences.edit().putString("inputs", inputs).apply();
              }
              for (Pair<Integer, String> pair : RemoteWidgetStore.storedInputs(applicationContext)) {
                RemoteWidgetStore.updateInputName(pair.getFirst(), applicationContext, pair.getSecond());
              }
            }
            // With no widgets placed, the state update is skipped, but the call still answers
            // null.
            if (RemoteWidgetStore.widgetIds(applicationContext).length != 0) {
              Object inputArg = args.get("input");
              Integer input = inputArg instanceof Number ? ((Number) inputArg).intValue() : null;
              Object inputNameArg = args.get("inputName");
              String inputName = inputNameArg instanceof String ? (String) inputNameArg : null;
              // A name is updated only when both input and inputName are present.
              if (input != null && inputName != null) {
                RemoteWidgetStore.updateInputName(input, applicationContext, inputName);
              }
              Object powerArg = args.get("power");
              Boolean power = powerArg instanceof Boolean ? (Boolean) powerArg : null;
              // hasPower records whether a power value was sent at all, separately from the value
              // itself.
              boolean hasPower = power != null;
              Object volumeArg = args.get("volume");
              Integer volume = volumeArg instanceof Number ? ((Number) volumeArg).intValue() : null;
              Object mutedArg = args.get("muted");
              Boolean muted = mutedArg instanceof Boolean ? (Boolean) mutedArg : null;
              Object kindArg = args.get("kind");
              String sourceType = kindArg instanceof String ? (String) kindArg : null;
              Object line1Arg = args.get("line1");
              String line1 = line1Arg instanceof String ? (String) line1Arg : null;
              if (line1 != null) {
                // Blank lines become null, so "  " is treated the same as a missing line.
                line1 = StringsKt.isBlank(line1) ? null : line1;
              }
              Object line2Arg = args.get("line2");
              String line2 = line2Arg instanceof String ? (String) line2Arg : null;
              if (line2 != null) {
                line2 = StringsKt.isBlank(line2) ? null : line2;
              }
              Object artArg = args.get("art");
              String art = artArg instanceof String ? (String) artArg : null;
              Object playingArg = args.get("playing");
              Boolean isPlaying = playingArg instanceof Boolean ? (Boolean) playingArg : null;
              WidgetState widgetState = new WidgetState(hasPower, power, volume, muted, input, sourceType, line1, line2, art, isPlaying, 1024);
              // The state is saved before it is pushed to the widgets.
              RemoteWidgetStore.save(applicationContext, widgetState);
              RemoteWidget.settingsStore.pushUpdate(applicationContext, widgetState);
              Object nextArtArg = args.get("nextArt");
              String nextArt = nextArtArg instanceof String ? (String) nextArtArg : null;
              // The next artwork is fetched in advance only when it is not already cached.
              if (nextArt != null && RemoteWidget.settingsStore.cachedArt(applicationContext, nextArt) == null) {
                RemoteWidgetStore.fetchArt(applicationContext, nextArt);
              }
            }
            result.d(null);
            return;
          }
          case "sleepStart": {
            Context applicationContext = activity.getApplicationContext();
            AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService("alarm");
            // Any earlier sleep alarm is cancelled before a new one is scheduled, so at most one
            // is pending. A background task is also started, and the call answers with whatever
            // scheduleSleep returns.
            alarmManager.cancel(AppUtils.sleepPendingIntent(applicationContext));
            new Thread(new BackgroundTask(7, applicationContext.getApplicationContext(), new TaskCallback(1))).start();
            result.d(AppUtils.scheduleSleep(applicationContext));
            return;
          }
          case "sleepCancel": {
            Context applicationContext = activity.getApplicationContext();
            AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService("alarm");
            Intent intent = new Intent(applicationContext, SleepAlarmReceiver.class).setAction("pl.jalterix.avrpilot.SLEEP_STEP");
            // Cancel only matches when the action, receiver and request code 924 equal those of the
            // scheduled intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, 924, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
            // Also removes the stored custom end time from the Flutter shared-preferences file.
            applicationContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().remove("flutter.sleep_custom_end").apply();
            result.d(null);
            return;
          }
          case "sleepExactAllowed": {
            Context applicationContext = activity.getApplicationContext();
            boolean allowed = true;
            // Below API 31, exact alarms need no special access, so the answer stays true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
              AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService("alarm");
              if (!alarmManager.canScheduleExactAlarms()) {
                allowed = false;
              }
            }
            result.d(allowed);
            return;
          }
          case "sleepRequestExact": {
            // Below API 31 no settings screen is opened, and the call just answers null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
              // The package: URI opens the exact-alarm setting for this app.
              Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM").setData(Uri.parse("package:" + activity.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              // The new-task flag starts the settings screen in its own task.
              activity.startActivity(intent);
            }
            result.d(null);
            return;
          }
          default: {
            result.b();
            return;
          }
        }
      }
    }
  }
}
