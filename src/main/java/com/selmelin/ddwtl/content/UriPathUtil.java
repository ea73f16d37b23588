/*
 * Looks up the file path stored in the "_data" column for a content Uri, optionally filtered by a
 * selection, through the context's content resolver.
 */
package com.selmelin.ddwtl.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Uri and path util
 */
public final class UriPathUtil {
    public static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            // A null cursor or empty result falls through to return null; only the first row is
            // read.
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
