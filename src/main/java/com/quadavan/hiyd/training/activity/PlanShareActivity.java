/*
 * Lets the user edit share text, optionally attach a photo, and send the share to each selected
 * social target in turn. A tap on start_layout collects the visible, tagged target icons into
 * prepareTypes. prepareShare then uploads the photo, asks the server for a share link and calls
 * share, which sends one target per call. Each ShareController callback calls share again until
 * prepareTypes is empty. Icon selection lives in the view tags ("4", "5", "3") and is mirrored to
 * SharedPrefUtils so onResume can restore it. The photo's tag holds the picked file path, which
 * prepareShare reads as the upload source.
 */
package com.quadavan.hiyd.training.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.social.ShareController;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.message.PhotoActivity_;
import com.quadavan.hiyd.photo.CreateActivity_;
import com.quadavan.hiyd.social.model.UploadImg;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

@EActivity(R.layout.training_activity_plan_share)
public class PlanShareActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.title)
    TextView title;
    @ViewById(R.id.subtitle)
    TextView subtitle;
    @ViewById(R.id.content)
    EditText content;
    @Extra("planId")
    long planId;
    @Extra("type")
    int type;
    @Extra
    String planName;

    @Extra
    String titleVal;
    @Extra
    String subtitleVal;
    @Extra
    String contentVal;
    @ViewById(R.id.start_layout)
    View start_layout;
    @ViewById(R.id.photo)
    ImageView photo;
    @ViewById(R.id.weixin_circle)
    ImageView weixin_circle;
    @ViewById(R.id.qzone)
    ImageView qzone;
    @ViewById(R.id.weibo)
    ImageView weibo;
    @ViewById(R.id.nop)
    TextView nop;

    private ShareController shareController;
    private ShareController.SocialShareListener shareListener;
    /**
     * Queue of targets still to send, keyed by target id with the same id as value; SparseIntArray
     * keeps keys sorted, so share always takes the lowest id first. It stays null until the first
     * accepted tap on start_layout.
     */
    private SparseIntArray prepareTypes;

    /**
     * These three fields are kept across recreation of the activity; share reads all of them, so
     * they must be set before its first call.
     */
    @InstanceState
    String uploadFile;
    @InstanceState
    String shareUrl;
    @InstanceState
    String shareTitle;

    @AfterViews
    void onAfterViews() {
        title.setText(titleVal);
        subtitle.setText(subtitleVal);
        content.setText(contentVal);
        content.setSelection(content.length());
        weixin_circle.setOnClickListener(this);
        qzone.setOnClickListener(this);
        weibo.setOnClickListener(this);
        // Only types 1 and 2 set a title (type 1 embeds planName); for any other type shareTitle
        // keeps its restored value or stays null.
        if (type == 1) {
            shareTitle = String.format("我已加入%s", planName);
        } else if (type == 2) {
            shareTitle = "好身材Hi出来";
        }
        // All three callbacks advance the same queue. Error and cancel move on to the next target
        // if one is left and re-enable the start button. Completion moves on, or once the queue is
        // empty shows the success toast and closes the screen.
        shareListener = new ShareController.SocialShareListener() {
            @Override
            public void onError(Exception error) {
                if (prepareTypes != null && prepareTypes.size() > 0)
                    share();
                if (start_layout != null)
                    start_layout.setEnabled(true);
            }

            @Override
            public void onComplete(Bundle bundle) {
                if (prepareTypes != null && prepareTypes.size() != 0) share();
                else {
                    ToastUtils.showToast("分享成功");
                    finish();
                }
            }

            @Override
            public void onCancel() {
                if (prepareTypes != null && prepareTypes.size() > 0)
                    share();
                if (start_layout != null)
                    start_layout.setEnabled(true);
            }
        };
        // The controller reports each result to shareListener, so the listener has to exist before
        // this line.
        shareController = new ShareController(PlanShareActivity.this, shareListener, true, false);
    }

    @Click(R.id.start_layout)
    void start_layout(View view) {
        // Empty text stops the share before any target or network work is touched.
        if (TextUtils.isEmpty(content.getText().toString())) {
            ToastUtils.showToast("分享内容不能为空");
            return;
        }

        // A new queue on every tap drops any targets left from an earlier run. An icon counts only
        // if it is on screen and tagged; onResume hides unsupported targets, so a remembered but
        // unsupported target is skipped here.
        prepareTypes = new SparseIntArray();
        if (weixin_circle.isShown() && weixin_circle.getTag() != null) {
            prepareTypes.put(4, 4);
        }

        if (qzone.isShown() && qzone.getTag() != null) {
            prepareTypes.put(5, 5);
        }

        if (weibo.isShown() && weibo.getTag() != null) {
            prepareTypes.put(3, 3);
        }

        // With no icon both shown and tagged, nothing is sent and the button stays enabled.
        if (prepareTypes.size() == 0) {
            ToastUtils.showToast("请选择分享方式");
            return;
        }
        view.setEnabled(false);

        showProgressDialog("分享中...");
        prepareShare();
        view.setEnabled(true);
    }

    @Click(R.id.photo)
    void photo(View view) {
        // A null tag means no photo is chosen yet, so the picker opens with request 0x01.
        // Otherwise the chosen path opens in the photo viewer with a shared-element transition
        // named "photo" and clearing enabled, using request 0x02.
        if (view.getTag() == null) {
            CreateActivity_.intent(this).extra("select", true).startForResult(0x01);
        } else {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "photo");
            ActivityCompat.startActivityForResult(this,
                    PhotoActivity_.intent(getActivity()).extra("url", (String) view.getTag()).clearEnable(true).get(),
                    0x02, options.toBundle());

        }
    }

    /**
     * Runs off the UI thread because of the blocking network calls. Any exception, including a
     * null response body field, closes the progress dialog and tells the user the share failed.
     */
    @Background
    void prepareShare() {
        try {
            // The tag is the file path set in onActivityResult; a null or empty tag skips the
            // upload and leaves coverUrl null.
            uploadFile = (String) photo.getTag();
            String coverUrl = null;
            if (!TextUtils.isEmpty(uploadFile)) {
                File file = new File(uploadFile);
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("img", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                        .build();
                Request request = new Request.Builder()
                        .url(HiApplication.DOMAIN + "/file/uploadImage.do")
                        .post(requestBody)
                        .build();
                // The upload response's data.url is the stored image address, which is sent as the
                // cover parameter below.
                UploadImg uploadImg = new OKHttp.Builder(this).cacheType(0).build().execute(request, UploadImg.class);
                coverUrl = uploadImg.data.url;
                Logger.d("uploadUrl: %s", coverUrl);
            }

            // The share request carries the cover, text, plan id, type and the current uid and
            // token; the response's data.url becomes the link passed to every target.
            HttpUrl httpUrl = HttpUrl.parse(HiApplication.DOMAIN_M + "/app/share")
                    .newBuilder()
                    .addQueryParameter("cover", coverUrl)
                    .addQueryParameter("content", content.getText().toString())
                    .addQueryParameter("plan_id", String.valueOf(planId))//计划id
                    .addQueryParameter("type", String.valueOf(type))
                    .addQueryParameter("uid", String.valueOf(HiApplication.APP_UID))
                    .addQueryParameter("token", String.valueOf(HiApplication.APP_TOKEN))
                    .build();
            Request request = new Request.Builder().url(httpUrl).build();
            UploadImg uploadImg = new OKHttp.Builder(this).cacheType(0).build().execute(request, UploadImg.class);
            shareUrl = uploadImg.data.url;
            Logger.d("shareUrl: %s", shareUrl);
            // Called from the worker thread, but share is dispatched to the UI thread.
            share();
        } catch (Exception ex) {
            ex.printStackTrace();
            dismissProgressDialog();
            ToastUtils.showToast("分享失败");
        }
    }


    @UiThread
    void share() {
        // Returns quietly when no target is left, so a call after the queue has drained does
        // nothing.
        if (prepareTypes == null || prepareTypes.size() == 0) {
            return;
        }
        // The local type shadows the type field and holds a target id. With 3, 4 and 5 queued,
        // this call sends 3 and leaves 4 and 5. The next two callbacks send 4 and then 5, and the
        // callback after 5 finds the queue empty.
        int type = prepareTypes.keyAt(0);
        prepareTypes.removeAt(0);

        Utils.goShare(PlanShareActivity.this, type, "", shareTitle, content.getText().toString(), shareUrl, uploadFile, shareController);
    }

    @Override
    public void onClick(View v) {
        // Only the three target icons register this listener, so the cast holds.
        handleShareIcon((ImageView) v);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (start_layout != null) {
            start_layout.setEnabled(true);
        }

        // shareController is set in onAfterViews, so this block is skipped until views are bound.
        if (shareController != null) {
            // A target the controller does not support is hidden, which also excludes it from
            // start_layout's selection.
            weixin_circle.setVisibility(shareController.isSupport(this, 4) ? View.VISIBLE : View.GONE);
            qzone.setVisibility(shareController.isSupport(this, 5) ? View.VISIBLE : View.GONE);
            weibo.setVisibility(shareController.isSupport(this, 3) ? View.VISIBLE : View.GONE);

            // Tags are reloaded from preferences on every resume and replace the in-memory
            // selection; the default false leaves a target unselected on first use.
            weixin_circle.setTag(SharedPrefUtils.get("PLAN_SHARE_CIRCLE", false) ? "4" : null);
            qzone.setTag(SharedPrefUtils.get("PLAN_SHARE_QZONE", false) ? "5" : null);
            weibo.setTag(SharedPrefUtils.get("PLAN_SHARE_WEIBO", false) ? "3" : null);

            handleShareIconDefault(weixin_circle);
            handleShareIconDefault(qzone);
            handleShareIconDefault(weibo);

            // The nop text is shown only when all three targets are hidden.
            if (weixin_circle.getVisibility() == View.VISIBLE || qzone.getVisibility() == View.VISIBLE || weibo.getVisibility() == View.VISIBLE) {
                nop.setVisibility(View.GONE);
            } else {
                nop.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareController != null) {
            shareController.onDestory();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0x01 comes from the picker and sets the photo path as tag before loading it into
        // the view.
        if (requestCode == 0x01) {
            if (data != null) {
                String file = data.getStringExtra("file");
                if (!TextUtils.isEmpty(file)) {
                    photo.setTag(file);
                    Glide.with(this).load("file://" + file).into(photo);
                }
            }
        } else if (requestCode == 0x02) {
            // Returned data from the viewer clears the photo and restores the placeholder; a null
            // result keeps the current photo.
            if (data != null) {
                photo.setTag(null);
                photo.setImageResource(R.mipmap.training_plan_share_photo);
            }
        } else if (shareController != null) {
            shareController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Toggles one icon. A tagged icon loses its tag and is greyed with 0xffe0e0e0, and an untagged
     * one gets its target id as tag and full colour. The new state is then written to that icon's
     * preference key, which onResume reads back.
     */
    private void handleShareIcon(ImageView icon) {
        if (icon.getTag() != null) {
            icon.setTag(null);
            icon.setColorFilter(0xffe0e0e0, PorterDuff.Mode.SRC_IN);
        } else {
            switch (icon.getId()) {
                case R.id.weixin_circle:
                    icon.setTag("4");
                    break;
                case R.id.qzone:
                    icon.setTag("5");
                    break;
                case R.id.weibo:
                    icon.setTag("3");
                    break;
            }
            icon.clearColorFilter();
        }

        switch (icon.getId()) {
            case R.id.weixin_circle:
                SharedPrefUtils.put("PLAN_SHARE_CIRCLE", weixin_circle.getTag() != null);
                break;
            case R.id.qzone:
                SharedPrefUtils.put("PLAN_SHARE_QZONE", qzone.getTag() != null);
                break;
            case R.id.weibo:
                SharedPrefUtils.put("PLAN_SHARE_WEIBO", weibo.getTag() != null);
                break;
        }
    }

    /**
     * Sets the icon colour from its current tag without changing the tag; onResume uses it after
     * tags are restored.
     */
    private void handleShareIconDefault(ImageView icon) {
        if (icon.getTag() != null) {
            icon.clearColorFilter();
        } else {
            icon.setColorFilter(0xffe0e0e0, PorterDuff.Mode.SRC_IN);
        }
    }
}
