// Stand-in for androidx.core's FileProvider (not served here): content URIs for files under the
// paths that the manifest's provider declares in its android.support.FILE_PROVIDER_PATHS resource.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class FileProvider extends ContentProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("No FileProvider for " + authority);
        }
        try (XmlResourceParser paths = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS")) {
            if (paths == null) {
                throw new IllegalArgumentException("Missing android.support.FILE_PROVIDER_PATHS meta-data");
            }
            String target = file.getCanonicalPath();
            // The first containing root wins here; androidx's FileProvider picks the longest one.
            for (int type = paths.next(); type != XmlResourceParser.END_DOCUMENT; type = paths.next()) {
                if (type != XmlResourceParser.START_TAG) {
                    continue;
                }
                File base = baseOf(context, paths.getName());
                if (base == null) {
                    continue;
                }
                String path = paths.getAttributeValue(null, "path");
                String root = new File(base, path == null ? "" : path).getCanonicalPath();
                if (target.equals(root) || target.startsWith(root + File.separator)) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .appendPath(paths.getAttributeValue(null, "name"))
                            .appendEncodedPath(Uri.encode(target.substring(root.length()).replaceFirst("^/", ""), "/"))
                            .build();
                }
            }
        } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
            throw new IllegalArgumentException("Cannot read the provider paths", e);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    private static File baseOf(Context context, String tag) {
        // root-path, external-path and external-media-path, which androidx serves, give null here
        // and are skipped.
        switch (tag) {
            case "cache-path": return context.getCacheDir();
            case "files-path": return context.getFilesDir();
            case "external-cache-path": return context.getExternalCacheDir();
            case "external-files-path": return context.getExternalFilesDir(null);
            default: return null;
        }
    }

    @Override public boolean onCreate() { return true; }
    /**
     * These throw here; androidx's FileProvider answers query with name and size, getType from the
     * extension, and delete by deleting the file.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { throw new UnsupportedOperationException("query"); }
    @Override public String getType(Uri uri) { throw new UnsupportedOperationException("getType"); }
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException("No external inserts"); }
    @Override public int delete(Uri uri, String selection, String[] args) { throw new UnsupportedOperationException("delete"); }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { throw new UnsupportedOperationException("No external updates"); }
}
