/*
 * Runs a post editor where the body is an ordered list of text and image items shown in a
 * RecyclerView, and sends the finished post to the server. Picked images arrive through
 * onActivityResult or onNewIntent and go to addImage, which may split the focused text item at the
 * cursor, inserts an image item, and then starts uploading it. Uploads chain one image at a time
 * through uploadFile and resetPostState until no image lacks an uploadPath or one fails. post
 * turns the items into content text with one placeholder per image plus a media list, and if any
 * image is still unuploaded it runs uploadAllFile, which calls post again. The items list is
 * shared by the adapter, the view holders' listeners and all of these methods.
 */
package com.quadavan.hiyd.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.ProgressRequestBody;
import com.quadavan.hiyd.common.Upload;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.photo.CreateActivity_;
import com.quadavan.hiyd.social.event.PostCreateEvent;
import com.quadavan.hiyd.social.model.PostCreate;
import com.quadavan.hiyd.social.model.PostCreateImageItem;
import com.quadavan.hiyd.social.model.PostCreateItem;
import com.quadavan.hiyd.social.model.PostCreateUpload;
import com.quadavan.hiyd.social.v2.model.Circle;
import com.quadavan.hiyd.social.v2.model.Tag;
import com.quadavan.hiyd.training.event.ReportFinishEvent;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class PostActivity extends ToolbarBaseActivity{
    /**
     * The Unicode object replacement character, written into the content once per image. post
     * pairs each one with a contentIndex that ignores earlier placeholders.
     */
    public static final String PLACEHOLDER = "\ufffc";
    /**
     * Model of the editor body; adapter positions equal indexes here, so each structural change
     * must be followed by an adapter notification.
     */
    private final ArrayList<PostCreateItem> items = new ArrayList<>();

    LinearLayout tagLayout;
    EditText title;
    RecyclerView recyclerView;
    TextView post;
    ProgressBar progressBar;

    /**
     * Filled from a matching ReportFinishEvent; when non-empty, post sends it as "postId".
     */
    String postId;
    /**
     * Overwritten by addTags with the id of the last tag added and sent as "circleId"; stays 0 if
     * no tag is ever chosen.
     */
    long circleId;
    /**
     * When set, it becomes the only tag in onAfterViews and tag() stops opening the picker.
     */
    Circle circle;
    String uuid;
    /**
     * Kept by the text holders' focus listener: the focused field and its adapter position, or
     * null and items.size() after focus is lost. addImage reads both to choose where an image
     * goes; focusIndex starts at 0 before any focus change.
     */
    private EditText focusEditText;
    int focusIndex;
    /**
     * Holds the path of a picked image only until addImage has consumed it.
     */
    String imagePath;
    InputMethodManager inputMethodManager;

    /**
     * Called on the main thread by EventBus; only an event whose uuid equals ours sets postId, so
     * a null or empty uuid ignores every event.
     */
    public void onEventMainThread(ReportFinishEvent event) {
        if (!TextUtils.isEmpty(uuid) && uuid.equals(event.uuid)) {
            postId = String.valueOf(event.postId);
        }
    }

    void onAfterViews() {
        // The editor starts with a single text item.
        items.add(new PostCreateItem("正文"));

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        Adapter adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Hides the keyboard as soon as the user starts dragging the list; any failure
                // from the input manager is ignored.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    try {
                        if (inputMethodManager != null && inputMethodManager.isActive()) {
                            inputMethodManager.hideSoftInputFromWindow(title.getWindowToken(), 0); //强制隐藏键盘
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        // A tap on the list focuses the last text field among the attached children and opens the
        // keyboard. Text item views are EditText themselves, so image item views are skipped by
        // the instanceof check.
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int childCount = recyclerView.getChildCount();
                EditText lastEditText = null;
                for (int i = 0; i < childCount; i++) {
                    View childView = recyclerView.getChildAt(i);
                    if (childView instanceof EditText) {
                        lastEditText = (EditText) childView;
                    }
                }
                if (lastEditText != null) {
                    lastEditText.requestFocus();
                    // 1 is InputMethodManager.SHOW_IMPLICIT.
                    inputMethodManager.showSoftInput(lastEditText, 1);
                }
                return true;
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });


        // Focuses the title and asks for the keyboard 300 ms after setup rather than right away.
        title.postDelayed(new Runnable() {
            @Override
            public void run() {
                title.requestFocus();
                inputMethodManager.showSoftInput(title, 1);
            }
        }, 300);

        // A preset circle is shown as one tag built from its id and name; addTags then copies that
        // id into circleId.
        if (circle != null) {
            ArrayList<Tag> list = new ArrayList<>();
            Tag tag = new Tag();
            tag.id = circle.id;
            tag.name = circle.name;
            list.add(tag);
            tagLayout.removeAllViews();
            addTags(list);
        }

    }

    void photo() {
        // photo and camera share one request code, so onActivityResult handles both results the
        // same way.
        CreateActivity_.intent(this).social(true).photo(true).startForResult(REQ_CODE_PHOTO);
    }

    void camera() {
        CreateActivity_.intent(this).social(true).startForResult(REQ_CODE_PHOTO);
    }

    void at() {
        PostCreateAtActivity_.intent(this).startForResult(REQ_CODE_AT);
    }

    void tag() {
        // With a preset circle the tag cannot be changed.
        if (circle != null) return;
        PostCreateCircleActivity_.intent(this).startForResult(REQ_CODE_TAG);
    }

    /**
     * Sends the post, or first finishes uploading images. The view passed in is disabled for the
     * duration and re-enabled only on a response error or a network failure; on success the screen
     * closes.
     */
    void post(final View view) {
        if (items == null || items.isEmpty()) {
            ToastUtils.showToast("内容为空不能发布");
            return;
        }
        boolean hasText = false;
        // Any item whose value is non-empty counts, whatever its type.
        for (PostCreateItem item : items) {
            if (!TextUtils.isEmpty(item.value)) {
                hasText = true;
                break;
            }
        }
        if (!hasText) {
            ToastUtils.showToast("内容为空不能发布");
            return;
        }

        view.setEnabled(false);

        try {

            StringBuilder contentBuilder = new StringBuilder();
            ArrayList<PostCreateUpload> medias = new ArrayList<>();

            int mediaIndex = 0;
            for (PostCreateItem item : items) {
                if (item instanceof PostCreateImageItem) {
                    PostCreateImageItem imageItem = (PostCreateImageItem) item;
                    // One pending image stops the build: uploads start for all pending images, and
                    // uploadAllFile calls post again with the post field once every upload has
                    // succeeded.
                    if (TextUtils.isEmpty(imageItem.uploadPath)) {
                        setUploadState();
                        ToastUtils.showToast("图片上传中，请稍候");
                        uploadAllFile();
                        return;
                    }
                    PostCreateUpload createUpload = imageItem.toUploadBean();
                    // offset in the content, not counting the placeholders written before
                    createUpload.contentIndex = contentBuilder.length() - mediaIndex;
                    medias.add(createUpload);
                    contentBuilder.append(PLACEHOLDER);
                    contentBuilder.append("\n");
                    mediaIndex++;
                } else if(!TextUtils.isEmpty(item.value)) {
                    contentBuilder.append(item.value);
                    contentBuilder.append("\n");
                }
            }

            // The whole post is serialized by fastjson into one form field, "postJson".
            Map<String, Object> bean = new HashMap<>();
            bean.put("circleId", String.valueOf(this.circleId));
            bean.put("title", title.getText().toString());
            bean.put("content", contentBuilder.toString());
            bean.put("medias", medias);
            UserPrefs_ prefs_ = new UserPrefs_(this);
            // Region and city come from stored user preferences and default to empty strings.
            bean.put("region", prefs_.province().getOr(""));
            bean.put("city", prefs_.city().getOr(""));
            if (!TextUtils.isEmpty(postId)) {
                bean.put("postId", postId);
            }
            String postJson = JSON.toJSONString(bean);
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("postJson", postJson);
            Request.Builder request = new Request.Builder();
            request.url(HiApplication.DOMAIN + "/postV2/add.do");
            request.post(builder.build());

            showProgressDialog("发布中...");

            OKHttp build = new OKHttp.Builder(this).cacheType(0).build();
            build.enqueue(request.build(), new ResponseCallback<PostCreate>() {
                @Override
                public void onResponse(int i, PostCreate postCreate) throws Exception {
                    // Success needs result code 0 and a positive postId; a PostCreateEvent then
                    // tells listeners about the new post before the screen finishes with
                    // RESULT_OK.
                    if (i == 0 && postCreate.postId > 0){
                        HiApplication.TEMP_POST_ID = 0L;
                        if (postCreate.postId > 0) {
                            EventBus.getDefault().post(new PostCreateEvent(postCreate.postId, circleId));
                            ToastUtils.showToast("发布成功");
                            setResult(Activity.RESULT_OK);
                        }
                        finish();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Dismisses the progress dialog and clears TEMP_POST_ID after the request,
                    // whatever the outcome of onResponse.
                    PostActivity.this.dismissProgressDialog();
                    HiApplication.TEMP_POST_ID = 0L;
                }

                @Override
                public void onResponseError(int i, String s) throws Exception {
                    super.onResponseError(i, s);
                    view.setEnabled(true);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    view.setEnabled(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads run one after another on the calling thread, then post is re-run on the UI thread.
     * If an upload fails, the post button is restored instead and post is not re-run.
     */
    void uploadAllFile() {
        // Every pending image is attempted even after one fails; a single failure is enough to
        // leave uploaded false.
        boolean uploaded = true;
        if (items != null && !items.isEmpty()){
            for (PostCreateItem item : items) {
                if (item instanceof PostCreateImageItem) {
                    PostCreateImageItem imageItem = (PostCreateImageItem) item;
                    if (TextUtils.isEmpty(imageItem.uploadPath)) {
                        if (TextUtils.isEmpty(upload(imageItem))) {
                            uploaded = false;
                        }
                    }
                }
            }
        }
        final boolean allUploaded = uploaded;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success re-runs post, which then finds every uploadPath filled. Failure only
                // restores the button, and nothing is retried.
                if (allUploaded) {
                    post(post);
                } else {
                    resetPostState(false);
                }
            }
        });
    }

    /**
     * Uploads one image and hands the result to resetPostState, which goes on to the next pending
     * image on success. Example: with three new images where the second fails, the first uploads,
     * the chain reaches the second, and the third is not tried until post runs uploadAllFile.
     */
    void uploadFile(PostCreateImageItem imageItem) {
        boolean uploadAllFile = !TextUtils.isEmpty(upload(imageItem));
        resetPostState(uploadAllFile);
    }

    /**
     * Always restores the post button and hides the spinner first; with a true argument it then
     * sets the upload state again and uploads the first image still lacking an uploadPath. This
     * recursion with uploadFile is what chains the uploads.
     */
    void resetPostState(boolean uploadAllFile) {
        progressBar.setVisibility(View.GONE);
        post.setText("发布");
        post.setEnabled(true);
        if (!uploadAllFile || items == null || items.isEmpty()){
            return;
        }
        //上传图片
        for (PostCreateItem item : items) {
            if (item instanceof PostCreateImageItem) {
                PostCreateImageItem imageItem = (PostCreateImageItem) item;
                if (TextUtils.isEmpty(imageItem.uploadPath)) {
                    setUploadState();
                    uploadFile(imageItem);
                    break;
                }
            }
        }
    }

    /**
     * Finds the bar through the tag that EditImageViewHolder.bind set to the item's value, so
     * nothing happens for an item whose view is not attached. The bar is shown below 100 and
     * hidden at 100 or above.
     */
    void updateProgress(String tag, int progress){
        if (recyclerView == null) return;
        ProgressBar progressBar = (ProgressBar) recyclerView.findViewWithTag(tag);
        if (progressBar != null){
            if (progress < 100){
                if (progressBar.getVisibility() != View.VISIBLE)
                    progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(progress);
        }
    }

    /**
     * Each tag gets its own inflated view, and circleId ends as the id of the last tag in the
     * list; an empty list adds no views and leaves circleId unchanged.
     */
    void addTags(ArrayList<Tag> tags) {
        if (tags == null) {
            return;
        }
        for (Tag tag : tags) {
            LayoutInflater from = LayoutInflater.from(tagLayout.getContext());
            TextView tagView = (TextView) from.inflate(R.layout.social_v2_layout_post_create_tag_btn_select, tagLayout, false);
            tagView.setText(tag.name);
            tagLayout.addView(tagView);
            circleId = tag.id;
        }
    }
    /**
     * Request codes that onActivityResult uses to tell the picker results apart.
     */
    private static final int REQ_CODE_PHOTO = 1;
    private static final int REQ_CODE_TAG = 4;
    private static final int REQ_CODE_AT = 5;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any picker are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQ_CODE_TAG: {
                if (data == null) return;
                // An absent or empty tag list puts back the default unselected tag button, but
                // circleId keeps its previous value.
                ArrayList<Tag> tags = (ArrayList<Tag>) data.getSerializableExtra("tags");
                tagLayout.removeAllViews();
                if (tags == null || tags.isEmpty()) {
                    LayoutInflater from = LayoutInflater.from(tagLayout.getContext());
                    View tagView = from.inflate(R.layout.social_v2_layout_post_create_tag_btn, tagLayout, false);
                    tagLayout.addView(tagView);
                } else {
                    addTags(tags);
                }
                break;
            }
            case REQ_CODE_AT:{
                if (data == null) return;
                // Looks for the focused text field among attached rows. If none is focused, the
                // loop ends with whatever the last row yields, which is null when that row has no
                // R.id.editText view, and then nothing is inserted.
                int childCount = recyclerView.getChildCount();
                EditText focusEditText = null;
                for (int i = 0; i < childCount; i++) {
                    View itemView = recyclerView.getChildAt(i);
                    EditText editText = itemView.findViewById(R.id.editText);
                    focusEditText = editText;
                    if (editText != null && editText.isFocused()) {
                        break;
                    }
                }
                if (focusEditText != null) {
                    String value = data.getStringExtra("value");
                    if(!TextUtils.isEmpty(value)) {
                        Editable text = focusEditText.getText();
                        // A trailing "@" typed before opening the picker is removed so the mention
                        // is not doubled; "hi @" with value "amy" becomes "hi @amy ".
                        if (text.toString().endsWith("@")) {
                            int length = text.length();
                            text = text.delete(length - 1, length);
                        }
                        text.append(String.format("@%s ", value));
                    }
                }
                break;
            }
            case REQ_CODE_PHOTO:
            default:
                // Any other request code with RESULT_OK also falls through here; it adds an image
                // only if imagePath is already set, and otherwise shows the failure toast.
                if (requestCode == REQ_CODE_PHOTO && data != null) {
                    imagePath = data.getStringExtra("file");
                }

                Logger.d("take photo: " + imagePath);
                if (imagePath != null) {
                    addImage(imagePath);
                    // Cleared after use so a later result cannot add the same image twice.
                    imagePath = null;
                } else {
                    Toast.makeText(this, "图片选择失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without extras are ignored; otherwise an image path in the "file" extra is added
        // just as a picker result would be.
        if (intent == null || intent.getExtras() == null)
            return;
        imagePath = intent.getStringExtra("file");

        if (imagePath != null) {
            addImage(imagePath);
            imagePath = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the static Upload.destory, then detaches the adapter from the list.
        Upload.destory();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onBackPressed() {
        // A confirmation dialog appears only when some item has a non-empty value; the title alone
        // does not trigger it. "Yes" finishes the screen and "No" only closes the dialog.
        if (items != null && !items.isEmpty()) {
            boolean hasText = false;
            for (PostCreateItem item : items) {
                if (!TextUtils.isEmpty(item.value)) {
                    hasText = true;
                    break;
                }
            }
            if (hasText) {
                new AlertDialog.Builder(this)
                        .setMessage("是否退出编辑")
                        .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton("不", null)
                        .show();
                return;
            }

        }
        try {
            // With nothing to confirm, the keyboard is hidden before the default back handling;
            // errors from the input manager are ignored.
            View view = getWindow().getCurrentFocus();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
            }
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    /**
     * Binds items by index; every view type other than TYPE_IMAGE gets the text holder.
     */
    class Adapter extends RecyclerView.Adapter<EditViewHolder> {

        @Override
        public EditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == PostCreateItem.TYPE_IMAGE) {
                LayoutInflater from = LayoutInflater.from(parent.getContext());
                return new EditImageViewHolder(from.inflate(R.layout.social_item_post_create_edit_image, parent, false));
            }
            LayoutInflater from = LayoutInflater.from(parent.getContext());
            return new EditTextViewHolder(from.inflate(R.layout.social_item_post_create_edit_text, parent, false));
        }

        @Override
        public void onBindViewHolder(EditViewHolder holder, int position) {
            PostCreateItem item = items.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    abstract class EditViewHolder extends RecyclerView.ViewHolder {
        public EditViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(PostCreateItem item);
    }

    /**
     * Shows an image item with its upload progress and a delete button.
     */
    class EditImageViewHolder extends EditViewHolder {

        View del;
        View container;
        ImageView imageView;
        ProgressBar progressBar;
        ViewGroup viewGroup;

        public EditImageViewHolder(View itemView) {
            super(itemView);
            viewGroup = (ViewGroup) itemView;
            container = itemView.findViewById(R.id.container);
            imageView = itemView.findViewById(R.id.imageView);
            progressBar = itemView.findViewById(R.id.progressBar);
            del = itemView.findViewById(R.id.del);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the item at the position current when the click happens; an invalid
                    // position (such as NO_POSITION during an animation) throws and is caught.
                    // Neighbouring text items are not merged after the removal.
                    int position = getAdapterPosition();
                    try {
                        items.remove(position);
                        recyclerView.getAdapter().notifyItemRemoved(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


        @Override
        public void bind(PostCreateItem _item) {
            final PostCreateImageItem item = (PostCreateImageItem) _item;
            // This tag lets updateProgress find the bar; the bar is visible only while progress is
            // strictly between 0 and 100.
            progressBar.setTag(item.value);
            progressBar.setVisibility(item.progress > 0 && item.progress < 100 ? View.VISIBLE : View.GONE);
            progressBar.setProgress(item.progress);

            // The image takes the screen width less 20 dp, and its height keeps the item's aspect
            // ratio. Example: 1020 px of width for a 2000 x 1500 image gives 1020 / 2000 * 1500 =
            // 765 px.
            int imgWidth = UIUtils.screenWidth - UIUtils.dip2px(20);
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgWidth, (int) (1.f * imgWidth / item.width * item.height));

            container.setLayoutParams(layoutParams);
            Glide.with(itemView)
                    .load("file://"+item.imagePath)
                    .into(imageView);
        }
    }

    /**
     * The row view is the EditText itself, which is why the tap handler in onAfterViews can
     * recognise text rows by type.
     */
    class EditTextViewHolder extends EditViewHolder {

        EditText editText;

        public EditTextViewHolder(View itemView) {
            super(itemView);
            editText = (EditText) itemView;
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit is written straight into the item at the holder's current
                    // position, so items always holds the latest text for post and onBackPressed;
                    // an invalid position throws and is ignored.
                    int pos = getAdapterPosition();
                    try {
                        PostCreateItem item = items.get(pos);
                        item.value = s.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus the field and its position are remembered for addImage. On blur
                    // focusIndex becomes items.size(), so an image picked with no field focused
                    // goes to the end.
                    if (hasFocus) {
                        PostActivity.this.focusEditText = (EditText) v;
                        PostActivity.this.focusIndex = getAdapterPosition();
                    } else {
                        PostActivity.this.focusEditText = null;
                        PostActivity.this.focusIndex = items.size();
                    }
                }
            });
        }

        @Override
        public void bind(PostCreateItem item) {
            // setText also fires the watcher above, which writes the same value back into the
            // item.
            editText.setText(item.value);
            editText.setHint(item.hint);
        }
    }

    /**
     * Uploads one image and returns the server path, or null when imagePath is empty, the upload
     * returns nothing or an exception is thrown. It also stores the image's pixel size for layout,
     * and stores uploadPath only when a path came back.
     */
    String upload(PostCreateImageItem item) {
        final String imgPath = item.imagePath;
        String path = null;
        if (!TextUtils.isEmpty(imgPath)) {
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth and outHeight without loading the pixels.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgPath, opt);
                item.width = opt.outWidth;
                item.height = opt.outHeight;
                Logger.d("output bitmap w: %d, h: %d", item.width, item.height);
                path = Upload.upload(imgPath, new ProgressRequestBody.ProgressRequestListener() {

                    int progress;

                    @Override
                    public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
                        // Example: 512 of 2048 bytes written gives 25. The view and the item are
                        // updated only when the percentage rises or the upload reports done.
                        int percent = (int) (bytesWritten * 1.f / contentLength * 100);
                        if (percent > progress || done){
                            progress = percent;
                            updateProgress(item.value, percent);
                            item.progress = percent;
                        }
                    }
                });
                if (!TextUtils.isEmpty(path)) {
                    item.uploadPath = path;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }


    /**
     * Chooses an insertion index from the focused field and its cursor. Cursor in the middle of
     * non-empty text: the tail moves into a new text item placed right after, and the image goes
     * between the two parts. Cursor at the end: the image goes after the field. Cursor at 0 or
     * empty text: the image goes at the field's own index.
     */
    private void addImage(String imagePath) {
        if (items == null) return;
        int index = focusIndex;
        try {
            if (focusEditText != null && !TextUtils.isEmpty(focusEditText.getText())) {
                int selectionStart = focusEditText.getSelectionStart();
                if (selectionStart != 0) {
                    if (selectionStart < focusEditText.length()) {
                        index ++;
                        // Example: field 0 holds "hello world" with the cursor at 5; it keeps
                        // "hello", " world" becomes item 1, and the image is then inserted at 1,
                        // pushing " world" to 2.
                        String _split = focusEditText.getText().toString().substring(selectionStart,focusEditText.length());
                        focusEditText.getText().delete(selectionStart, focusEditText.length());
                        PostCreateItem _item = new PostCreateItem(_split);
                        _item.value = _split;
                        if (index >= items.size()) {
                            items.add(_item);
                        } else {
                            items.add(index, _item);
                        }
                    } else {
                        index ++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Index 0 happens when no field was ever focused or when field 0 had its cursor at 0 or
        // was empty. The index then becomes the number of existing image items; with two images
        // already present, the new one goes at 2.
        if (index == 0) {
            for (PostCreateItem item : items) {
                if (item instanceof PostCreateImageItem) {
                    index++;
                }
            }
        }
        final int position = index;
        PostCreateImageItem imageItem = new PostCreateImageItem(imagePath);
        final int scrollTo = insertImage(position, imageItem);
        // Removes the second item of the first pair of adjacent empty text items, at most one
        // removal per call. For example [text "a", image, text "", text ""] loses index 3, which
        // the append in insertImage can create.
        boolean emptyChecked = false;
        for (int i = 0; i < items.size(); i++) {
            PostCreateItem item = items.get(i);
            if (TextUtils.isEmpty(item.value) && item.type == PostCreateItem.TYPE_EDIT_TEXT) {
                if (emptyChecked){
                    items.remove(i);
                    break;
                }
                emptyChecked = true;
            } else {
                emptyChecked = false;
            }
        }

        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }

        // A full refresh is used because the split, the insertion, the append and the removal can
        // all change the list at once.
        recyclerView.getAdapter().notifyDataSetChanged();

        // After 200 ms the list scrolls the new image to the top, then the upload state is set and
        // the upload chain begins with this image.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(scrollTo, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setUploadState();
                uploadFile(imageItem);
            }
        }, 200);
    }

    /**
     * Disables the post button and shows the spinner while images upload; resetPostState reverses
     * both.
     */
    private void setUploadState() {
        progressBar.setVisibility(View.VISIBLE);
        post.setText("上传图片...");
        post.setEnabled(false);
    }

    private int insertImage(int position, PostCreateImageItem imageItem) {
        // The returned position is clamped to the old size. If position is past the end, add
        // throws and the image is appended instead, which matches the clamped value.
        int resultPosition = position > items.size() ? items.size() : position;
        try {
            items.add(position, imageItem);
        } catch (Exception e) {
            e.printStackTrace();
            items.add(imageItem);
        }
        // A new text item is appended at the end of the list after every image insertion, wherever
        // the image went.
        items.add(new PostCreateItem("..."));
        return resultPosition;
    }
}
