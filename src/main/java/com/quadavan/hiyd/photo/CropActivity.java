/*
 * Shows the picture at uri in a crop view, writes the framed square to a temp JPEG when the done
 * button is pressed, and returns that file's uri as RESULT_OK data. The views and uri are filled
 * in before onAfterViews runs, and onDestroy releases the crop view.
 */
package com.quadavan.hiyd.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.photo.view.CropImageViewLayout;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.ToastUtils;

import java.io.File;

/**
 * Crops the picture at uri to the square the user frames. The square is written to a JPEG file
 * whose uri goes back to the caller as the result's data.
 */
public class CropActivity extends ToolbarBaseActivity {

    Uri uri;

    CropImageViewLayout cropLayout;

    void onAfterViews() {
        setTitleName("裁剪");
        // uri comes from the intent extra, which is read before the views are bound.
        cropLayout.setImage(uri);
    }

    /**
     * The view tag works as a busy flag so repeated taps can't start a second crop.
     */
    void nextBtn(View view) {
        if (view.getTag() != null) return;
        view.setTag("build");

        File outputFile = new File(FileUtils.getFileDir(this, "temp", true), System.currentTimeMillis() + ".jpg");
        // A null path means no file came back, so the tag is cleared to let the user tap again. On
        // success the tag stays set because the activity finishes.
        String path = cropLayout.cropImage(outputFile, 1080, Bitmap.CompressFormat.JPEG);
        if (path == null) {
            view.setTag(null);
            ToastUtils.showToast("图片裁剪失败");
            return;
        }
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(new File(path)));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cropLayout != null) {
            cropLayout.destory();
        }
    }
}
