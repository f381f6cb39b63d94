/*
 * Shows the picture left in CropBitmap.bitmap with a filter tab and a sticker tab; each tab is a
 * fragment that calls back here. A chosen filter is rendered off-screen over the untouched source
 * into filtered, and stickers are kept by EffectUtil over the image view. next() flattens the
 * shown picture and its stickers into a temp JPEG and hands the path on. onDestroy frees the
 * filter state, the stickers and the filtered bitmap.
 */
package com.quadavan.hiyd.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.photo.filter.FilterHelper;
import com.quadavan.hiyd.photo.filter.InstaFilter;
import com.quadavan.hiyd.photo.fragment.FilterFragment;
import com.quadavan.hiyd.photo.fragment.FilterFragment_;
import com.quadavan.hiyd.photo.fragment.MarkFragment;
import com.quadavan.hiyd.photo.fragment.MarkFragment_;
import com.quadavan.hiyd.photo.model.Addon;
import com.quadavan.hiyd.photo.utils.EffectUtil;
import com.quadavan.hiyd.photo.view.ViewDrawableOverlay;
import com.quadavan.hiyd.social.PostActivity_;
import com.quadavan.hiyd.social.PostCreateActivity_;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

/**
 * Puts a filter (tab 0) and stickers (tab 1) on the picture left in CropBitmap. "Next" writes
 * the result to a file: with social set it goes back to the post being written; with shareTo it
 * is shared with the text in HiApplication.TEMP_SHARE; otherwise it starts a new post.
 */
public class EditActivity extends ToolbarBaseActivity implements FilterFragment.OnItemSelected, MarkFragment.OnItemSelected {

    /**
     * Both are set from extras. social is checked before shareTo, so social wins when both are
     * true.
     */
    boolean social;
    boolean shareTo;

    ViewDrawableOverlay image;
    View tabFilter;
    View tabMark;

    /** The picture as handed over, and as shown with the chosen filter. */
    private Bitmap source;
    private Bitmap filtered;
    /**
     * Index 0 is the filter fragment and 1 the sticker fragment; switchTag relies on this order.
     */
    private final Fragment[] fragments = new Fragment[2];

    void onAfterViews() {
        setTitleName("编辑");
        // Without a usable handed-over picture there is nothing to edit, so the screen closes at
        // once.
        if (CropBitmap.bitmap == null || CropBitmap.bitmap.isRecycled()) {
            finish();
            return;
        }
        // source is kept unchanged so that every filter starts from the original, not from an
        // earlier filter's output.
        source = CropBitmap.bitmap;
        image.setImageBitmap(source);
        EffectUtil.clear();

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager still holds the tagged fragments, so they are
        // reused rather than added twice.
        fragments[0] = fm.findFragmentByTag("filter");
        fragments[1] = fm.findFragmentByTag("mark");
        if (fragments[0] == null || fragments[1] == null) {
            fragments[0] = FilterFragment_.builder().build();
            fragments[1] = MarkFragment_.builder().build();
            fm.beginTransaction()
                    .add(R.id.fragment_container, fragments[0], "filter")
                    .add(R.id.fragment_container, fragments[1], "mark")
                    .hide(fragments[1])
                    .commitNow();
        }
        // Runs switchTag(0) on a later pass of the main thread, once setup has returned.
        tabFilter.post(new Runnable() {
            @Override
            public void run() {
                switchTag(0);
            }
        });
    }

    void tabFilter() {
        switchTag(0);
    }

    void tabMark() {
        switchTag(1);
    }

    private void switchTag(int index) {
        // The posted call can arrive after the screen has started finishing; no transaction is
        // made in that case.
        if (isFinishing()) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        // AllowingStateLoss lets a tab switch go through even after state has been saved.
        transaction.commitNowAllowingStateLoss();
        for (int i = 0; i < fragments.length; i++) {
            fragments[i].setUserVisibleHint(i == index);
        }
        tabFilter.setSelected(index == 0);
        tabMark.setSelected(index == 1);
    }

    /**
     * Renders the whole picture through the chosen filter and shows it; the stickers stay where
     * they are.
     */
    @Override
    public void onFilterSelected(int position) {
        InstaFilter filter = FilterHelper.getFilter(this, position);
        if (filter == null) return;
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        renderer.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        // The buffer takes the source's size, so a 1080×1080 picture renders to a 1080×1080
        // bitmap.
        PixelBuffer buffer = new PixelBuffer(source.getWidth(), source.getHeight());
        buffer.setRenderer(renderer);
        renderer.setImageBitmap(source, false);
        Bitmap bitmap = buffer.getBitmap();
        // The GL objects are released whether or not a bitmap came back.
        renderer.deleteImage();
        buffer.destroy();
        filter.onDestroy();
        // A failed render leaves the previous picture on screen.
        if (bitmap == null) return;

        // The new bitmap is shown before the old one is recycled, so the view never draws a
        // recycled bitmap.
        image.setImageBitmap(bitmap);
        if (filtered != null && !filtered.isRecycled()) {
            filtered.recycle();
        }
        filtered = bitmap;
    }

    @Override
    public void onSelected(int res) {
        EffectUtil.addStickerImage(this, image, new Addon(res));
    }

    /**
     * The stickers are drawn at the picture's own size, scaled from the size the picture is
     * shown at.
     */
    void next() {
        Bitmap shown = filtered != null ? filtered : source;
        // Draws onto a fresh ARGB_8888 copy, so the shown bitmap is left as it is.
        Bitmap result = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(shown, 0, 0, null);
        Drawable drawable = image.getDrawable();
        // The scale factors map drawable units to pixels. The 1f forces float division: a result
        // 1080 wide over an intrinsic width of 720 gives 1.5, where int division would give 1.
        EffectUtil.applyOnSave(canvas, image, 1f * result.getWidth() / drawable.getIntrinsicWidth(), 1f * result.getHeight() / drawable.getIntrinsicHeight());

        File file = new File(FileUtils.getFileDir(this, "temp", true), System.currentTimeMillis() + ".jpg");
        // Writes a JPEG at quality 90 into the temp folder, named by the current time.
        try (FileOutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast("图片保存失败");
            // On failure nothing is passed on, and finally still recycles result.
            return;
        } finally {
            result.recycle();
        }
        String path = file.getAbsolutePath();

        if (social) {
            // CLEAR_TOP with SINGLE_TOP returns to a PostActivity already in the task, if there is
            // one, and hands it the file path.
            PostActivity_.intent(this).extra("file", path).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
        } else if (shareTo) {
            Utils.share(this, HiApplication.TEMP_SHARE, null, null, path);
        } else {
            PostCreateActivity_.intent(this).uploadFile(path).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also passed to Utils, after the base class has seen them.
        Utils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the state held by EffectUtil and FilterHelper for this screen.
        EffectUtil.clear();
        FilterHelper.destroyFilters();
        if (filtered != null && !filtered.isRecycled()) {
            filtered.recycle();
        }
    }
}
