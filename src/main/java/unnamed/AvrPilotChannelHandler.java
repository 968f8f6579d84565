package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
  public final int kind;

  public final MainActivity activity;

  public AvrPilotChannelHandler(final MainActivity activity, final int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void g(final fj call, final MethodResult result) {
    MainActivity activity = this.activity;
    String method = (String) call.d;
    switch (kind) {
      case 0: {
        if ("acquireMulticastLock".equals(method)) {
          WifiManager.MulticastLock multicastLock = activity.multicastLock;
          if (multicastLock == null) {
            Object systemService = activity.getApplicationContext().getSystemService("wifi");
            multicastLock = ((WifiManager) systemService).createMulticastLock("avr-pilot-ssdp");
            // Without reference counting, repeated acquire calls never stack, so a single release
            // always drops the lock however often acquire was called.
            multicastLock.setReferenceCounted(false);
            activity.multicastLock = multicastLock;
          }
          // The isHeld check makes acquire idempotent. A second acquire while held is a no-op and
          // still answers success.
          if (!multicastLock.isHeld()) {
            multicastLock.acquire();
          }
          result.d(null);
        } else if ("releaseMulticastLock".equals(method)) {
          WifiManager.MulticastLock multicastLock = activity.multicastLock;
          // Release is skipped when no lock was ever created or it is not held, so calling release
          // before acquire just answers success.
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
        String str = "";
        if (method == null) {
          result.b();
          return;
        }
        switch (method) {
          case "logDir": {
            Context context3 = activity.getApplicationContext();
            // The logs go under the no-backup directory so they stay out of backups. The mkdirs
            // result is ignored because it is false when the directory already exists.
            File fileCreateTempFile = context3.getNoBackupFilesDir();
            File file = new File(fileCreateTempFile, "logs");
            file.mkdirs();
            result.d(file.getAbsolutePath());
            return;
          }
          case "canSaveReport": {
            // This mirrors the API 29 check in saveReport, because MediaStore.Downloads exists
            // only from API 29.
            result.d(Boolean.valueOf(Build.VERSION.SDK_INT >= 29));
            return;
          }
          case "saveReport": {
            boolean saved = false;
            if (Build.VERSION.SDK_INT >= 29) {
              Context context4 = activity.getApplicationContext();
              String str5 = (String) call.y("path");
              if (str5 == null) {
                str5 = "";
              }
              String str6 = (String) call.y("name");
              if (str6 == null) {
                str6 = "avrpilot-raport.txt";
              }
              File file2 = new File(str5);
              // A missing source file answers false without creating any Downloads entry.
              if (file2.exists()) {
                ContentResolver contentResolver = context4.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", str6);
                contentValues.put("mime_type", "text/plain");
                // IS_PENDING=1 keeps the new Downloads entry hidden from other apps until the copy
                // finishes and the flag is cleared below.
                contentValues.put("is_pending", (Integer) 1);
                Uri uriInsert = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                if (uriInsert != null) {
                  try {
                    OutputStream outputStreamOpenOutputStream = contentResolver.openOutputStream(uriInsert);
                    if (outputStreamOpenOutputStream != null) {
                      try {
                        FileInputStream fileInputStream = new FileInputStream(file2);
                        try {
                          byte[] bArr = new byte[8192];
                          int i2 = fileInputStream.read(bArr);
                          while (i2 >= 0) {
                            outputStreamOpenOutputStream.write(bArr, 0, i2);
                            i2 = fileInputStream.read(bArr);
                          }
                        } catch (Throwable th) {
                          CloseableKt.closeFinally(fileInputStream, th);
                          throw th;
                        }
                        fileInputStream.close();
                      } catch (Throwable th) {
                        CloseableKt.closeFinally(outputStreamOpenOutputStream, th);
                        throw th;
                      }
                      outputStreamOpenOutputStream.close();
                      contentValues.clear();
                      // The entry becomes visible only after the whole file was copied and the
                      // stream closed.
                      contentValues.put("is_pending", (Integer) 0);
                      contentResolver.update(uriInsert, contentValues, null, null);
                      saved = true;
                    }
                  } catch (Exception e) {
                    // Drop the half-written download entry.
                    contentResolver.delete(uriInsert, null, null);
                  }
                }
              }
            }
            // Saved stays false below API 29, for a missing file, when insert returns null, when
            // no output stream is returned, or when the copy throws.
            result.d(saved);
            return;
          }
          case "shareReport": {
            String str7 = (String) call.y("path");
            if (str7 == null) {
              str7 = "";
            }
            String str8 = (String) call.y("subject");
            if (str8 == null) {
              str8 = "";
            }
            String str9 = (String) call.y("text");
            if (str9 == null) {
              str9 = "";
            }
            String str10 = (String) call.y("email");
            if (str10 == null) {
              str10 = "";
            }
            String str11 = (String) call.y("chooser");
            if (str11 != null) {
              str = str11;
            }
            String str12 = str;
            File file3 = new File(str7);
            if (!file3.exists()) {
              result.d(false);
              return;
            }
            p9 pathStrategy = FileProvider.c(0, activity, activity.getPackageName() + ".reports");
            String canonicalPath;
            try {
              canonicalPath = file3.getCanonicalPath();
            } catch (IOException e) {
              Errors.illegalArgument(file3, "Failed to resolve canonical path for ");
              return;
            }
            // Pick the longest configured root that contains the file.
            Map.Entry root = null;
            for (Map.Entry candidate : (Set<Map.Entry>) pathStrategy.b.entrySet()) {
              String rootPath = ((File) candidate.getValue()).getPath();
              String normalizedFile = FileProvider.a(canonicalPath);
              String normalizedRoot = FileProvider.a(rootPath);
              // A root matches only if it equals the file path or is a parent directory. Root
              // "/d/logs" contains "/d/logs/r.txt" but not "/d/logs2/r.txt". Among matches, the
              // longest root path wins, so "/d/logs" beats "/d".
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
            // The root prefix and its separator are stripped. Root "/d/logs" with file
            // "/d/logs/a/r.txt" gives "a/r.txt". A root ending in "/" has no extra separator to
            // skip.
            String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length())
                : canonicalPath.substring(rootPath.length() + 1);
            // The root key is fully encoded, but "/" stays literal in the relative part. Key
            // "reports" with "a b/r.txt" gives "reports/a%20b/r.txt".
            String encodedPath = Uri.encode((String) root.getKey()) + "/" + Uri.encode(relativePath, "/");
            Uri fileUri = new Uri.Builder().scheme("content").authority(pathStrategy.a).encodedPath(encodedPath).build();
            Intent intent2 = new Intent("android.intent.action.SEND");
            intent2.setType("text/plain");
            intent2.putExtra("android.intent.extra.STREAM", fileUri);
            // This is always a one-element array, holding an empty address when no email was
            // passed.
            intent2.putExtra("android.intent.extra.EMAIL", new String[]{str10});
            intent2.putExtra("android.intent.extra.SUBJECT", str8);
            intent2.putExtra("android.intent.extra.TEXT", str9);
            // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION. Putting the URI in ClipData as well makes
            // that grant cover the content URI, so the app picked in the chooser can read it.
            intent2.setClipData(ClipData.newRawUri(file3.getName(), fileUri));
            intent2.addFlags(1);
            // The chooser title is empty when the caller passed none.
            activity.startActivity(Intent.createChooser(intent2, str12));
            result.d(true);
            return;
          }
          case "deviceInfo": {
            Pair<String, String>[] namedValueArr = new Pair[2];
            // Manufacturer "M" with model "X1" gives "M X1". Release "13" on API 33 gives "13 (API
            // 33)".
            String str13 = Build.MANUFACTURER + ' ' + Build.MODEL;
            namedValueArr[0] = new Pair<>("device", str13);
            namedValueArr[1] = new Pair<>("android", Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ')');
            result.d(MapsKt.mapOf(namedValueArr));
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
            // The result is handed to the background task, which replies on its own thread. This
            // branch returns without replying.
            BackgroundTask task = new BackgroundTask(0, activity, result);
            new Thread(task).start();
            return;
          }
          case "hasPermission": {
            Context context5 = activity.getApplicationContext();
            // Audio read access is READ_MEDIA_AUDIO from API 33 and READ_EXTERNAL_STORAGE below
            // that. 0 is PERMISSION_GRANTED.
            result.d(Boolean.valueOf(context5.checkSelfPermission(Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE") == 0));
            return;
          }
          case "requestPermission": {
            Context context6 = activity.getApplicationContext();
            String str15 = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE";
            if (context6.checkSelfPermission(str15) == 0) {
              result.d(Boolean.TRUE);
            } else {
              // Only one permission request result is kept. An earlier one still waiting is
              // answered false before it is replaced, so it is never left without a reply.
              MethodResult methodResult = activity.pendingPermissionResult;
              if (methodResult != null) {
                methodResult.d(Boolean.FALSE);
              }
              activity.pendingPermissionResult = result;
              // Request code 925 is how the activity's permission callback tells this request
              // apart.
              activity.requestPermissions(new String[]{str15}, 925);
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
        Object arguments = call.e;
        if (method == null) {
          result.b();
          return;
        }
        switch (method) {
          case "update": {
            // The arguments must be a map. Each value is then type-checked, and a missing or
            // wrongly typed value falls back to a default.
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
            String str = "";
            String str2 = title instanceof String ? (String) title : null;
            if (str2 == null) {
              str2 = str;
            }
            String str3 = subtitle instanceof String ? (String) subtitle : null;
            if (str3 == null) {
              str3 = str;
            }
            String str4 = artUrl instanceof String ? (String) artUrl : null;
            Boolean bool = playing instanceof Boolean ? (Boolean) playing : null;
            // Playing defaults to true, while all capability flags default to false.
            boolean booleanValue = bool != null ? bool.booleanValue() : true;
            Boolean bool2 = canPlayPause instanceof Boolean ? (Boolean) canPlayPause : null;
            boolean booleanValue2 = bool2 != null ? bool2.booleanValue() : false;
            Boolean bool3 = canNext instanceof Boolean ? (Boolean) canNext : null;
            boolean booleanValue3 = bool3 != null ? bool3.booleanValue() : false;
            Boolean bool4 = canPrevious instanceof Boolean ? (Boolean) canPrevious : null;
            boolean booleanValue4 = bool4 != null ? bool4.booleanValue() : false;
            Boolean bool5 = canSeek instanceof Boolean ? (Boolean) canSeek : null;
            boolean booleanValue5 = bool5 != null ? bool5.booleanValue() : false;
            Number number = positionMs instanceof Number ? (Number) positionMs : null;
            long jLongValue = number != null ? number.longValue() : 0L;
            Number number2 = durationMs instanceof Number ? (Number) durationMs : null;
            long jLongValue2 = number2 != null ? number2.longValue() : 0L;
            Number number3 = volume instanceof Number ? (Number) volume : null;
            int iIntValue = number3 != null ? number3.intValue() : 0;
            Number number4 = maxVolume instanceof Number ? (Number) maxVolume : null;
            // Without maxVolume, 161 is used as the upper volume bound.
            int iIntValue2 = number4 != null ? number4.intValue() : 161;
            String str5 = previousLabel instanceof String ? (String) previousLabel : null;
            if (str5 == null) {
              str5 = "Previous";
            }
            String str6 = playLabel instanceof String ? (String) playLabel : null;
            if (str6 == null) {
              str6 = "Play";
            }
            String str7 = pauseLabel instanceof String ? (String) pauseLabel : null;
            if (str7 == null) {
              str7 = "Pause";
            }
            String str8 = nextLabel instanceof String ? (String) nextLabel : null;
            if (str8 == null) {
              str8 = "Next";
            }
            String str9 = channelName instanceof String ? (String) channelName : null;
            if (str9 == null) {
              str9 = "Receiver remote";
            }
            Boolean bool6 = keepAwake instanceof Boolean ? (Boolean) keepAwake : null;
            boolean booleanValue6 = bool6 != null ? bool6.booleanValue() : false;
            Boolean bool7 = volumeKeys instanceof Boolean ? (Boolean) volumeKeys : null;
            // Volume keys default to true when the value is absent or not a boolean.
            MediaState mediaState = new MediaState(str2, str3, str4, booleanValue, booleanValue2, booleanValue3, booleanValue4, booleanValue5, jLongValue, jLongValue2, iIntValue, iIntValue2, str5, str6, str7, str8, str9, booleanValue6, bool7 != null ? bool7.booleanValue() : true);
            // The intent below carries no extras, so the state reaches a newly started service
            // only through this field. It must be set before the start.
            RemoteControlService.pendingState = mediaState;
            RemoteControlService remoteControlService = RemoteControlService.instance;
            if (remoteControlService != null) {
              remoteControlService.applyState(mediaState);
            } else {
              Intent intent = new Intent(context, RemoteControlService.class);
              // From API 26 a service started from the background has to be started as a
              // foreground service.
              if (Build.VERSION.SDK_INT >= 26) {
                ServiceStarter.startForegroundService(context, intent);
              } else {
                context.startService(intent);
              }
            }
            Object obj5 = args.get("volumeKeys");
            Boolean bool8 = obj5 instanceof Boolean ? (Boolean) obj5 : null;
            // Only an explicit false detaches the bridge. Absent or non-boolean values take the
            // attach path, matching the true default above.
            if (AppUtils.equal(bool8, Boolean.FALSE)) {
              MediaSessionBridge.attach(activity, null);
            } else {
              // Right after a fresh start the service instance may still be null. Then no bridge
              // is attached on this call, and a later update does it.
              RemoteControlService remoteControlService2 = RemoteControlService.instance;
              if (remoteControlService2 != null) {
                MediaSessionCompat.Token token = ((cj) remoteControlService2.getSession().d).c;
                // The bridge is cached as a tag on the decor view. If there is none, one is built
                // from the token of the activity's current MediaController.
                Object q = activity.getWindow().getDecorView().getTag(R.id.avrpilot_media_session_bridge);
                MediaSessionBridge mbService;
                if (q instanceof MediaSessionBridge) {
                  mbService = (MediaSessionBridge) q;
                } else {
                  MediaController mediaController = activity.getMediaController();
                  if (mediaController == null) {
                    mbService = null;
                  } else {
                    MediaSession.Token token2 = mediaController.getSessionToken();
                    MediaSessionCompat.Token compatToken = token2 != null ? new MediaSessionCompat.Token(token2, null) : null;
                    mbService = new MediaSessionBridge(activity, compatToken);
                  }
                }
                // The bridge is rebuilt only when its token differs from the service session's
                // token, so repeated updates leave an up-to-date bridge alone.
                if (!AppUtils.equal(mbService != null ? mbService.token : null, token)) {
                  MediaSessionBridge.attach(activity, new MediaSessionBridge(activity, token));
                }
              }
            }
            result.d(null);
            return;
          }
          case "stop": {
            Context context = activity.getApplicationContext();
            // The stored state is cleared along with stopping, so it does not outlive the service.
            RemoteControlService.pendingState = null;
            context.stopService(new Intent(context, RemoteControlService.class));
            MediaSessionBridge.attach(activity, null);
            result.d(null);
            return;
          }
          case "requestNotificationPermission": {
            // POST_NOTIFICATIONS is a runtime permission only from API 33. The call answers at
            // once and does not wait for the user's choice.
            if (Build.VERSION.SDK_INT >= 33 && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
              activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 924);
            }
            result.d(null);
            return;
          }
          case "widget": {
            RemoteWidgetStore settingsStore = RemoteWidget.settingsStore;
            Context applicationContext = activity.getApplicationContext();
            Map args = (Map) arguments;
            Object objArgument8 = args.get("inputs");
            String str16 = objArgument8 instanceof String ? (String) objArgument8 : null;
            if (str16 != null) {
              SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("remote_widget", 0);
              // The preference is written only when the stored value differs. Every stored input
              // name is then pushed to the widgets either way.
              if (!AppUtils.equal(sharedPreferences.getString("inputs", null), str16)) {
                sharedPreferences.edit().putString("inputs", str16).apply();
              }
              for (Pair<Integer, String> pair : RemoteWidgetStore.storedInputs(applicationContext)) {
                RemoteWidgetStore.updateInputName(pair.getFirst(), applicationContext, pair.getSecond());
              }
            }
            // Without any placed widgets, the per-widget state is neither saved nor rendered.
            if (RemoteWidgetStore.widgetIds(applicationContext).length != 0) {
              Object objArgument9 = args.get("input");
              Number number5 = objArgument9 instanceof Number ? (Number) objArgument9 : null;
              Integer input = number5 != null ? Integer.valueOf(number5.intValue()) : null;
              Object objArgument10 = args.get("inputName");
              String str17 = objArgument10 instanceof String ? (String) objArgument10 : null;
              if (input != null && str17 != null) {
                RemoteWidgetStore.updateInputName(input, applicationContext, str17);
              }
              Object objArgument11 = args.get("power");
              Boolean power = objArgument11 instanceof Boolean ? (Boolean) objArgument11 : null;
              // hasPower tells an absent power value apart from an explicit false.
              boolean hasPower = power != null;
              Object objArgument12 = args.get("volume");
              Number number6 = objArgument12 instanceof Number ? (Number) objArgument12 : null;
              Integer numValueOf = number6 != null ? Integer.valueOf(number6.intValue()) : null;
              Object objArgument13 = args.get("muted");
              Boolean bool9 = objArgument13 instanceof Boolean ? (Boolean) objArgument13 : null;
              Object objArgument14 = args.get("kind");
              String str18 = objArgument14 instanceof String ? (String) objArgument14 : null;
              Object objArgument15 = args.get("line1");
              String str19 = objArgument15 instanceof String ? (String) objArgument15 : null;
              if (str19 != null) {
                // Blank lines are stored as null rather than as whitespace.
                str19 = StringsKt.isBlank(str19) ? null : str19;
              }
              Object objArgument16 = args.get("line2");
              String str20 = objArgument16 instanceof String ? (String) objArgument16 : null;
              if (str20 != null) {
                str20 = StringsKt.isBlank(str20) ? null : str20;
              }
              Object objArgument17 = args.get("art");
              String str21 = objArgument17 instanceof String ? (String) objArgument17 : null;
              Object objArgument18 = args.get("playing");
              Boolean isPlaying = objArgument18 instanceof Boolean ? (Boolean) objArgument18 : null;
              WidgetState widgetState = new WidgetState(hasPower, power, numValueOf, bool9, input, str18, str19, str20, str21, isPlaying, 1024);
              RemoteWidgetStore.save(applicationContext, widgetState);
              settingsStore.pushUpdate(applicationContext, widgetState);
              Object objArgument19 = args.get("nextArt");
              String str22 = objArgument19 instanceof String ? (String) objArgument19 : null;
              // The next artwork is fetched ahead only when it is not already cached.
              if (str22 != null && RemoteWidget.settingsStore.cachedArt(applicationContext, str22) == null) {
                RemoteWidgetStore.fetchArt(applicationContext, str22);
              }
            }
            result.d(null);
            return;
          }
          case "sleepStart": {
            Context applicationContext = activity.getApplicationContext();
            Object systemService = applicationContext.getSystemService("alarm");
            AlarmManager alarmManager = (AlarmManager) systemService;
            // Any pending sleep alarm is cancelled before a new one is scheduled, so at most one
            // stays pending.
            alarmManager.cancel(AppUtils.sleepPendingIntent(applicationContext));
            Context appContext = applicationContext.getApplicationContext();
            TaskCallback callback = new TaskCallback(1);
            BackgroundTask task = new BackgroundTask(7, appContext, callback);
            new Thread(task).start();
            result.d(AppUtils.scheduleSleep(applicationContext));
            return;
          }
          case "sleepCancel": {
            Context applicationContext2 = activity.getApplicationContext();
            Object systemService2 = applicationContext2.getSystemService("alarm");
            AlarmManager alarmManager4 = (AlarmManager) systemService2;
            Intent intentSetAction = new Intent(applicationContext2, SleepAlarmReceiver.class).setAction("pl.jalterix.avrpilot.SLEEP_STEP");
            // 201326592 is FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE. Cancel only matches when the
            // action, receiver and request code 924 equal those of the scheduled intent.
            PendingIntent pendingIntentB = PendingIntent.getBroadcast(applicationContext2, 924, intentSetAction, 201326592);
            alarmManager4.cancel(pendingIntentB);
            // The key carries the "flutter." prefix under which the Flutter shared_preferences
            // plugin stores values. Removing it here clears the value on the Dart side.
            applicationContext2.getSharedPreferences("FlutterSharedPreferences", 0).edit().remove("flutter.sleep_custom_end").apply();
            result.d(null);
            return;
          }
          case "sleepExactAllowed": {
            Context applicationContext3 = activity.getApplicationContext();
            boolean zCanScheduleExactAlarms = true;
            // Below API 31 exact alarms need no special permission, so true is reported.
            if (Build.VERSION.SDK_INT >= 31) {
              Object systemService3 = applicationContext3.getSystemService("alarm");
              AlarmManager alarmManager7 = (AlarmManager) systemService3;
              if (!alarmManager7.canScheduleExactAlarms()) {
                zCanScheduleExactAlarms = false;
              }
            }
            result.d(zCanScheduleExactAlarms);
            return;
          }
          case "sleepRequestExact": {
            if (Build.VERSION.SDK_INT >= 31) {
              // 268435456 is FLAG_ACTIVITY_NEW_TASK. The package: URI opens the exact-alarm
              // setting for this app.
              Intent intentFlags = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM").setData(Uri.parse("package:" + activity.getPackageName())).addFlags(268435456);
              activity.startActivity(intentFlags);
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
