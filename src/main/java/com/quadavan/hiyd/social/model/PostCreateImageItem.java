/*
 * Turns a local image path into a create-post item that knows the picture's upright size, and
 * later into an upload record. The constructor reads only the image bounds, then swaps width and
 * height when EXIF says the picture turns a quarter. Once uploadPath is set, toUploadBean copies
 * size and path into a PostCreateUpload with media type 1.
 */
package com.quadavan.hiyd.social.model;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class PostCreateImageItem extends PostCreateItem {
    public String imagePath;
    public String uploadPath;
    public int width;
    public int height;
    public int progress;


    public PostCreateImageItem(String imagePath) {
        super("");
        this.imagePath = imagePath;
        this.value = imagePath;
        this.type = TYPE_IMAGE;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        float orientation = getOrientation(new File(imagePath));
        // A 4000x3000 file tagged 90 degrees gets width 3000 and height 4000.
        if (orientation == 90 || orientation == 270) {
            width = options.outHeight;
            height = options.outWidth;
        } else {
            width = options.outWidth;
            height = options.outHeight;
        }
    }

    public PostCreateUpload toUploadBean() {
        PostCreateUpload uploadBean = new PostCreateUpload();
        uploadBean.mediaType = 1;
        uploadBean.width = width;
        uploadBean.height = height;
        uploadBean.url = uploadPath;
        return uploadBean;
    }

    public static float getOrientation(File imageFile) {
        float degree = 0;
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // A missing tag reads as -1; that, an unmatched value or a failed read all leave
            // degree at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
