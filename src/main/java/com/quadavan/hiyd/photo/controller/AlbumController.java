/*
 * Reads image rows from the external MediaStore through one ContentResolver and turns them into
 * PhotoModel lists or AlbumModel groups. The photo queries (getCurrentAll, getCurrent, getAlbum)
 * each run a query, hand the cursor to getPhotos, then close the cursor themselves. getPhotos
 * drops small files and paths without a known image or video suffix. getAlbums walks all rows
 * backwards to build a leading recent-photos album plus one album per bucket display name.
 * getMediaUriFromPath is static and needs only a Context.
 */
package com.quadavan.hiyd.photo.controller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quadavan.hiyd.photo.model.AlbumModel;
import com.quadavan.hiyd.photo.model.PhotoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部相册管理
 */
public class AlbumController {
    /**
     * Taken from the Context once in the constructor and shared by every query method, so the
     * instance methods need no other setup.
     */
    private ContentResolver resolver;

    public AlbumController(Context context) {
        resolver = context.getContentResolver();
    }

    public List<PhotoModel> getCurrentAll() {
        List<PhotoModel> result = new ArrayList<PhotoModel>();
        String[] arg = new String[] { MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.SIZE };
        // The LIMIT clause rides inside the sort-order string, so the provider returns at most the
        // 500 most recently added rows, newest first, before getPhotos filters them; fewer than
        // 500 photos may come back.
        Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arg, null, null,
                MediaStore.Images.Media.DATE_ADDED + " desc LIMIT 500");
        List<PhotoModel> photos = getPhotos(cur);
        result.addAll(photos);
        cur.close();

        return result;
    }

    /**
     * 获取最近的照片
     */
    public List<PhotoModel> getCurrent() {
        String[] newarg = new String[] { MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.SIZE };
        // Same query as getCurrentAll but capped at 1000 rows, and the filtered list is returned
        // directly instead of being copied into a new list.
        Cursor newcur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newarg, null,
                null, MediaStore.Images.Media.DATE_ADDED + " desc LIMIT 1000");
        List<PhotoModel> result = getPhotos(newcur);
        newcur.close();

        return result;
    }

    /**
     * Finds an image's content Uri by matching only the file name part of path against
     * DISPLAY_NAME, so images with the same name in different folders cannot be told apart and the
     * first row returned wins; returns null when nothing matches or no cursor comes back.
     */
    public static Uri getMediaUriFromPath(Context context, String path) {
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // For "/sdcard/DCIM/a.jpg" the argument is "a.jpg"; with no slash lastIndexOf gives -1, so
        // the whole string is used.
        Cursor cursor = context.getContentResolver().query(mediaUri, null,
        MediaStore.Images.Media.DISPLAY_NAME + "= ?", new String[] {path.substring(path.lastIndexOf("/") + 1)}, null);

        Uri uri = null;
        // Both branches close the cursor; only a row found by moveToFirst produces a Uri.
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            uri = ContentUris.withAppendedId(mediaUri, id);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return uri;
    }
    
    /**
     * Lower-casing first lets "IMG.JPG" pass; the video suffixes .mp4 and .3gp are accepted
     * alongside the image ones.
     */
    private boolean checkSuffix(String filename) {
        filename = filename.toLowerCase();
        return filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png") ||
                filename.endsWith(".gif") || filename.endsWith(".bmp") || filename.endsWith(".mp4") ||
                filename.endsWith(".3gp");
    }

    private List<PhotoModel> getPhotos(Cursor cursor) {
        // Returns an empty list, never null, for a null or empty cursor; the cursor is left open
        // for the caller to close.
        if (cursor != null && cursor.moveToFirst()) {
            List<PhotoModel> result = new ArrayList<PhotoModel>();
            cursor.moveToFirst();
            do {
                long size = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
                // 10 << 10 is 10240, so only files strictly larger than 10 KB are kept; a file of
                // exactly 10240 bytes is dropped here although getAlbums counts it.
                if (size > 10 << 10) {
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    if (TextUtils.isEmpty(path) || !checkSuffix(path)) {
                        // Inside a do-while, continue jumps to the moveToNext test, so only this
                        // row is skipped and the loop goes on.
                        continue;
                    }
                    PhotoModel temp = new PhotoModel();
                    temp.id = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    temp.originalPath = path;
                    // DATE_ADDED holds seconds since the epoch, so time is in seconds, not
                    // milliseconds.
                    temp.time = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));

                    result.add(temp);
                }
            } while (cursor.moveToNext());

            return result;
        } else {
            return new ArrayList<PhotoModel>();
        }
    }

    /**
     * 获取 所有的相册数据，包括最近的照片
     */
    public List<AlbumModel> getAlbums() {
        List<AlbumModel> result = new ArrayList<AlbumModel>();
        Map<String, AlbumModel> albumdatas = new HashMap<String, AlbumModel>();
        String[] arg = new String[] { MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.SIZE };

        // No sort order is given, so the walk below starts from whatever row the provider puts
        // last.
        Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arg, null, null,
                null);
        // Rows are visited from last to first with moveToPrevious; the recent album's cover comes
        // from the last row even if that row fails the size check.
        if (cur != null && cur.moveToLast()) {
            cur.moveToLast();
            // The recent album starts at count 0 and gains one per qualifying row, so it ends with
            // the total across all buckets.
            final AlbumModel recent = new AlbumModel("最近照片", 0, cur.getString(cur
                    .getColumnIndex(MediaStore.Images.ImageColumns.DATA)), true);
            result.add(recent);

            do {
                int size = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
                // Only size is checked here: 10240 bytes or more qualifies, and path and suffix
                // are not tested as they are in getPhotos.
                if (size >= 10 << 10) {
                    recent.increaseCount();

                    String bucketKey = cur.getString(cur
                            .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));

                    // Buckets are keyed by display name, so folders sharing a name in different
                    // locations merge into one album; a null name becomes its own HashMap key.
                    if (albumdatas.keySet().contains(bucketKey)) {
                        albumdatas.get(bucketKey).increaseCount();
                    } else {
                        AlbumModel temp = new AlbumModel(bucketKey, 1, cur.getString(cur
                                .getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                        temp.id = cur.getLong(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        albumdatas.put(bucketKey, temp);
                        // Albums are appended in the order their first qualifying row is met,
                        // after the recent album at index 0.
                        result.add(temp);

                        // recent.count is 1 only while handling the first qualifying row, which
                        // always opens a new bucket because the map is still empty; the recent
                        // album then takes that row's id and recent value.
                        if (recent.count == 1) {
                            recent.id = temp.id;
                            recent.recent = temp.recent;
                        }
                    }
                }
            } while (cur.moveToPrevious());

            cur.close();
            return result;
        }

        if (cur != null) {
            cur.close();
        }
        // Reached when the query returned null or no rows; the result is then empty rather than
        // holding only a recent album.
        return new ArrayList<AlbumModel>();
    }

    /**
     * 获取 指定相册名称中的图片数据
     */
    public List<PhotoModel> getAlbum(String bucket) {
        String[] arg = new String[] { MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.SIZE };

        // Selection matches the bucket display name exactly, and the default ascending DATE_ADDED
        // order gives oldest photos first, the reverse of getCurrent.
        Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arg,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[] { bucket },
                MediaStore.Images.Media.DATE_ADDED);

        // getPhotos applies its size and suffix filter here, so an album counted in getAlbums may
        // list fewer photos.
        List<PhotoModel> result = getPhotos(cur);
        if (cur != null) {
            cur.close();
        }

        return result;
    }
}
