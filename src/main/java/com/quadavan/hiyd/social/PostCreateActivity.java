/*
 * Declares the post-creation screen for the social module. It opens fullscreen, and once its views
 * are bound it shows a toast saying the community feature is closed and finishes at once. Its
 * handlers start picker screens for mentions, topics and a location for a result. onActivityResult
 * merges the picked values into the text or the location row. post stores the draft in
 * PostTempPref_ and passes it to PostCreateService_. The hasPost flag, which is cleared on each
 * resume, stops a draft from being sent twice.
 */
package com.quadavan.hiyd.social;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.social.model.PostTempPref_;
import com.quadavan.hiyd.social.service.PostCreateService_;
import com.quadavan.library.util.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The window starts fullscreen; clearFlag removes that flag later.
 */
@Fullscreen
@EActivity(R.layout.social_activity_post_create)
public class PostCreateActivity extends ToolbarBaseActivity {
    @ViewById
    EditText content;

    @ViewById
    TextView location;

    @ViewById
    TextView locationValue;

    @ViewById
    ViewGroup locationLayout;

    @ViewById
    ImageView preview;

    @Extra
    String uploadFile;

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_send;
    }

    @AfterViews
    void onAfterViews() {
        // The screen closes right after showing the toast, so none of the editing paths below are
        // reached while this method stays as it is.
        ToastUtils.showToast("社区功能已关闭");
        finish();
    }

    @Click
    void at() {
        // Each picker uses a different request code, but onActivityResult tells the results apart
        // by the "type" extra only.
        PostCreateAtActivity_.intent(this).startForResult(2);
    }

    @Click
    void topic() {
        PostCreateTopicActivity_.intent(this).startForResult(3);
    }

    @Click
    void location() {
        LocationActivity_.intent(this).startForResult(1);
    }

    /**
     * Removes the fullscreen flag on the main thread 500 ms after the call.
     */
    @UiThread(delay = 500)
    void clearFlag() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The send menu item triggers post; any other item falls through to the base class.
        if (item.getItemId() == R.id.action_send) {
            post();
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the guard on resume lets the user post again after returning from another
        // screen.
        hasPost = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && data != null){
            // A missing "type" extra reads as 0 and is handled as a location result.
            int type = data.getIntExtra("type", 0);
            if(type == 0){
                poiItem = data.getParcelableExtra("item");
                // A location result without an item clears the text and hides the location row
                // with INVISIBLE, so the row keeps its space.
                if(poiItem != null){
                    locationValue.setText(poiItem.getTitle());
                    locationLayout.setVisibility(View.VISIBLE);
                } else {
                    locationValue.setText("");
                    locationLayout.setVisibility(View.INVISIBLE);
                }
            }else if(type == 1){
                String value = data.getStringExtra("value");
                if(TextUtils.isEmpty(value))
                    return;
                Editable text = content.getText();
                // A trailing "@" typed by the user is replaced. For example, "hi @" with value
                // "ann" becomes "hi @ann ", and "hi" becomes "hi@ann ".
                if(text.toString().endsWith("@")){
                    int length = text.length();
                    text.delete(length - 1, length);
                }
                text.append(String.format("@%s ", value));
            }else if(type == 2){
                String value = data.getStringExtra("value");
                if(TextUtils.isEmpty(value))
                    return;
                // A trailing "#" typed by the user is reused. For example, "go #" with value "run"
                // becomes "go #run# ", and "go" becomes "go#run# ".
                String s = "#" + value;
                if(content.getText().toString().endsWith("#")){
                    s = value;
                }
                content.getText().append(s).append("# ");
            }
        }
    }

    void post() {
        // Returns early when a post was already sent since the last resume.
        if(hasPost)
            return;
        hasPost = true;
        String content = this.content.getText().toString();
        PostTempPref_ pref = new PostTempPref_(getActivity());
        // Every field is written to the preferences through its own apply call. Location and
        // coordinates are written only when a POI was picked, so older values for those keys are
        // not cleared here.
        pref.edit().content().put(content).photoLocalPath().put(uploadFile).apply();
        if (poiItem != null) {
            pref.edit().provinceName().put(poiItem.getProvinceName()).cityName()
                    .put(poiItem.getCityName()).address().put(poiItem.getTitle()).apply();
            if (poiItem.getLatLonPoint() != null) {
                // Coordinates are stored as strings, and only when the POI has a point.
                pref.edit().longitude().put(String.valueOf(poiItem.getLatLonPoint().getLongitude()))
                        .latitude().put(String.valueOf(poiItem.getLatLonPoint().getLatitude())).apply();
            }
        }


        String postId = "";
        // A nonzero shared TEMP_POST_ID is used once as the post id and reset to 0; otherwise the
        // service gets an empty id.
        if (HiApplication.TEMP_POST_ID != 0) {
            postId = String.valueOf(HiApplication.TEMP_POST_ID);
            HiApplication.TEMP_POST_ID = 0;
        }
        PostCreateService_.intent(PostCreateActivity.this).post(content, uploadFile, poiItem, postId).start();
    }

    /**
     * Both fields are saved with the instance state, so the send guard and the picked location
     * survive recreation.
     */
    @InstanceState
    boolean hasPost;
    @InstanceState
    PoiItem poiItem;
}
