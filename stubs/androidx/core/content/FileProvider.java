package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.p9;

/**
 * Stand-in for androidx.core's FileProvider (not served): reads an authority's roots from the paths
 * XML of its manifest meta-data ({@code files-path} ones) and opens its content URIs for reading.
 */
public class FileProvider extends ContentProvider {

    /** The path strategy of the authority. */
    public static p9 c(int unused, Context context, String authority) {
        // Only files-path entries become roots here, while androidx also reads its cache, external
        // and root path tags.
        p9 strategy = new p9(authority);
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        try (XmlResourceParser xml = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")) {
            for (int type = xml.next(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
                if (type == XmlPullParser.START_TAG && xml.getName().equals("files-path")) {
                    File root = new File(context.getFilesDir(), xml.getAttributeValue(null, "path")).getCanonicalFile();
                    strategy.b.put(xml.getAttributeValue(null, "name"), root);
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS", e);
        }
        return strategy;
    }

    /** Drops one trailing "/". */
    public static String a(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String root = uri.getPathSegments().get(0);
        File folder = (File) c(0, getContext(), uri.getAuthority()).b.get(root);
        if (folder == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(folder, uri.getPath().substring(root.length() + 2));
        // Read-only whatever the mode, unlike androidx, which honours it.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Fixed here, while androidx derives the type from the file extension.
        return "text/plain";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Null here, while androidx returns display name and size.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
