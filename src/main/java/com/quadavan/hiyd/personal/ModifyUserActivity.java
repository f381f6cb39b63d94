/*
 * Lets the user view and edit a profile (avatar, nickname, personal note, gender and city) that is
 * first filled from UserPrefs_ values. Text fields are edited in dialogs and posted to the server.
 * On response code 0 the user is refreshed through AuthApi and refreshValue updates the matching
 * view, found in formLayout by tag. The avatar goes from pick or camera, to crop, to updateFile,
 * which previews and uploads it; the returned URL is then saved as the "head" field. The city
 * comes from a one-shot AMap location fix that is posted the same way, and imagePath carries the
 * image Uri across these activity results.
 */
package com.quadavan.hiyd.personal;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.personal.util.Utils;
import com.quadavan.hiyd.photo.CropActivity_;
import com.quadavan.hiyd.social.model.UploadImg;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.ToastUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ModifyUserActivity extends ToolbarBaseActivity {
    /**
     * The views and userPrefs are assigned by ModifyUserActivity_ before onAfterViews is called,
     * so none of them may be used earlier.
     */
    UserPrefs_ userPrefs;
    TextView nick;
    TextView gender;
    TextView intro;
    TextView city;
    ImageView headIv;
    ViewGroup formLayout;

    /**
     * Fills the form from stored preferences, and so depends on the view fields and userPrefs
     * already being set.
     */
    void onAfterViews() {
        nick.setText(userPrefs.nick().get());
        intro.setText(userPrefs.mySign().get());
        String province = userPrefs.province().getOr("");
        String ct = userPrefs.city().getOr("");
        // Missing parts read as empty strings: with the province unset only the city shows, and
        // with both unset the row is blank.
        city.setText(province + ct);
        // 2 is the fallback when no gender was ever stored, and it shows "女" (female); any other
        // number, such as 1, shows "男" (male).
        int gd = userPrefs.gender().getOr(2);
        gender.setText(gd == 2 ? "女" : "男");
        invalidateHead(userPrefs.head().get());
    }

    private void invalidateHead(String url) {
        // Shared with the preview in updateFile. The placeholder shows while loading, the fallback
        // shows for a null url, and the 200-pixel corner radius rounds the image.
        Glide.with(this)
                .load(url)
                .placeholder(R.mipmap.icon_edit_portrait)
                .fallback(R.mipmap.icon_edit_portrait)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(200)))
                .into(headIv);
    }

    void head(View view) {
        // Click handler for the avatar row; it asks for storage and camera permissions, passing
        // one runnable that opens the photo-source chooser and one that toasts "no access
        // permission".
        requestPermission(1, new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("选择照片")
                                .setPositiveButton("从文件选取", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Request code 1 equals REQUEST_PICK, so this result is
                                        // handled by the pick branch of onActivityResult.
                                        Utils.openAblum(getActivity(), 1);
                                    }
                                })
                                .setNegativeButton("拍照", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // Goes on only when some app can handle the capture
                                        // intent; otherwise the tap does nothing.
                                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                            // Create the File where the photo should go
                                            File photoFile = null;
                                            try {
                                                photoFile = Utils.createImageFile(getActivity());
                                            } catch (IOException ex) {
                                                ex.printStackTrace();
                                            }
                                            // Continue only if the File was successfully created
                                            if (photoFile != null) {
                                                // The camera writes into this content Uri, which is
                                                // why the REQUEST_CAMERA branch of onActivityResult
                                                // reads imagePath without getting any data back. The
                                                // authority must match the FileProvider declared for
                                                // this package.
                                                imagePath = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", photoFile);
                                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
                                                takePictureIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                                            } else {
                                                ToastUtils.showToast("创建文件失败，拍照失败");
                                            }
                                        }
                                    }
                                })
                                .show();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("没有访问权限");
                    }
                }
                , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}
        );
    }

    /**
     * Opens a single-line nickname editor capped at 15 characters and prefilled with the stored
     * nick; it is submitted through its own endpoint in showModifyNickDialog, not through
     * updateInfo.do.
     */
    void nick(View view) {
        View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.personal_layout_edittext, null);
        EditText editText = (EditText) dialogView.findViewById(R.id.edit);
        editText.setHint("输入您的昵称");
        editText.setSingleLine();
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        editText.setText(userPrefs.nick().get());
        showModifyNickDialog("昵称", dialogView);
    }

    void intro(View view) {
        View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.personal_layout_edittext, null);
        EditText editText = (EditText) dialogView.findViewById(R.id.edit);
        editText.setHint("输入您的个人说明");
        editText.setText(userPrefs.mySign().get());
        // Field type 6 with parameter "introduction"; the validator accepts any text, empty
        // included, so every confirm is submitted.
        showModifyDialog("个人说明", dialogView, 6, "introduction", new Validator() {
            @Override
            public boolean onValid(String text) {
                return true;
            }
        });
    }

    /**
     * Gate used by showModifyDialog: returning false skips the request and leaves the view
     * unchanged.
     */
    public interface Validator {
        boolean onValid(String text);
    }

    AMapLocationClient mLocationClient = null;
    AMapLocationListener mLocationListener = new AMapLocationListener() {
        // The progress dialog is dismissed before the error check, so both success and failure
        // clear it; a null location leaves it showing.
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                dismissProgressDialog();
                if (aMapLocation.getErrorCode() == 0) {
                    city.setText(aMapLocation.getProvince() + aMapLocation.getCity());
                    provinceValue = aMapLocation.getProvince();
                    cityValue = aMapLocation.getCity();
                    // Stops updates so no later fix posts the city again.
                    mLocationClient.stopLocation();
                    // Field type 7 carries both inRegion and inCity. The display value is their
                    // concatenation, applied to the view tagged "inRegion", and there is no dialog
                    // to dismiss.
                    RequestBody requestBody = AuthApi.createRequestBody().add("targetField", String.valueOf(7)).add("inRegion", provinceValue).add("inCity", cityValue).build();
                    submitInfo(null, requestBody, "inRegion", String.format("%s%s", provinceValue, cityValue), "");
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    ToastUtils.showToast("定位失败");
                }
            }
        }
    };

    /**
     * Asks for coarse and fine location, passing one runnable that starts a fix and one that
     * toasts that location service is disabled.
     */
    void city(View view) {
        requestPermission(1, new Runnable() {
                    @Override
                    public void run() {
                        startLocation();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("您已禁用定位服务，请打开服务后再尝试");
                    }
                },
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}
        );
    }

    /**
     * Last located province and city, set only by the location listener.
     */
    String provinceValue, cityValue;

    public static final int REQUEST_PICK = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_CROP = 3;

    /**
     * Current image Uri. It is set before the camera launches, replaced by a picked or cropped
     * Uri, and read by crop and updateFile.
     */
    private Uri imagePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled pick, shot or crop is ignored
        // silently.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK && data != null) {
                Uri uri = data.getData();
                Logger.d("take photo: " + uri);
                if (uri == null) {
                    Toast.makeText(this, "图片选择失败", Toast.LENGTH_SHORT).show();
                } else {
                    imagePath = uri;
                }
            } else if (requestCode == REQUEST_CAMERA) {
                // the camera has already written the photo to imagePath
            } else if (requestCode == REQUEST_CROP && data != null) {
                imagePath = data.getData();
            }
            Logger.d("take photo: " + imagePath);
            // Pick and camera results go to crop, and only a crop result is uploaded. Example: the
            // camera returns RESULT_OK with code 2 while imagePath still holds the FileProvider
            // Uri, so crop opens CropActivity_, whose result comes back with code 3 and reaches
            // updateFile.
            if (imagePath != null) {
                if (requestCode != REQUEST_CROP) {
                    crop(imagePath);
                } else {
                    updateFile();
                }
            } else {
                Toast.makeText(this, "图片选择失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void crop(Uri uri) {
        // The result returns with REQUEST_CROP, and the cropped Uri is read from its data.
        CropActivity_.intent(this)
                .uri(uri)
                .startForResult(REQUEST_CROP);
    }

    /**
     * Posts the text to updateNick.do. On code 0 the user is refreshed, the nick view shows the
     * trimmed text, and the dialog is dismissed; the progress dialog is cleared in onFinish
     * whatever the outcome.
     */
    private void showModifyNickDialog(String title, View view) {
        EditText editText = (EditText) view.findViewById(R.id.edit);
        new AlertDialog.Builder(this)
                .setTitle(String.format("编辑%s", title))
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog("提交修改资料...");
                        RequestBody requestBody = AuthApi.createRequestBody().add("nick", editText.getText().toString()).build();
                        Request request = new Request.Builder()
                                .url(HiApplication.DOMAIN + "/user/updateNick.do")
                                .post(requestBody)
                                .build();
                        OKHttp client = new OKHttp.Builder(ModifyUserActivity.this)
                                .cacheType(0)
                                .build();
                        client.enqueue(request, new ResponseCallback<Void>() {
                            @Override
                            public void onResponse(int code, Void data) throws Exception {
                                if (code == 0) {
                                    AuthApi.refreshUser();
                                    refreshValue("nick", editText.getText().toString().trim());
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                dismissProgressDialog();
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Generic text-field editor: type becomes targetField, and param names both the posted field
     * and the tag of the view to update. The validator sees the trimmed text, and with a null
     * validator nothing is submitted.
     */
    private void showModifyDialog(final String title, final View view, final int type, final String param, final Validator validator) {
        final EditText editText = (EditText) view.findViewById(R.id.edit);
        new AlertDialog.Builder(this)
                .setTitle(String.format("编辑%s", title))
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = editText.getText().toString().trim();
                        if (validator != null && validator.onValid(value)) {
                            showProgressDialog("提交资料...");
                            // For the intro row this sends targetField=6 and introduction=the
                            // trimmed text.
                            RequestBody requestBody = AuthApi.createRequestBody().add("targetField", String.valueOf(type)).add(param, editText.getText().toString().trim()).build();
                            Request request = new Request.Builder()
                                    .url(HiApplication.DOMAIN + "/user/updateInfo.do")
                                    .post(requestBody)
                                    .build();
                            OKHttp client = new OKHttp.Builder(ModifyUserActivity.this)
                                    .cacheType(0)
                                    .build();
                            client.enqueue(request, new ResponseCallback<Void>() {
                                @Override
                                public void onResponse(int code, Void data) throws Exception {
                                    if (code == 0) {
                                        AuthApi.refreshUser();
                                        refreshValue(param, editText.getText().toString().trim());
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void updateInfo(DialogInterface dialog, final int type, final String param, String value, final String suffix) {
        // A null value becomes empty. The request carries the trimmed value, but the view shows
        // the untrimmed value plus suffix; for example " 70" with suffix "kg" sends "70" and shows
        // " 70kg".
        final String fixValue = value == null ? "" : value;
        value = fixValue.trim();
        RequestBody requestBody = AuthApi.createRequestBody().add("targetField", String.valueOf(type)).add(param, value).build();
        submitInfo(dialog, requestBody, param, fixValue, suffix);
    }

    private void submitInfo(final DialogInterface dialog, final RequestBody requestBody, final String param, final String fixValue, final String suffix) {
        // Posts to updateInfo.do, where success is code 0. On success the user is refreshed,
        // refreshValue gets fixValue+suffix, and a given dialog is dismissed; onFinish clears the
        // progress dialog shown by the location flow.
        Request request = new Request.Builder()
                .url(HiApplication.DOMAIN + "/user/updateInfo.do")
                .post(requestBody)
                .build();
        OKHttp client = new OKHttp.Builder(this)
                .cacheType(0)
                .build();
        client.enqueue(request, new ResponseCallback<Void>() {
            @Override
            public void onResponse(int code, Void data) throws Exception {
                if (code == 0) {
                    AuthApi.refreshUser();
                    refreshValue(param, String.format("%s%s", fixValue, suffix));
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }
        });
    }

    private void updateFile() {
        // Shows the cropped image as the avatar at once, before the upload finishes, then turns
        // the content Uri into a file path for the upload.
        if (imagePath != null) {
            Glide.with(this)
                    .load(imagePath)
                    .placeholder(R.mipmap.icon_edit_portrait)
                    .fallback(R.mipmap.icon_edit_portrait)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(200)))
                    .into(headIv);
            uploadImage(Utils.getPath(this, imagePath));
        }
    }

    // run on a background thread by the generated subclass
    void uploadImage(String imageFile) {
        Logger.d("take photo: " + imageFile);
        File file = new File(imageFile);
        Logger.d("take photo file: " + file);
        Logger.d("take photo file: " + file.exists());
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("img", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/file/uploadImage.do")
                .post(requestBody)
                .build();
        OKHttp client = new OKHttp.Builder(this)
                .cacheType(0)
                .build();
        // A missing response or missing data counts as a failure.
        UploadImg uploadImg = client.execute(request, UploadImg.class);
        if (uploadImg != null && uploadImg.data != null) {
            // Saves the returned URL as field type 1 "head", and on success refreshValue reloads
            // the avatar from that URL.
            updateInfo(null, 1, "head", uploadImg.data.url, "");
        } else {
            // The toast is posted to the main thread because this method runs off it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast("更新头像失败");
                }
            });
        }
    }

    private void refreshValue(String param, String value) {
        // An empty param does nothing. "head" reloads the avatar; any other param updates the
        // TextView in formLayout tagged with that name, and "fatRate" gets a percent sign, so "20"
        // shows "20%". If no view has the tag, nothing changes.
        if (TextUtils.isEmpty(param)) {
            return;
        }
        if ("head".equals(param)) {
            invalidateHead(value);
        } else {
            TextView textView = (TextView) formLayout.findViewWithTag(param);
            if (textView != null && !TextUtils.isEmpty(param)) {
                textView.setText("fatRate".equals(param) ? value + "%" : value);
            }
        }
    }

    private void startLocation() {
        // Each call builds a new client for a single fix. It asks for the address so that province
        // and city are filled, allows mock locations, and delivers the result to
        // mLocationListener.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        option.setMockEnable(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
        // The progress dialog is shown on the main thread, and the listener dismisses it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog("定位中...");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client so that no callback arrives after the activity is
        // destroyed.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }
}
