package pl.jalterix.avrpilot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private MainActivity activity;
    private File report;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File logs = new File((String) Dart.call(activity, "avrpilot/reports", "logDir", null).value, "a b");
        logs.mkdirs();
        report = new File(logs, "r.txt");
        Files.write(report.toPath(), "report".getBytes());
    }

    private Cursor downloads() {
        return activity.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_display_name", "mime_type", "is_pending"}, null, null, null);
    }

    @Test
    public void saveReportCopiesIntoDownloads() throws Exception {
        assertEquals(true, Dart.call(activity, "avrpilot/reports", "saveReport", Map.of("path", report.getPath())).value);
        try (Cursor row = downloads()) {
            assertTrue(row.moveToFirst());
            assertEquals("avrpilot-raport.txt", row.getString(1));
            assertEquals("text/plain", row.getString(2));
            assertEquals(0, row.getInt(3));
            Uri uri = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, row.getString(0));
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                assertArrayEquals("report".getBytes(), in.readAllBytes());
            }
        }
    }

    @Test
    public void saveReportOfAMissingOrUnreadableFileLeavesNoEntry() {
        assertEquals(false, Dart.call(activity, "avrpilot/reports", "saveReport", Map.of("path", "/no/such/file")).value);
        assertEquals(false, Dart.call(activity, "avrpilot/reports", "saveReport",
                Map.of("path", report.getParent(), "name", "x.txt")).value);
        try (Cursor rows = downloads()) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void shareReportOffersTheFileThroughTheProvider() throws Exception {
        Map<String, Object> args = Map.of("path", report.getPath(), "subject", "S", "text", "T", "email", "a@b.c", "chooser", "Send");
        assertEquals(true, Dart.call(activity, "avrpilot/reports", "shareReport", args).value);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://pl.jalterix.avrpilot.reports/reports/a%20b/r.txt", uri.toString());
        assertEquals("S", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("T", send.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[]{"a@b.c"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(uri, send.getClipData().getItemAt(0).getUri());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals("report".getBytes(), in.readAllBytes());
        }
    }

    @Test
    public void shareReportRefusesMissingFilesAndFilesOutsideTheRoots() throws Exception {
        assertEquals(false, Dart.call(activity, "avrpilot/reports", "shareReport", Map.of("path", "/no/such/file")).value);
        File outside = new File(activity.getCacheDir(), "r.txt");
        Files.write(outside.toPath(), "x".getBytes());
        assertThrows(IllegalArgumentException.class,
                () -> Dart.call(activity, "avrpilot/reports", "shareReport", Map.of("path", outside.getPath())));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tracksListsTheMusicAlone() throws Exception {
        ContentValues song = new ContentValues();
        song.put("title", "Song");
        song.put("artist", "Band");
        song.put("album", "Album");
        song.put("duration", 1000L);
        song.put("is_music", 1);
        Uri songUri = activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        song.put("title", "Alarm");
        song.put("is_music", 0);
        activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);

        Dart answer = Dart.call(activity, "avrpilot/tracks", "tracks", null);
        Dart.await(() -> answer.answered);
        List<?> tracks = (List<?>) answer.value;
        assertEquals(1, tracks.size());
        assertEquals(Map.of("id", Long.parseLong(songUri.getLastPathSegment()), "title", "Song", "artist", "Band",
                "album", "Album", "durationMs", 1000L, "uri", songUri.toString()), tracks.get(0));
    }

    @Test
    public void tracksAnswersAnEmptyListWhenTheQueryFails() throws Exception {
        ContentValues untagged = new ContentValues();
        untagged.put("title", "Song");
        activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, untagged);
        Dart answer = Dart.call(activity, "avrpilot/tracks", "tracks", null);
        Dart.await(() -> answer.answered);
        assertEquals(List.of(), answer.value);
    }

    @Test
    public void audioPermissionIsAskedAndAnsweredOnceThroughTheActivity() {
        assertEquals(false, Dart.call(activity, "avrpilot/tracks", "hasPermission", null).value);
        Dart first = Dart.call(activity, "avrpilot/tracks", "requestPermission", null);
        assertFalse(first.answered);
        assertEquals(925, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        activity.onRequestPermissionsResult(925, new String[0], new int[0]);
        assertEquals(true, first.value);
        first.value = null;
        activity.onRequestPermissionsResult(925, new String[0], new int[0]);
        assertNull(first.value);
        assertEquals(true, Dart.call(activity, "avrpilot/tracks", "requestPermission", null).value);

        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).denyPermissions("android.permission.READ_MEDIA_AUDIO");
        Dart waiting = Dart.call(other, "avrpilot/tracks", "requestPermission", null);
        Dart.call(other, "avrpilot/tracks", "requestPermission", null);
        assertEquals(false, waiting.value);
    }
}
