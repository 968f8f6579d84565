package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Stand-in for Android's MediaStore provider (part of the system; Robolectric has none): the
 * {@code media} authority, with a table per collection (such as external/downloads or
 * external/audio/media) in an in-memory SQLite database, and each item's bytes in a real file in
 * the app's cache folder. Register it with {@code Robolectric.setupContentProvider(
 * MediaStoreStandIn.class, "media")}.
 */
public final class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    /** The collection's table, created on first use, with a column for each of the values. */
    private String table(Uri uri, ContentValues values) {
        List<String> segments = uri.getPathSegments();
        if (id(uri) != null) {
            segments = segments.subList(0, segments.size() - 1);
        }
        String table = String.join("_", segments).replaceAll("\\W", "_");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        // Any key becomes a new column here, unlike MediaStore, whose collections have a fixed set
        // of columns and reject unknown ones.
        for (String column : values == null ? List.<String>of() : values.keySet()) {
            try {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
            } catch (SQLException alreadyThere) {
                // The column exists.
            }
        }
        return table;
    }

    private static String id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    private static String where(Uri uri, String selection) {
        return id(uri) == null ? selection : DatabaseUtils.concatenateWhere("_id = ?", selection);
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        String[] id = id(uri) == null ? new String[0] : new String[]{id(uri)};
        return DatabaseUtils.appendSelectionArgs(id, selectionArgs == null ? new String[0] : selectionArgs);
    }

    private File file(Uri uri) {
        return new File(getContext().getCacheDir(), "media/" + table(uri, null) + "_" + id(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String order) {
        return db.query(table(uri, null), projection, where(uri, selection), args(uri, selectionArgs), null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri, values), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri, values), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (id(uri) != null) {
            file(uri).delete();
        }
        return db.delete(table(uri, null), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, null, null, null, null)) {
            if (id(uri) == null || !row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
        }
        File file = file(uri);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI here, while MediaStore reports a MIME type for its collections and
        // items.
        return null;
    }
}
