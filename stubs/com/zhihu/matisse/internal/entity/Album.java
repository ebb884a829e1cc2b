/*
 * Stand-in for the Matisse picker library's Album entity, which no package registry serves: one
 * row of an album cursor (columns bucket_id and count); the "All" album has the id -1.
 */
package com.zhihu.matisse.internal.entity;

import android.database.Cursor;

public class Album {

    public static final String ALBUM_ID_ALL = "-1";

    private final String id;
    private long count;

    private Album(String id, long count) {
        this.id = id;
        this.count = count;
    }

    public static Album valueOf(Cursor cursor) {
        return new Album(cursor.getString(cursor.getColumnIndex("bucket_id")),
                cursor.getLong(cursor.getColumnIndex("count")));
    }

    public boolean isAll() {
        return ALBUM_ID_ALL.equals(id);
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public void addCaptureCount() {
        count++;
    }
}
