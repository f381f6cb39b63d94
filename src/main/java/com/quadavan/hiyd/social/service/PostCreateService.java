/*
 * Publishes a user post, optionally with one image, from a background worker and reports the
 * result through EventBus and a shared temp preference. post() first marks the temp preference as
 * sending and broadcasts PostTempEvent. It then uploads the local image if one is given and builds
 * a form from the content, the location and the image cover and size. It submits the form with
 * blocking execute calls. On success the temp preference is cleared and local image files are
 * deleted. On failure the error code and message are stored there, and each outcome is announced
 * as PostCreateEvent. onHandleIntent here is empty; PostCreateService_ reads the intent extras and
 * calls post.
 */
package com.quadavan.hiyd.social.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.social.event.PostCreateEvent;
import com.quadavan.hiyd.social.event.PostTempEvent;
import com.quadavan.hiyd.social.model.PostCreate;
import com.quadavan.hiyd.social.model.PostTempPref_;
import com.quadavan.hiyd.social.model.UploadImg;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.util.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class PostCreateService extends IntentService {

    public PostCreateService() {
        // The name passed to IntentService names its worker thread, the thread on which post runs.
        super("PostCreate");
    }

    /**
     * Waits on each response, taking okHttp.execute's return value directly, so it must stay off
     * the main thread. A null or empty uploadFile skips the image entirely, and a null or empty
     * postId omits that field.
     */
    public void post(String content,
              String uploadFile,
              PoiItem poiItem,
              String postId) {
        //通知正在发送
        PostTempPref_ postTempPref = new PostTempPref_(getApplicationContext());
        // Resets the code to 0 with an empty message before broadcasting, so listeners reading the
        // preference on PostTempEvent see a clean sending state; every failure path below
        // overwrites both.
        postTempPref.errorCode().put(0);
        postTempPref.msg().put("");
        EventBus.getDefault().post(new PostTempEvent());

        try{
            File imgFile = null;
            String imgUrl = null;

            if(!TextUtils.isEmpty(uploadFile)){
                if(uploadFile.startsWith("file://")){
                    uploadFile = uploadFile.replaceAll("file://", "");
                }

                imgFile = new File(uploadFile);
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("img", imgFile.getName(), RequestBody.create(MediaType.parse("image/*"), imgFile))
                        .build();

                Request request = new Request.Builder().url(HiApplication.DOMAIN + "/file/uploadImage.do").post(body).build();
                OKHttp okHttp = new OKHttp.Builder(this).cacheType(0).build();
                UploadImg uploadImg = okHttp.execute(request, UploadImg.class);
                // Any failure here, a network error or a response without data, throws into the
                // outer catch, so the post itself is never sent without its image.
                imgUrl = uploadImg.data.url;
            }

            FormBody.Builder formBodyBuilder = new FormBody.Builder()
                    .add("content", content);

            // With a PoiItem, sends province, city and the POI title as address, plus coordinates
            // only when it has a LatLonPoint; without one, falls back to the user's saved province
            // and city (empty if unset) with no address or coordinates.
            if(poiItem != null){
                formBodyBuilder.add("region", poiItem.getProvinceName())
                .add("city", poiItem.getCityName())
                .add("address", poiItem.getTitle());

                LatLonPoint point = poiItem.getLatLonPoint();
                if(point != null){
                    formBodyBuilder.add("longitude", String.valueOf(point.getLongitude()))
                    .add("latitude", String.valueOf(point.getLatitude()));
                }
            }else {
                UserPrefs_ prefs = new UserPrefs_(this);

                formBodyBuilder.add("region", prefs.province().getOr(""))
                .add("city", prefs.city().getOr(""));
            }

            // Image fields are added only when a file was given and the upload returned a
            // non-empty URL.
            if(!TextUtils.isEmpty(uploadFile) && !TextUtils.isEmpty(imgUrl)){
                formBodyBuilder.add("mediaType", "1")
                .add("coverUrl", imgUrl);

                JSONObject mediaInfo = new JSONObject();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the image header, so outWidth and outHeight are filled without
                // loading pixels, e.g. mediaInfo becomes {"w":1080,"h":1920}.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(uploadFile, options);
                mediaInfo.put("w", options.outWidth);
                mediaInfo.put("h", options.outHeight);
                formBodyBuilder.add("mediaInfo", mediaInfo.toString());

            }

            if(!TextUtils.isEmpty(postId)){
                formBodyBuilder.add("postId", postId);
            }

            RequestBody formBody = formBodyBuilder.build();

            Request request = new Request.Builder().url(HiApplication.DOMAIN + "/post/add.do").post(formBody).build();

            OKHttp okHttp = new OKHttp.Builder(this).cacheType(0).build();

            PostCreate postCreate = okHttp.execute(request, PostCreate.class);


            // Code 0 is success: the temp draft is cleared and the event carries the new post id
            // and image URL.
            if(postCreate.code == 0){
                postTempPref.clear();
                EventBus.getDefault().post(new PostCreateEvent(postCreate.data.postId, imgUrl));
                // Cleanup errors are only logged, because the post has already been created and
                // the event sent.
                try{
                    if(imgFile != null){
                        imgFile.delete();
                    }
                    File file = FileUtils.getFileDir(getApplicationContext(), "temp");
                    FileUtils.delAllFile(file.getAbsolutePath());

                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                // Keeps the server's code and message in the preference so the failure can be
                // shown later; id -1 with a null URL marks failure in the event.
                postTempPref.errorCode().put(postCreate.code);
                postTempPref.msg().put(postCreate.msg);
                EventBus.getDefault().post(new PostCreateEvent(-1L, null));
            }

        }catch (Exception e){
            // Any exception from upload, request, parsing or JSON is reported as failure with code
            // 1000 and a network-error message.
            EventBus.getDefault().post(new PostCreateEvent(-1L, null));
            postTempPref.errorCode().put(1000);
            postTempPref.msg().put("网络异常");
            e.printStackTrace();
        }
    }

    /**
     * Left empty; the subclass override calls this first and then dispatches to post.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
