/*
 * Runs a square-photo camera screen. It opens an android.hardware.Camera once the preview surface
 * exists, picks 4:3 preview and picture sizes, and hands the shutter result to a background task.
 * That task crops the JPEG to a square at one end of its long side, rotates it, mirrors
 * front-camera shots, scales it to 1080 or 640 pixels and, when labels are given, stamps a logo
 * and labels on it. With select set, the result is written as a JPEG file and returned to the
 * calling activity; otherwise it is kept in CropBitmap and the edit screen opens. The shared
 * mCamera is released when the fragment stops or is hidden and reopened through restartPreview,
 * while mIsSafeToTakePhoto gates the shutter between preview start and capture.
 */
package com.quadavan.hiyd.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.photo.CreateActivity;
import com.quadavan.hiyd.photo.CropBitmap;
import com.quadavan.hiyd.photo.EditActivity_;
import com.quadavan.hiyd.photo.utils.CameraSettingPreferences;
import com.quadavan.hiyd.photo.utils.ImageParameters;
import com.quadavan.hiyd.photo.utils.ResizeAnimation;
import com.quadavan.hiyd.photo.view.SquareCameraPreview;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Annotated with EFragment, so a generated subclass inflates fragment_camera and binds the
 * ViewById fields and Click methods. The fragment serves as both the surface callback and the
 * picture callback for the camera.
 */
@EFragment(R.layout.fragment_camera)
public class CameraFragment extends Fragment implements SurfaceHolder.Callback, Camera.PictureCallback {

  /**
   * Tag for the {@link Log}.
   */
  public static final String TAG = CameraFragment.class.getSimpleName();

  public static final String CAMERA_ID_KEY = "camera_id";

  public static final String CAMERA_FLASH_KEY = "flash_mode";

  public static final String IMAGE_INFO = "image_info";


  @ViewById(R.id.camera_preview_view)
  SquareCameraPreview mPreviewView;

  /**
   * Runs after the annotated views are bound. It starts on the back camera and registers for
   * surface callbacks; the camera itself first opens in surfaceCreated. It also records whether
   * the device is in portrait.
   */
  @AfterViews
  void onAfterViews(){
    mCameraID = getBackCameraID();
    mFlashMode = CameraSettingPreferences.getCameraFlashMode(getActivity());
    mImageParameters = new ImageParameters();
    mPreviewView.getHolder().addCallback(this);
    mImageParameters.mIsPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    // Waits until the preview and container have nonzero sizes. It then gives the bottom panel the
    // preview's width and whatever height remains under it; e.g. a container 1920 high and a
    // preview 1080 wide leave 840 for the bottom panel. After that the mode button is shown.
    container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        int width = mPreviewView.getWidth();
        if (width > 0 && mPreviewView.getHeight() > 0 && container.getHeight()>0) {
          // removeOnGlobalLayoutListener exists from API 16; older versions only have
          // removeGlobalOnLayoutListener.
          if (Build.VERSION.SDK_INT >= 16) {
            mPreviewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          } else {
            mPreviewView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
          layoutParams.width = width;
          layoutParams.height = container.getHeight()-width;
          bottom.setLayoutParams(layoutParams);
          mode.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * social and labels are passed on to the edit screen, and a non-null labels list also puts the
   * logo and label overlay on the saved image. select switches the capture result to a file path
   * returned to the caller.
   */
  @FragmentArg
  boolean social;
  @FragmentArg
  boolean select;
  @FragmentArg
  ArrayList<String> labels;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

  }

  /**
   * A hidden fragment gives the camera back. When it is visible again, the camera is reopened only
   * if a preview has already been started once (initCameraSucc), since before that surfaceCreated
   * does the first open.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      if ( mCamera == null && initCameraSucc) {
        try {
          restartPreview();
        }catch (Exception e){
          e.printStackTrace();
          showErrorMsg();
        }
      }
    } else {
      if (mCamera != null)  {
        stopCameraPreview();
        mCamera.release();
        mCamera = null;
      }
    }
  }

  /**
   * Asks the host CreateActivity to switch to its tab at index 1 when the camera can't be used; a
   * host of another type, or any other failure, is only logged.
   */
  private void showErrorMsg() {
    try{
      ((CreateActivity)getActivity()).switchTag(1);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * The button's tag remembers the current camera ID, and no tag means the back camera. Each click
   * flips between back and front and reopens the camera. Without a front camera getFrontCameraID
   * returns the back ID, so the click just restarts the same camera.
   */
  @Click(R.id.mode)
  void mode(View view) {
    int backCameraID = getBackCameraID();
    int cameraId;
    if(view.getTag()!=null){
      cameraId = (int) view.getTag();
    }else{
      cameraId = backCameraID;
    }

    if(getBackCameraID() == cameraId){
      mCameraID = getFrontCameraID();
    } else {
      mCameraID = getBackCameraID();
    }
    view.setTag(mCameraID);
    try {
      restartPreview();
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  @Click(R.id.take_picture)
  void takepicture(View view) {
    takePicture();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Besides releasing the camera, this stores the flash mode that was read in onAfterViews.
   */
  @Override
  public void onStop()
  {
    /*
     * Stop camera and release it for power saving.
     */
    if(mCamera!=null) {
      stopCameraPreview();
      mCamera.release();
      mCamera = null;
    }

    CameraSettingPreferences.saveCameraFlashMode(getActivity(), mFlashMode);
    super.onStop();
  }

  /**
   * The Holder for the Surface to show the camera preview.
   */
  private SurfaceHolder mSurfaceHolder;

  /**
   * The main camera object.
   */
  private Camera mCamera;

  /**
   * The ID of the camera to use. 0 for back facing, 1 for front facing.
   */
  private int mCameraID;

  /**
   * The camera flash mode preference.
   */
  private String mFlashMode;

  /**
   * Width threshold used when choosing the preview size.
   */
  private static final int PREVIEW_SIZE_MAX_WIDTH = 640;

  /**
   * Width threshold used when choosing the picture size.
   */
  private static final int PICTURE_SIZE_MAX_WIDTH = 1280;

  /**
   * The ImageParameters object that hold the essential parameters/informations about the Camera and
   * Image to pass them through Fragments/Activities.
   */
  private ImageParameters mImageParameters;

  /**
   * Whether or not the system is safe to take picture.
   */
  private boolean mIsSafeToTakePhoto = false;

  /**
   * mSurfaceHolder must be set before startCameraPreview, which binds the preview to it. If
   * Camera.open failed, mCamera is null, the start throws, and showErrorMsg sends the user to the
   * other tab.
   */
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    mSurfaceHolder = holder;
    getCamera(mCameraID);
    try {
      startCameraPreview();
    }catch (Exception e){
      showErrorMsg();
    }
  }

  @ViewById(R.id.bottom)
  View bottom;

  @ViewById(R.id.container)
  View container;

  @ViewById(R.id.mode)
  View mode;

  @ViewById(R.id.take_picture)
  View takePicture;

  // *********************************************************************************************
  // ***************************************** Pictures ******************************************
  // *********************************************************************************************

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results are dropped before the request code is looked at.
    if(resultCode != Activity.RESULT_OK){
      return;
    }
    switch(requestCode){
      case 1:
        data.getData();
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Set by any call to setCameraFocusReady while the preview view is bound, so it becomes true
   * after the first preview start; it gates reopening in setUserVisibleHint.
   */
  private boolean initCameraSucc;

  /**
   * Take a picture and handle it in {@link SaveTask#onPostExecute(String)}.
   */
  @Override
  public void onPictureTaken(byte[] data, Camera camera) {
    // Processing runs off the UI thread. The shutter stays disabled from takePicture until a new
    // preview start or the edit-screen launch turns it back on.
    new SaveTask(data).execute();
  }

  /**
   * Holds the raw JPEG bytes until the crop is decoded; doInBackground's finally block then drops
   * them so the array can be freed early.
   */
  private class SaveTask extends AsyncTask<Void, Void, String> {
    private byte[] data;
    private int pictureWidth;
    public SaveTask(byte[] data) {
      this.data = data;
    }

    protected void onPreExecute() {
      super.onPreExecute();
      // Read on the UI thread before the background work starts. This value decides the output
      // edge length.
      pictureWidth = mCamera.getParameters().getPictureSize().width;
      BaseActivity activity = (BaseActivity) getActivity();
      if (activity != null) {
        activity.showProgressDialog("请稍候...");
      }
    }

    /**
     * With select, a non-empty path goes back to the calling activity as the file extra and that
     * activity finishes. Otherwise success is judged by CropBitmap.bitmap, and the edit screen
     * opens and the shutter is turned back on. A null activity means the fragment is detached, so
     * nothing further happens.
     */
    protected void onPostExecute(String path) {
      BaseActivity activity = (BaseActivity) getActivity();
      if (activity != null) {
        activity.dismissProgressDialog();
      }
      if (select) {
        if(activity == null){
          return;
        }
        if(TextUtils.isEmpty(path)) {
          ToastUtils.showToast("拍照失败");
          return;
        }
        Intent intent = new Intent();
        intent.putExtra("file", path);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
      }else{
        if(CropBitmap.bitmap==null) {
          ToastUtils.showToast("拍照失败");
          return;
        }
        if(activity == null){
          return;
        }
        EditActivity_.intent(CameraFragment.this)
                .social(social)
                .extra("shareTo", labels != null)
                .flags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .start();
        setSafeToTakePhoto(true);
      }
    }

    @Override
    protected String doInBackground(Void... params) {
      // The rotation used below is the sensor orientation returned by getPhotoRotation.
      int rotation = getPhotoRotation();
      Bitmap bitmap = null;
      try {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode reads the JPEG's size without allocating pixels.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        Logger.d("onPictureTaken data w: %d, h: %d", options.outWidth, options.outHeight);
        // h is the short side and w the long side, so the crop below is the largest square; for a
        // 1280x960 image h is 960 and w is 1280.
        int h, w;
        if(options.outHeight > options.outWidth) {
          h = options.outWidth;
        }else{
          h = options.outHeight;
        }
        if(options.outHeight > options.outWidth){
          w = options.outHeight;
        }else{
          w = options.outWidth;
        }
        options.inJustDecodeBounds = false;
        Rect rect;
        // The back camera keeps the left end of the long side unless its orientation is 270, and
        // the front camera always keeps the right end. With 1280x960 that gives (0,0,960,960) or
        // (320,0,1280,960).
        if(mCameraID == getBackCameraID()) {
          if (rotation == 270) {
            rect = new Rect(w-h, 0, w, h);
          } else {
            rect = new Rect(0, 0, h, h);
          }
          Logger.d("onPictureTaken rotation: %d", rotation);
        }else{
          //前置相机
          rect = new Rect(w-h, 0, w, h);
        }

        // Decoding only the rectangle avoids allocating the full-size bitmap. Any Throwable,
        // including out-of-memory, leaves bitmap null.
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, false);
        bitmap = decoder.decodeRegion(rect, options);
        if (!decoder.isRecycled()) {
          decoder.recycle();
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }finally {
        data = null;
      }
      // Clearing CropBitmap.bitmap makes onPostExecute report the failure instead of reusing an
      // earlier picture.
      if (bitmap == null) {
        if (!select) {
          CropBitmap.bitmap = null;
        }
        return null;
      }

      Logger.d("onPictureTaken bitmap w: %d, h: %d", bitmap.getWidth(), bitmap.getHeight());

      // The image is rotated first, then front shots are mirrored horizontally, then each axis is
      // scaled to the target size.
      android.graphics.Matrix matrix = new android.graphics.Matrix();
      matrix.postRotate(rotation);
      if (mCameraID != getBackCameraID()) {
        matrix.postScale(-1, 1);
      }
      final int mTargetImageSize;
      // Picture widths above 1080 give a 1080 square, and others give a 640 square. For example, a
      // 1280-wide picture cropped to 960 scales by 1080/960 = 1.125 on each axis.
      if (pictureWidth > 1080) {
        //拍照原图
        mTargetImageSize = 1080;
      } else {
        mTargetImageSize = PREVIEW_SIZE_MAX_WIDTH;
      }
      matrix.postScale(1.0f * mTargetImageSize / bitmap.getWidth(), 1.0f * mTargetImageSize / bitmap.getHeight());
      Bitmap target = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      // The overlay is drawn onto a fresh ARGB_8888 copy, because the transformed bitmap from
      // createBitmap is immutable and a Canvas needs a mutable one.
      if (labels !=null) {
        Bitmap bg = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);
        canvas.drawBitmap(target, 0, 0, null);
        overDrawDataScaled(canvas, mTargetImageSize, mTargetImageSize);
        target = bg;
      }

      String path = null;
      //选一个头像
      if (select) {
        // Files go to the app's temp directory, named by the current time in milliseconds. On a
        // write failure path stays null and onPostExecute shows the failure toast.
        File file = new File(FileUtils.getFileDir(BaseApplication.app, "temp", true), String.valueOf(System.currentTimeMillis()) + (select ? ".jpg" : ".webp"));
        try {
          target.compress(select ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.WEBP, 85, new FileOutputStream(file));
          target.recycle();
          path = file.getAbsolutePath();
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else {
        // The edit screen takes the image from the static CropBitmap holder rather than from
        // intent extras.
        CropBitmap.bitmap = target;
        CropBitmap.saveFile(BaseApplication.app);
      }
      return path;
    }
  }

  /**
   * Draws the logo and the social labels over the image.
   */
  public void overDrawDataScaled(Canvas canvas, int bw, int bh){
    // Every overlay is scaled from a 1080-pixel design with xs = bw / 1080, so a 640 image uses
    // about 0.593. The logo sits in the bottom-right corner, inset by 10dp times xs. Labels are
    // drawn only if the logo decoded.
    Paint paint = new Paint();
    paint.setAntiAlias(true);

    Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.mark_logo);
    if (bitmap != null && !bitmap.isRecycled()) {
      int mw = 1080;
      float xs = bw* 1.0f/ mw;
      int width = (int) (bitmap.getWidth() * xs);
      int height = (int)(bitmap.getHeight() * xs);
      float x = bw - UIUtils.dip2px(10) * xs - width;
      float y = bh - UIUtils.dip2px(10) * xs - height;
      RectF to = new RectF(x , y , x + width, y+height);
      canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), to, paint);
      if (labels==null || labels.isEmpty()) {
        return;
      }

      // Labels stack upward from the bottom-left. Label i sits (size - i) slots above the bottom,
      // each slot being 10dp plus the label height, times xs, so the last label is lowest. With 3
      // labels, index 2 is one slot up and index 0 three slots up.
      for (int i = labels.size() -1; i >=0 ; i--) {
        String label = labels.get(i);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        p.setTextSize(UIUtils.dip2px(14));
        Rect rect = new Rect();
        p.getTextBounds(label, 0, label.length(), rect);

        int textWidth = rect.width();
        int textHeight = rect.height();

        // Each label bitmap is built at unscaled pixel size, 30dp wider than its text, with the
        // nine-patch background stretched to that width. The text starts 20dp in and is centred
        // vertically, then raised by 2dp.
        int labelWidth = textWidth + UIUtils.dip2px(30);
        Bitmap src = BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.mark_label);
        int labelHeight = src.getHeight();
        NinePatch ninePatch = new NinePatch(src, src.getNinePatchChunk(), null);
        Bitmap bitmap1 = Bitmap.createBitmap(labelWidth, labelHeight, Bitmap.Config.ARGB_8888);
        Canvas next = new Canvas(bitmap1);
        ninePatch.draw(next, new Rect(0, 0, labelWidth, labelHeight));
        next.drawText(label, UIUtils.dip2px(20), textHeight + (labelHeight - textHeight) / 2 -UIUtils.dip2px(2), p);
        float a = UIUtils.dip2px(10) * xs;
        float b = bh - (labels.size() - i) * (UIUtils.dip2px(10)+ bitmap1.getHeight()) * xs;
        Rect src1 = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
        // The destination rectangle scales the label by xs to match the image.
        RectF to1 = new RectF(a ,b , a + bitmap1.getWidth() * xs, b+bitmap1.getHeight()*xs);
        canvas.drawBitmap(bitmap1, src1, to1, p);
        Logger.d("drawBitmap label: %s %s", src1.toShortString(), to1.toShortString());
      }

    }

  }

  // ********************************************************************************************
  // *********************************  Camera Configurations ***********************************
  // ********************************************************************************************

  private void setupFlashMode() {
    if (getView() == null) {
    }
  }

  /**
   * Resize the view holder for covers depending on the preview size and image size.
   * @param topCover View for the top cover.
   * @param bottomCover View for the bottom cover.
   */
  private void resizeTopAndBtmCover(View topCover, View bottomCover) {
    // Resize the cover views (top and bottom)
    ResizeAnimation resizeAnim = new ResizeAnimation(topCover, mImageParameters);
    // Each cover gets its own 800 ms eased ResizeAnimation, both driven by the same
    // mImageParameters.
    resizeAnim.setDuration(800);
    resizeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
    topCover.startAnimation(resizeAnim);

    resizeAnim = new ResizeAnimation(bottomCover, mImageParameters);
    resizeAnim.setDuration(800);
    resizeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
    bottomCover.startAnimation(resizeAnim);
  }

  /**
   * Open device camera link and preview.
   * @param cameraID camera's id to open.
   */
  private void getCamera(int cameraID) {
    // On failure only log output is written, and the preview view is not bound to a camera.
    try {
      mCamera = Camera.open(cameraID);
      mPreviewView.setCamera(mCamera);
    }
    catch (Exception e) {
      Log.d(TAG, "Can't open camera with id " + cameraID);
      e.printStackTrace();
    }
  }

  /**
   * Restart the camera preview.
   */
  private void restartPreview() {
    // Releasing first frees the device so the open below can succeed.
    if (mCamera != null)  {
      stopCameraPreview();
      mCamera.release();
      mCamera = null;
    }
    getCamera(mCameraID);
    startCameraPreview();
  }

  /**
   * Start the camera preview.
   */
  private void startCameraPreview() {
    // Orientation and parameters, including the preview size, are applied before startPreview
    // runs.
    determineDisplayOrientation();
    setupCamera();

    try {
      // A square picture size gets a screen-width square preview; otherwise the preview fills the
      // width and wraps its height.
      if (mCamera.getParameters().getPictureSize().width == mCamera.getParameters().getPictureSize().height) {
        mPreviewView.setLayoutParams(new RelativeLayout.LayoutParams(UIUtils.screenWidth, UIUtils.screenWidth));
      } else {
        mPreviewView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
      }
      mCamera.setPreviewDisplay(mSurfaceHolder);
      mCamera.startPreview();

      // The shutter is enabled only after startPreview succeeds; an IOException leaves both flags
      // as they were.
      setSafeToTakePhoto(true);
      setCameraFocusReady(true);
    }
    catch (IOException e) {
      Log.d(TAG, "Can't start camera preview due to IOException " + e);
      e.printStackTrace();
    }
  }


  /**
   * Stop the camera preview.
   */
  private void stopCameraPreview() {
    // Shutter and focus are disabled before stopping. stopPreview failures are ignored, so the
    // view always ends up unbound.
    setSafeToTakePhoto(false);
    setCameraFocusReady(false);

    try {
      mCamera.stopPreview();
    }catch (Exception e){}
    mPreviewView.setCamera(null);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {

  }

  /**
   * Helping method to get the orientation of the camera picture and store it.
   */
  private void determineDisplayOrientation() {
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    Camera.getCameraInfo(mCameraID, cameraInfo);

    // Clockwise rotation needed to align the window display to the natural position
    int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

    int degrees = 0;
    switch (rotation) {
      case Surface.ROTATION_0: degrees = 0; break;
      case Surface.ROTATION_90: degrees = 90; break;
      case Surface.ROTATION_180: degrees = 180; break;
      case Surface.ROTATION_270: degrees = 270; break;
    }
    // For the back camera the result is (orientation - degrees + 360) % 360, so 90 with display
    // rotation 0 gives 90. The front camera compensates for mirroring: (270 + 0) % 360 = 270, then
    // (360 - 270) % 360 = 90.
    int displayOrientation;

    // CameraInfo.Orientation is the angle relative to the natural position of the device
    // in clockwise rotation. Rotation is the angle relative to the current position of the device
    // in clockwise rotation.

    if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      // Orientation is angle of rotation when facing the camera for
      // the camera image to match the natural orientation of the device
      displayOrientation = (cameraInfo.orientation + degrees) % 360;
      displayOrientation = (360 - displayOrientation) % 360;
    }
    else {
      displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
    }

    // Stored in mImageParameters, which ResizeAnimation also receives.
    mImageParameters.mDisplayOrientation = displayOrientation;
    mImageParameters.mLayoutOrientation = degrees;

    Logger.d("rotation degress: %d, display: %d, camera: %d", degrees, displayOrientation, cameraInfo.orientation);

    mCamera.setDisplayOrientation(mImageParameters.mDisplayOrientation);
  }

  /**
   * Setup the camera parameters.
   */
  private void setupCamera() {
    // Never keep a global parameters
    Camera.Parameters parameters = mCamera.getParameters();

    // Each size comes from determineBestSize: the first 4:3 size at least 640 wide for the
    // preview, or at least 1280 wide for pictures.
    Size bestPreviewSize = determineBestPreviewSize(parameters);
    Size bestPictureSize = determineBestPictureSize(parameters);

    parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
    parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);

    // Set continuous picture focus, if it's supported
    List<String> FocusModes = parameters.getSupportedFocusModes();
    // Continuous picture focus is set only if the camera lists it; otherwise the camera keeps its
    // default focus mode.
    if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    // Lock in the changes
    mCamera.setParameters(parameters);
  }

  /**
   * Determine the preview size
   * @param parameters camera's parameters
   * @return preview size.
   */
  private Size determineBestPreviewSize(Camera.Parameters parameters) {
    return determineBestSize(parameters.getSupportedPreviewSizes(), PREVIEW_SIZE_MAX_WIDTH);
  }

  /**
   * Determine the picture size
   * @param parameters camera's parameters
   * @return picture size.
   */
  private Size determineBestPictureSize(Camera.Parameters parameters) {
    return determineBestSize(parameters.getSupportedPictureSizes(), PICTURE_SIZE_MAX_WIDTH);
  }

  /**
   * Determine the best size in the given rate.
   * @param sizes camera's preview/picture sizes
   * @param widthThreshold minimum width
   * @return the first 4:3 size in reversed order whose width reaches the threshold,
   *         otherwise the last size.
   */
  private Size determineBestSize(List<Size> sizes, int widthThreshold) {
    if(sizes==null){
      return null;
    }
    Size bestSize = null;
    // The list is reversed in place, so the scan starts from what was the end of the camera's
    // list.
    Collections.reverse(sizes);

    for (Size currentSize : sizes) {
      // Integer division makes the ratio test approximate: 640x480 gives 160 == 160, 1280x720
      // gives 320 != 240, and 1282x960 still passes with 320 == 320.
      boolean isDesiredRatio = (currentSize.width / 4) == (currentSize.height / 3);
      boolean isInBounds = currentSize.width >= widthThreshold;

      if(isDesiredRatio && isInBounds) {
        bestSize = currentSize;
        break;
      }
    }

    if(bestSize == null) {
      Log.d(TAG, "cannot find the best camera size");
      // Falls back to the last entry of the reversed list, which was the first size the camera
      // reported; an empty list makes get(-1) throw.
      return sizes.get(sizes.size()-1);
    }

    Log.d(TAG, "bestSize w: " + bestSize.width + ", h: " + bestSize.height);
    return bestSize;
  }

  /**
   * Any call, with true or false, sets initCameraSucc while the preview view exists, and nothing
   * here resets it.
   */
  private void setCameraFocusReady(boolean isFocusReady) {
    if(this.mPreviewView != null) {
      this.mPreviewView.setIsFocusReady(isFocusReady);
      initCameraSucc = true;
    }
  }

  /**
   * @return The ID of front facing camera.
   */
  private int getFrontCameraID() {
    // Uses CAMERA_FACING_FRONT (1) as the camera index when the device reports the front-camera
    // feature.
    PackageManager pm = getActivity().getPackageManager();
    if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
      return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
    return getBackCameraID();
  }

  /**
   * @return The ID of back facing camera.
   */
  private int getBackCameraID() {
    // CAMERA_FACING_BACK, which is 0, is used directly as the camera index.
    return Camera.CameraInfo.CAMERA_FACING_BACK;
  }

  /**
   * Do the take picture job to register the {@link #onPictureTaken(byte[], Camera)} callback function.
   */
  public void takePicture() {
    // Clearing the flag before takePicture blocks repeat taps until the preview restarts or
    // SaveTask turns it back on. Only the JPEG callback is registered.
    if(mIsSafeToTakePhoto) {
      setSafeToTakePhoto(false);
      mCamera.takePicture(null, null, null, this);
    } else {
      ToastUtils.showToast("摄像头不可用");
    }
  }


  /**
   * Set whether or not the system is safe to take picture.
   * @param isSafeToTakePhoto is safe to take picture or not.
   */
  private void setSafeToTakePhoto(final boolean isSafeToTakePhoto) {
    mIsSafeToTakePhoto = isSafeToTakePhoto;
  }

  /**
   * Returns the CameraInfo sensor orientation for mCameraID. doInBackground rotates by this value
   * and checks it for 270 when choosing the crop.
   */
  private int getPhotoRotation(){
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    Camera.getCameraInfo(mCameraID, cameraInfo);
    int rotation = 0;
    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      rotation = (cameraInfo.orientation - 90 + 360) % 360;
    } else {
      rotation = (cameraInfo.orientation + 90) % 360;
    }
    return cameraInfo.orientation;
  }
}
