/*
 * Acts as a ContentProvider over a static in-memory table of pictures that addPicture fills. Each
 * row holds an id, file path, bucket, size and date, in the order of COLUMNS. query answers either
 * the whole image collection or one id, can filter by bucket, and copies only the requested
 * columns. openFile returns the picture's file read-only. The table is static, so every provider
 * instance sees the same rows.
 */
package com.quadavan.hiyd.photo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The device's media store for the tests: the pictures in it are real JPEG files, listed with the
 * columns the album screen reads and opened through the provider as on a device.
 */
public class FakeMediaStore extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.DATE_ADDED};

    /**
     * Rows in COLUMNS order. Ids are the list position plus one, so ids, lookups and file names
     * line up.
     */
    static final List<Object[]> rows = new ArrayList<>();

    /** Writes a noisy JPEG of the given size into dir and lists it in album bucket. */
    static Uri addPicture(File dir, String bucket, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Seeded from the size, so the same size always gives the same pixels. For example, 4x3
        // seeds 127. The noise gives the JPEG a realistic file size.
        Random random = new Random(width * 31L + height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt(0xffffff));
            }
        }
        // The next id follows the row count. With two rows, the picture gets id 3 and the file
        // IMG_3.jpg.
        long id = rows.size() + 1;
        File file = new File(dir, "IMG_" + id + ".jpg");
        ImageIO.write(image, "jpg", file);
        // The size is the file's length after writing. The date is a fixed base plus id, so later
        // pictures sort later.
        rows.add(new Object[]{id, file.getAbsolutePath(), bucket, file.length(), 1_700_000_000L + id});
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    private static Object[] row(Uri uri) {
        // Linear search on the uri's trailing id. Returns null when no row matches.
        long id = ContentUris.parseId(uri);
        for (Object[] row : rows) {
            if ((long) row[0] == id) return row;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        // Any uri other than the collection itself is treated as a single picture, matched by its
        // id.
        boolean one = !uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        for (Object[] row : rows) {
            // Compares by identity against the row found for that uri, so at most one row passes.
            if (one && row != row(uri)) continue;
            // A single selection argument is taken as the bucket name, whatever the selection text
            // says.
            if (selectionArgs != null && selectionArgs.length == 1 && !selectionArgs[0].equals(row[2])) continue;
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Maps each requested column to its place in COLUMNS. Unknown columns stay null in
                // the row.
                for (int j = 0; j < COLUMNS.length; j++) {
                    if (COLUMNS[j].equals(columns[i])) values[i] = row[j];
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Object[] row = row(uri);
        // A uri whose id is not in the table fails as a missing file.
        if (row == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
