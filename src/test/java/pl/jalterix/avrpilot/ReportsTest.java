/*
 * Checks the reports and tracks channels against a MediaStoreStandIn registered as the media
 * provider. saveReport copies a file from the log directory into Downloads, and shareReport offers
 * it through a content URI in a chooser. tracks lists the music rows. The audio permission request
 * answers Dart once, through the activity's result callback.
 */
package pl.jalterix.avrpilot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Fields are set up in order: the provider and the activity must exist before report asks the
     * activity for logDir.
     */
    private final MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * The space in the directory name checks that the shared URI encodes the path, as a%20b.
     */
    private final File report = new File(call("logDir", null) + "/a b/r.txt");
    private final Uri downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI;

    private Object call(String method, Object arguments) {
        return Dart.call(activity, "avrpilot/reports", method, arguments).value;
    }

    private byte[] read(Uri uri) throws Exception {
        return activity.getContentResolver().openInputStream(uri).readAllBytes();
    }

    private void write() throws Exception {
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), "report".getBytes());
    }

    @Test
    public void saveReportCopiesIntoDownloads() throws Exception {
        write();
        assertEquals(true, call("saveReport", Map.of("path", report.getPath())));
        Cursor row = media.query(downloads, new String[]{"_id", "_display_name", "mime_type", "is_pending"}, null, null, null);
        assertTrue(row.moveToFirst());
        // With no name argument the entry gets the app's own display name instead of r.txt, and
        // is_pending 0 means the entry is complete.
        assertEquals("avrpilot-raport.txt text/plain 0", row.getString(1) + " " + row.getString(2) + " " + row.getInt(3));
        assertArrayEquals("report".getBytes(), read(Uri.withAppendedPath(downloads, row.getString(0))));
    }

    @Test
    public void saveReportOfAMissingOrUnreadableFileLeavesNoEntry() throws Exception {
        write();
        assertEquals(false, call("saveReport", Map.of("path", "/no/such/file")));
        // A directory path fails just as a missing file does, even with a name given, and neither
        // attempt may leave a row behind.
        assertEquals(false, call("saveReport", Map.of("path", report.getParent(), "name", "x.txt")));
        assertEquals(0, media.query(downloads, null, null, null, null).getCount());
    }

    @Test
    public void shareReportOffersTheFileThroughTheProvider() throws Exception {
        write();
        assertEquals(true, call("shareReport", Map.of("path", report.getPath(), "subject", "S", "text", "T", "email", "a@b.c", "chooser", "Send")));
        // The chooser wraps the send Intent, so the sharing fields are read from its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Send", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://pl.jalterix.avrpilot.reports/reports/a%20b/r.txt", uri.toString());
        assertEquals(Intent.ACTION_SEND + " S T a@b.c", send.getAction() + " " + send.getStringExtra(Intent.EXTRA_SUBJECT) + " "
                + send.getStringExtra(Intent.EXTRA_TEXT) + " " + send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The URI is also put in ClipData and the read grant flag is set, so the receiving app can
        // open it; the resolver read below shows the provider serves the bytes.
        assertEquals(uri, send.getClipData().getItemAt(0).getUri());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertArrayEquals("report".getBytes(), read(uri));
    }

    @Test
    public void shareReportRefusesMissingFilesAndFilesOutsideTheRoots() throws Exception {
        // write is not called here, so the report file does not exist and the answer is false.
        assertEquals(false, call("shareReport", Map.of("path", report.getPath())));
        File outside = new File(activity.getCacheDir(), "r.txt");
        outside.createNewFile();
        // A file outside the provider's roots throws out of the call instead of answering false.
        assertThrows(IllegalArgumentException.class, () -> call("shareReport", Map.of("path", outside.getPath())));
    }

    private List<?> tracks(Object... rows) throws Exception {
        // rows come in pairs of title and is_music; a null is_music inserts the title alone, with
        // no artist, album or duration.
        for (int i = 0; i < rows.length; i += 2) {
            ContentValues row = new ContentValues();
            row.put("title", (String) rows[i]);
            if (rows[i + 1] != null) {
                row.put("artist", "Band");
                row.put("album", "Album");
                row.put("duration", 1000L);
                row.put("is_music", (Integer) rows[i + 1]);
            }
            media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
        Dart answer = Dart.call(activity, "avrpilot/tracks", "tracks", null);
        // The tracks answer arrives through background work, so it is awaited.
        Dart.await(() -> answer.answered);
        return (List<?>) answer.value;
    }

    @Test
    public void tracksListsTheMusicAlone() throws Exception {
        assertEquals(List.of(Map.of("id", 1L, "title", "Song", "artist", "Band", "album", "Album", "durationMs", 1000L,
                "uri", "content://media/external/audio/media/1")), tracks("Song", 1, "Alarm", 0));
    }

    @Test
    public void tracksAnswersAnEmptyListWhenTheQueryFails() throws Exception {
        // A row with only a title makes the call answer an empty list rather than fail.
        assertEquals(List.of(), tracks("Untagged", null));
    }

    @Test
    public void audioPermissionIsAskedAndAnsweredOnceThroughTheActivity() {
        assertEquals(false, Dart.call(activity, "avrpilot/tracks", "hasPermission", null).value);
        Dart first = Dart.call(activity, "avrpilot/tracks", "requestPermission", null);
        assertEquals(925, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        assertFalse(first.answered);
        // The result arrays are empty yet the answer is true, so it reflects the permission as
        // granted on the application.
        activity.onRequestPermissionsResult(925, new String[0], new int[0]);
        assertEquals(true, first.value);
        first.value = null;
        activity.onRequestPermissionsResult(925, new String[0], new int[0]);
        // A second result finds nothing waiting, so the earlier answer is not written again.
        assertNull(first.value);
        // Once the permission is granted, a request answers true at once.
        assertEquals(true, Dart.call(activity, "avrpilot/tracks", "requestPermission", null).value);

        shadowOf(activity.getApplication()).denyPermissions("android.permission.READ_MEDIA_AUDIO");
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dart waiting = Dart.call(other, "avrpilot/tracks", "requestPermission", null);
        Dart.call(other, "avrpilot/tracks", "requestPermission", null);
        // With the permission denied, a second request made while the first still waits leaves the
        // first answered with false.
        assertEquals(false, waiting.value);
    }
}
