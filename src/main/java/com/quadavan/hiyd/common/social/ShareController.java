/*
 * Shares a title, text, link and image to WeChat chat, QQ, Weibo, WeChat moments or Qzone, and
 * reports the outcome through SocialShareListener. share stores the target type in the inherited
 * currentSocialType and runs ShareTask. ShareTask downloads a remote image into a cached local
 * file in the background, then, on the main thread, calls the builder for that platform using the
 * inherited SDK handles. QQ and Qzone outcomes arrive through IUiListener callbacks, including
 * those replayed from onActivityResult. ShareEvent objects on the default EventBus are also
 * handled while the controller is subscribed. Static helpers fetch, read and shrink images into
 * JPEG thumbnails of at most 32 KB.
 */
package com.quadavan.hiyd.common.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.social.event.ShareEvent;
import com.quadavan.library.BaseActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareController extends SocialController {

    /**
     * Receives cancel, complete and error outcomes from the event, activity-result and QQ paths;
     * each of them checks it for null first.
     */
    private SocialShareListener socialShareListener;
    /**
     * When true, the controller leaves the EventBus right after handling its first ShareEvent.
     */
    private boolean autoUnRegister;

    /**
     * Builds a controller that does not subscribe to ShareEvent on the bus.
     */
    public ShareController(Activity activity, SocialShareListener socialShareListener) {
        this(activity, socialShareListener, false);
    }

    /**
     * Subscribes to the default EventBus only when isOneTime is true; autoUnRegister is forced to
     * true here, and only the four-argument constructor can change it.
     */
    public ShareController(Activity activity, SocialShareListener socialShareListener, boolean isOneTime) {
        super(activity, null);
        this.socialShareListener = socialShareListener;

        if(isOneTime){
            EventBus.getDefault().register(this);
        }
        autoUnRegister = true;
    }

    public ShareController(Activity activity, SocialShareListener socialShareListener,
                           boolean isOneTime, boolean autoUnRegister) {
        // The three-argument constructor runs first, so the assignment below overrides its forced
        // true.
        this(activity, socialShareListener, isOneTime);
        this.autoUnRegister = autoUnRegister;
    }

    /**
     * While registered, EventBus calls this on the main thread for each posted ShareEvent. Code -1
     * maps to cancel, 1 to complete and -2 to error; any other code notifies nothing but still
     * triggers the unregister below.
     */
    public void onEventMainThread(ShareEvent event){
        if(socialShareListener != null) {
            if (event.code == -1)
                socialShareListener.onCancel();
            else if (event.code == 1)
                socialShareListener.onComplete(null);
            else if (event.code == -2)
                socialShareListener.onError(new Exception());
        }

        if(autoUnRegister){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestory() {
        // Leaves the bus whatever the constructor flags were, then runs the superclass cleanup.
        EventBus.getDefault().unregister(this);
        super.onDestory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2: QQ, 5: Qzone
        if ((currentSocialType == 2
                || currentSocialType == 5)
                && mTencent != null) {
            // The SDK parses the activity result and calls the listener given here, whose
            // callbacks relay to socialShareListener; warnings are ignored.
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    new IUiListener() {
                        @Override
                        public void onComplete(Object obj) {
                            if (socialShareListener != null) {
                                socialShareListener.onComplete(null);
                            }
                        }

                        @Override
                        public void onWarning(int arg0) {
                        }

                        @Override
                        public void onError(UiError err) {
                            if (socialShareListener != null) {
                                socialShareListener.onError(new Exception(err.errorMessage));
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (socialShareListener != null) {
                                socialShareListener.onCancel();
                            }
                        }
                    });
        }
    }

    public void share(Activity context, int socialType, String title, String content, String targetUrl, String imageUrl) {
        // The type is recorded before the share starts because onActivityResult reads
        // currentSocialType to decide whether a returning result belongs to QQ or Qzone.
        currentSocialType = socialType;
        new ShareTask(context, socialType, title, content, targetUrl, imageUrl).execute();
    }

    /**
     * Returns the app's label from the package manager; shareToQq sends it as appName.
     */
    public String getShareName(Activity context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * Prepares the image off the main thread and dispatches to the platform builder back on it.
     * The title, content and image fields are rewritten in place along the way, so the dispatch
     * sees the defaults and the downloaded path.
     */
    class ShareTask extends AsyncTask<String, Integer, String> {
        private int socialType;
        private Activity activity;
        private String title;
        private String content;
        private String url;
        private String image;


        public ShareTask(Activity activity, int socialType, String title, String content, String url, String image) {
            super();
            this.activity = activity;
            this.content = content;
            this.image = image;
            this.socialType = socialType;
            this.title = title;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress dialog appears only for an http image, since only then does
            // doInBackground download anything, and only when the host is a BaseActivity.
            if(!TextUtils.isEmpty(image) && image.startsWith("http")) {
                if (activity != null && activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showProgressDialog("请稍候...");
                }
            }

            // An empty title becomes the app name wrapped in hashes, e.g. an app named Demo gives
            // #Demo#.
            if (TextUtils.isEmpty(title)){
                title = "#" + activity.getString(R.string.app_name) + "#";
            }
            if (TextUtils.isEmpty(content)){
                content = " ";
            }

        }

        @Override
        protected String doInBackground(String... params) {
            if(!TextUtils.isEmpty(image) && image.startsWith("http")){
                // The remote address is replaced with the path of a cached local JPEG; if download
                // or decode fails, image becomes null and the builders treat it as having no
                // image.
                image = saveImageHttpUrl(activity,image);

            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread once the download is done, so the SDK calls below start from
            // the UI thread.
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).dismissProgressDialog();
            }

            // 1: Weixin, 2: QQ, 3: Weibo, 4: Weixin moments, 5: Qzone
            switch (socialType) {
                case 1:
                    shareToWeixin(activity, title, content, url, image, SendMessageToWX.Req.WXSceneSession);
                    break;

                case 3:
                    // url and image fill the third and fourth slots, whose parameters in
                    // shareToWeibo are named imageUrl and shareUrl, so inside it imageUrl holds
                    // the link and shareUrl the local image path.
                    shareToWeibo(activity,title, content, url, image);
                    break;

                case 2:
                    // QQ and Qzone share one builder, which branches on socialType.
                    shareToQq(activity,title, content, url, image, socialType);
                    break;

                case 5:
                    shareToQq(activity,title , content, url, image, socialType);
                    break;

                case 4:
                    shareToWeixin(activity,title, content, url, image, SendMessageToWX.Req.WXSceneTimeline);
                    break;

            }
        }
    }

    /**
     * Callback contract for share outcomes; every onComplete call in this class passes null.
     */
    public static interface SocialShareListener{
        void onComplete(Bundle bundle);
        void onError(Exception e);
        void onCancel();
    }

    /**
     * Decodes the bundled share_logo resource, the fallback image for QQ and Qzone shares.
     */
    public Bitmap getBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_logo);
    }

    /**
     * Writes the share logo as a PNG to social/icon.png in the app's external files directory and
     * returns its absolute path, overwriting the same file on each call. It returns null only when
     * the logo does not decode.
     */
    public String getBitmapPath(Activity context) {
        String path = null;
        Bitmap bitmap = getBitmap(context);
        if (bitmap != null) {
            File file = new File(context.getExternalFilesDir("social"), "icon.png");
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, new FileOutputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            path = file.getAbsolutePath();
        }

        return path;
    }

    /**
     * Builds a Weibo multi-message with text, an optional link action and an optional local image,
     * then hands it to the inherited Weibo API.
     */
    private void shareToWeibo(Activity context, String shareTitle, String shareContent, String imageUrl, String shareUrl) {
        // Null parts become empty strings so the concatenation never contains the text null.
        shareTitle = shareTitle == null ? "" : shareTitle;
        shareContent = shareContent == null ? "" : shareContent;

        String val = shareTitle + " " + shareContent;
        // Trims content so title plus content fits 140 characters; e.g. a 10-char title and
        // 150-char content give 161, available -21, keeping 126 content chars and an ellipsis.
        if (val.length() > 140) {
            try {
                int available = 140 - val.length();
                int index = shareContent.length() + available - 3;
                // When index is zero or less the text stays over the limit untrimmed, e.g. a
                // 150-char title with 5-char content gives 156, available -16 and index 5 - 16 - 3
                // = -14.
                if (index > 0) {
                    String part = shareContent.substring(0, index);
                    val = shareTitle + " " + part.concat("...");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The link is appended after trimming, so it does not count toward the 140-character
        // check.
        if (!TextUtils.isEmpty(imageUrl)) {
            val += " " + imageUrl;
        }

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        if (!TextUtils.isEmpty(imageUrl)) {
            textObject.actionUrl = imageUrl;
        }

        textObject.text = val;
        textObject.title = shareTitle;
        weiboMessage.textObject = textObject;

        // 2. 初始化从第三方到微博的消息请求
        if (!TextUtils.isEmpty(shareUrl) && new File(shareUrl).exists()) {
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = shareUrl;
            weiboMessage.imageObject = imageObject;
        }

        // 3. 发送请求消息到微博，唤起微博分享界面
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(context, request);
    }

    /**
     * Builds the parameter bundle for QQ when socialType is 2 and for Qzone for any other value,
     * then calls the matching inherited mTencent method with the listener below.
     */
    private void shareToQq(Activity context, String title, String content, String targetUrl, String imageUrl, final int socialType) {
        // Relays SDK callbacks to socialShareListener. Completion first parses the SDK result as
        // JSON, and a JSONException there means no completion is reported.
        IUiListener listener = new IUiListener() {

            @Override
            public void onError(UiError arg0) {
                if (socialShareListener != null) {
                    socialShareListener.onError(new Exception(arg0.errorMessage));
                }
            }

            @Override
            public void onCancel() {
                if (socialShareListener != null) {
                    socialShareListener.onCancel();
                }
            }

            @Override
            public void onComplete(Object arg0) {
                try {
                    doComplete(new JSONObject(arg0.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWarning(int arg0) {
            }

            protected void doComplete(JSONObject values) {
                if (socialShareListener != null) {
                    socialShareListener.onComplete(null);
                }
            }
        };

        Bundle params = new Bundle();
        if(socialType != 2) {
            // Qzone: type 1 shares with a link, type 3 publishes images only
            int type = 1;
            ArrayList<String> imageUrls = new ArrayList<>();
            // Without an image the logo file from getBitmapPath is sent, and a null path leaves
            // the list empty; an image with no link switches to type 3, e.g. an image path with an
            // empty targetUrl goes to publishToQzone.
            if(TextUtils.isEmpty(imageUrl)){
                String path = getBitmapPath(context);
                if(path != null)
                    imageUrls.add(path);
            } else {
                imageUrls.add(imageUrl);
                if (TextUtils.isEmpty(targetUrl)) {
                    type = 3;
                }
            }
            // Qzone takes its images as a list under the imageUrl key.
            params.putInt("req_type", type);
            params.putStringArrayList("imageUrl", imageUrls);

            if (!TextUtils.isEmpty(title)) {
                params.putString("title", title);
            }
            if (!TextUtils.isEmpty(content)) {
                params.putString("summary", content);
            }
            if (!TextUtils.isEmpty(targetUrl)) {
                params.putString("targetUrl", targetUrl);
            }
            // Type 1 goes to shareToQzone and type 3 to publishToQzone.
            if (type == 1) {
                mTencent.shareToQzone(context, params, listener);
            } else {
                mTencent.publishToQzone(context, params, listener);
            }
        }else {
            // QQ: type 1 shares with text and link, type 5 shares a local image only
            int type = 1;

            // The image source decides the key. No image sends the logo file as imageLocalUrl, an
            // http address goes under imageUrl, and any other string is taken as a local path,
            // where a missing link switches to type 5.
            if(TextUtils.isEmpty(imageUrl)){
                String path = getBitmapPath(context);
                if (path != null) {
                    params.putString("imageLocalUrl", path);
                }
            } else if (imageUrl.startsWith("http")){
                params.putString("imageUrl", imageUrl);
            } else {
                params.putString("imageLocalUrl", imageUrl);
                if(TextUtils.isEmpty(targetUrl)){
                    type = 5;
                }
            }

            // Title, summary and link are added only for type 1, so a type 5 share carries just
            // the image, app name and flags.
            if(type == 1) {
                if (!TextUtils.isEmpty(title)) {
                    params.putString("title", title);
                }
                if (!TextUtils.isEmpty(content)) {
                    params.putString("summary", content);
                }
                if (!TextUtils.isEmpty(targetUrl)) {
                    params.putString("targetUrl", targetUrl);
                }
            }
            params.putString("appName", getShareName(context));
            params.putInt("req_type", type);
            params.putInt("cflag", 2);

            mTencent.shareToQQ(context, params, listener);
        }
    }

    /**
     * Returns the launcher icon as a bitmap, or null when the icon is not a BitmapDrawable (the
     * cast throws and is caught) or holds no bitmap.
     */
    protected Bitmap getIconBitmap(Activity context){
        try {
            BitmapDrawable drawable = (BitmapDrawable) context.getApplicationInfo().loadIcon(
                    context.getPackageManager());
            Bitmap bitmap = drawable.getBitmap();
            if(bitmap == null){
                return null;
            }
            return bitmap;
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Builds a WeChat message for a chat (WXSceneSession) or moments (WXSceneTimeline) scene and
     * sends it through the inherited mIwxapi; nothing is sent when message stays null.
     */
    private void shareToWeixin(final Activity context, final String title, final String content,
                               final String address, final String image, int shareType) {
        String text = TextUtils.isEmpty(title) ? "" : title;
        String desc = TextUtils.isEmpty(content) ? "" : content;

        WXMediaMessage message = null;

        // With a link the share is a webpage, and its thumbnail comes from the app icon when there
        // is no image, or otherwise from a shrunk copy of the image.
        if (!TextUtils.isEmpty(address)) {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = address;
            message = new WXMediaMessage(webpageObject);

            byte[] thumbData;
            if (TextUtils.isEmpty(image)) {
                Bitmap iconBitmap = getIconBitmap(context);
                thumbData = new WXImageObject(iconBitmap).imageData;
            } else {
                thumbData = getImageData(image);
            }

            if (thumbData != null) {
                message.thumbData = thumbData;
            }
        } else {
            // Without a link, an image must exist as a local file; a missing file leaves message
            // null so nothing is sent, while no image at all sends an empty media message with
            // only the text fields.
            if (!TextUtils.isEmpty(image)) {
                if(new File(image).exists()) {
                    WXImageObject imageObject = new WXImageObject();
                    imageObject.imagePath = image;
                    message = new WXMediaMessage(imageObject);
                    byte[] thumbData = getImageData(image);
                    if (thumbData != null) {
                        message.thumbData = thumbData;
                    }
                }
            }else {
                message = new WXMediaMessage();
            }
        }

        if (message != null) {
            // Moments join title and content into the title, e.g. Hi and there give Hithere; chats
            // keep them apart as title and description.
            if (shareType == SendMessageToWX.Req.WXSceneTimeline){
                message.title = text + desc;
            }else {
                message.title = text;
                message.description = desc;
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The timestamp prefixed with wx_ forms the transaction id.
            req.transaction = "wx_" + System.currentTimeMillis();
            req.message = message;
            req.scene = shareType;
            mIwxapi.sendReq(req);
        }
    }

    /**
     * Downloads an image once per address and caches it as a JPEG in the temp folder under
     * external files. The file name is a name-based UUID of the address bytes, so the same address
     * always maps to the same file, and a non-empty existing file is returned without network
     * access. It returns null when the download, decode or write fails.
     */
    private static String saveImageHttpUrl(Activity context, String imgUrl) {
        String filename = UUID.nameUUIDFromBytes(imgUrl.getBytes()).toString();
        File file = new File(context.getExternalFilesDir("temp"), filename + ".jpg");
        if (file.exists() && file.length() > 0) {
            return file.getAbsolutePath();
        } else {
            try {
                byte[] imgData = getHtmlByteArray(imgUrl);
                if (imgData != null) {
                    // Decoding and recompressing at JPEG quality 90 makes the saved file a JPEG
                    // whatever the source format was.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(file));
                        return file.getAbsolutePath();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the body only on HTTP status 200; any other status or a connection error leaves the
     * stream null, which inputStreamToByte turns into a null result.
     */
    private static byte[] getHtmlByteArray(final String URL) {
        URL url = null;
        InputStream inputStream = null;
        try {
            url = new URL(URL);
            HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() == 200) {
                inputStream = connection.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputStreamToByte(inputStream);
    }

    /**
     * Copies the stream one byte at a time into memory; any exception, including one from a null
     * stream, yields null.
     */
    private static byte[] inputStreamToByte(InputStream is) {
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte[] data = bytestream.toByteArray();
            bytestream.close();
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads len bytes starting at offset from a local file, where len -1 means the whole file. For
     * example, a 1000-byte file with offset 0 and len -1 reads all 1000 bytes, while offset 900
     * with len 200 is refused because 1100 exceeds 1000.
     */
    private static byte[] readFromFile(String filePath, int offset, int len) {

        byte[] ret = null;
        if (filePath == null) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            Log.i("SocialController", "readFromFile: file not found");
            return null;
        }

        if (len == -1) {
            len = (int) file.length();
        }

        Log.d("SocialController", "readFromFile : offset = " + offset + " len = "
                + len + " offset + len = " + (offset + len));

        // These checks run after the -1 expansion, so an empty file read with len -1 fails the len
        // check and gives null.
        if (offset < 0) {
            Log.e("SocialController", "readFromFile invalid offset:" + offset);
            return null;
        }
        if (len <= 0) {
            Log.e("SocialController", "readFromFile invalid len:" + len);
            return null;
        }
        // Rejects ranges past the end; the int cast limits this to files under 2 GB.
        if (offset + len > (int) file.length()) {
            Log.e("SocialController", "readFromFile invalid file len:" + file.length());
            return null;
        }

        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "r");
            // readFully either fills the whole buffer or throws, so a successful read returns
            // exactly len bytes.
            ret = new byte[len];
            randomAccessFile.seek(offset);
            randomAccessFile.readFully(ret);
            randomAccessFile.close();
        } catch (Exception e) {
            Log.e("SocialController",
                    "readFromFile : errMsg = " + e.getMessage());
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Thumbnail of a path or address, starting from a 320-pixel threshold.
     */
    private static byte[] getImageData(String filePath) {
        return getImageData(filePath, 320);
    }

    /**
     * Makes a JPEG thumbnail. It reads the bytes, probes the size, picks a power-of-two sample
     * size and re-encodes at quality 90, retrying with half the threshold while the result exceeds
     * 32 KB. Any exception, such as a failed decode, gives null.
     */
    private static byte[] getImageData(String filePath, int maxSize) {
        try {
            byte[] srcData;
            if (filePath.startsWith("http://")) {
                srcData = getHtmlByteArray(filePath);
            } else {
                srcData = readFromFile(filePath, 0, -1);
            }

            if (srcData == null) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode reads only the header to fill outWidth and outHeight without
            // allocating pixels; -1 there means the data is not a decodable image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(srcData, 0, srcData.length, options);
            if (options.mCancel || options.outWidth == -1
                    || options.outHeight == -1) {
                return null;
            }

            options.inJustDecodeBounds = false;
            options.inDither = false;
            int w = options.outWidth;
            int h = options.outHeight;
            int scale = 1;
            // Doubles the sample size while both sides are at least maxSize. For example, 1280x960
            // at 320 becomes 640x480 with scale 2, then 320x240 with scale 4, and stops because
            // 240 is under 320, so inSampleSize is 4. An image with either side under maxSize
            // keeps scale 1.
            while (true) {
                if (w >= maxSize && h >= maxSize) {
                    w /= 2;
                    h /= 2;
                    scale *= 2;
                } else {
                    break;
                }
            }

            options.inSampleSize = scale;

            Bitmap bmp = BitmapFactory.decodeByteArray(srcData, 0,
                    srcData.length, options);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);

            // The decoded bitmap is recycled once compressed, freeing its pixel memory before any
            // retry.
            bmp.recycle();
            byte[] retData = baos.toByteArray();
            // retry with a smaller size while the thumbnail is over 32 KB
            if (retData != null
                    && retData.length > 32768) {
                // Each retry re-reads the source and halves the threshold, e.g. 320, then 160,
                // then 80.
                return getImageData(filePath, maxSize / 2);
            }
            return retData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
