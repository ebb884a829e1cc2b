/*
 * Stand-in for the Matisse picker library's Item entity, which no package registry serves: one
 * MediaStore row (columns _id and mime_type) and its content Uri.
 */
package com.zhihu.matisse.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class Item {

    public final Uri uri;

    private Item(long id, String mimeType) {
        uri = ContentUris.withAppendedId(mimeType != null && mimeType.startsWith("video")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    public static Item valueOf(Cursor cursor) {
        return new Item(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
    }
}
