/*
 * Static helpers for getting a photo file. openAblum starts the album picker for a result, and
 * createImageFile makes an empty jpg for a capture. getPath turns the uri that comes back into a
 * file path: it tries the uri's own path, then the media store, then a copy of the content in the
 * cache folder.
 */
package com.quadavan.hiyd.personal.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picking and locating the profile photo: the album picker, the file the camera writes to, and the
 * file path behind a picked or cropped image.
 */
public class Utils {

    /**
     * Opens the system album for one image; the pick arrives in onActivityResult with requestCode.
     */
    public static void openAblum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A new empty jpg in the app's picture folder, named by the time, for the camera to write.
     */
    public static File createImageFile(Context context) throws IOException {
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
        // getExternalFilesDir returns null when shared storage is not available, so the app's
        // cache folder is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // createTempFile puts random digits between the time prefix and .jpg, so two files made in
        // the same second still get different names.
        return File.createTempFile(name, ".jpg", dir);
    }

    /**
     * The file path of an image uri: a file uri's own path, the media store's path of a content
     * uri, or else a copy of its content in the cache folder.
     */
    public static String getPath(Activity activity, Uri uri) {
        // A uri without a scheme is taken as a plain file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = index < 0 ? null : cursor.getString(index);
                // A stored path is used only if the file can be read; otherwise the content is
                // copied below.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // A failed query is only logged, so the copy below is still tried.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Each copy is named by the current millisecond.
        File copy = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            // The loop stops at the end of the stream, or at once if the resolver gave no stream.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
        return copy.getPath();
    }
}
