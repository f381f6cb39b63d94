/*
 * Builds a multipart form with the image file under the field "img" and wraps it in
 * ProgressRequestBody so the listener hears upload progress. It posts the form synchronously
 * through OKHttp and parses the reply into UploadImg. Every request carries the shared TAG, so
 * destory cancels all of them at once.
 */
package com.quadavan.hiyd.common;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.social.model.UploadImg;
import com.quadavan.library.net.OKHttp;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Uploads one image to /file/uploadImage.do on the calling (background) thread and returns its
 * URL.
 */
public class Upload {

    /**
     * One tag shared by every upload; OKHttp.cancelTag finds the requests by it.
     */
    private static final Object TAG = new Object();

    /**
     * Returns the uploaded image's URL, or null when the upload failed.
     */
    public static String upload(String path, ProgressRequestBody.ProgressRequestListener listener) {
        File file = new File(path);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("img", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        Request request = new Request.Builder()
                .url(HiApplication.DOMAIN + "/file/uploadImage.do")
                .post(new ProgressRequestBody(body, listener))
                .build();
        // Blocks until the reply is parsed. A null result and a result without data both lead to
        // the null return below.
        UploadImg uploadImg = new OKHttp.Builder(TAG).cacheType(0).build().execute(request, UploadImg.class);
        if (uploadImg != null && uploadImg.data != null) {
            return uploadImg.data.url;
        }
        return null;
    }

    /**
     * Cancels the uploads still running, so none reports to a finished screen.
     */
    public static void destory() {
        OKHttp.cancelTag(TAG);
    }
}
