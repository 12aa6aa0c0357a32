/*
 * Turns a Uri into a file path in three ways: document Uris by their provider authority, other
 * content Uris through a query of the "_data" column, and file Uris directly. An unknown
 * authority, an unmatched id prefix or a query without rows gives null.
 */
package com.bridania.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtils {

    /**
     * The file path behind a picked image's Uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        // isDocumentUri exists only from KitKat, so the SDK check must come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // "image:1234" splits into ["image", "1234"]; a docId without ':' gives a single
            // element.
            String[] split = docId.split(":");

            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // e.g. "primary:DCIM/Camera/a.jpg"
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    // The part after "primary:" is appended to the external storage root. Volumes
                    // other than primary fall through to null.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Either "raw:/path/to/file" or the numeric id of the download
                if (docId.startsWith("raw:")) {
                    // Cutting the 4 characters of "raw:" leaves the absolute path itself.
                    return docId.substring(4);
                }
                // A docId that is neither "raw:" nor a number makes Long.parseLong throw
                // NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // e.g. "image:1234"
                if ("image".equals(split[0]) && split.length > 1) {
                    // The id is bound to the "?" in the selection, e.g. "1234" selects the image
                    // with _ID 1234.
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    // The "_data" column (the file path) of the first row the query finds
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Null when the query has no rows; getColumnIndexOrThrow throws
            // IllegalArgumentException if the provider has no "_data" column.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        } finally {
            // In finally, so the cursor is closed even when reading the column throws.
            cursor.close();
        }
    }
}
