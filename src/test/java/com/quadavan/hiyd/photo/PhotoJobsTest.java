/*
 * Drives the picker, edit, viewer and crop activities under Robolectric and checks what each hands
 * back: the result code, a result file path or Uri, or the intent of the next activity. Each test
 * seeds its pictures through FakeMediaStore. setUp empties it and registers it as the MediaStore
 * provider before every test, so rows never carry over between tests. Pictures load in the
 * background, so waitFor pumps the main looper and draws the screens until a readiness condition
 * holds, and only then are buttons clicked. Saved images are judged by their dimensions alone,
 * read from the file header through size.
 */
package com.quadavan.hiyd.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.message.PhotoActivity_;
import com.quadavan.hiyd.photo.model.AlbumModel;
import com.quadavan.hiyd.photo.view.EditImageView;
import com.quadavan.hiyd.photo.view.SquareCameraPreview;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The photo jobs through their real screens, started the way their callers start them: the album
 * and camera picker (chat, plan share), the post composer's picker with the edit screen, and the
 * avatar crop. The media store and the camera are the device's, played by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    /**
     * A fresh directory for each test, holding the picture files FakeMediaStore writes and the
     * viewer's JPEG; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // The rows are static and so outlive a test; they are cleared before the provider is
        // registered for MediaStore.AUTHORITY.
        FakeMediaStore.rows.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Runs the main looper and draws the screens until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition, Activity... activities) throws InterruptedException {
        // 500 rounds of a 20 ms sleep give the ten-second ceiling. The condition is tested before
        // each round, so a condition that already holds costs no waiting.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Activity activity : activities) {
                View decor = activity.getWindow().getDecorView();
                // A decor that has not been laid out has width 0, and createBitmap rejects a zero
                // size, so drawing waits until layout has happened.
                if (decor.getWidth() > 0) {
                    decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
            // The sleep leaves time between looper idles for the loading threads to progress.
            Thread.sleep(20);
        }
        // The final check makes a timeout fail with "timed out" instead of letting the test go on
        // against a screen that is not ready.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static BitmapFactory.Options size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill in outWidth and outHeight without allocating
        // pixels, which is all the assertions need.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** The chat's picker, album tab: the picture shown whole goes back as a file path. */
    @Test
    public void albumPickReturnsTheChosenPictureToTheCaller() throws Exception {
        // The only picture in the store, 800x600 in the "Camera" bucket, so it is the one the
        // album tab opens on.
        FakeMediaStore.addPicture(folder.getRoot(), "Camera", 800, 600);
        // With "select" and no photo flag the picker opens on the camera tab (the camera test uses
        // this same intent), so the album tab is clicked below.
        Intent intent = CreateActivity_.intent(RuntimeEnvironment.getApplication()).get().putExtra("select", true);
        CreateActivity_ activity = Robolectric.buildActivity(CreateActivity_.class, intent).setup().get();
        activity.findViewById(R.id.tab_photo).performClick();
        EditImageView image = activity.findViewById(R.id.edit_image_view);
        // The next button is pressed only after the edit view reports ready, so the picture has
        // loaded before it is saved.
        waitFor(image::isReady, activity);

        activity.findViewById(R.id.nextBtn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String file = shadowOf(activity).getResultIntent().getStringExtra("file");
        assertNotNull(file);
        // The saved file keeps the full 800x600, so a picture shown whole comes back uncropped and
        // unscaled.
        BitmapFactory.Options options = size(file);
        assertEquals(800, options.outWidth);
        assertEquals(600, options.outHeight);
    }

    /**
     * The album list: "recent" first holding every picture, then one album a bucket; pictures
     * of 10 KB or less are left out.
     */
    @Test
    public void albumsListBucketsAndLeaveOutTinyPictures() throws Exception {
        // Three pictures spread over two buckets, plus a 20x20 one that should fall under the 10
        // KB cut. The counts below are therefore 3 and 2, not 4 and 3.
        FakeMediaStore.addPicture(folder.getRoot(), "Camera", 400, 300);
        FakeMediaStore.addPicture(folder.getRoot(), "WeiXin", 400, 300);
        FakeMediaStore.addPicture(folder.getRoot(), "Camera", 300, 400);
        FakeMediaStore.addPicture(folder.getRoot(), "Camera", 20, 20);
        // photo(true) opens the picker on the album tab directly, so no tab click is needed here.
        Intent intent = CreateActivity_.intent(RuntimeEnvironment.getApplication()).photo(true).get();
        CreateActivity_ activity = Robolectric.buildActivity(CreateActivity_.class, intent).setup().get();
        Spinner albums = activity.findViewById(R.id.albumSpinner);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Both adapters are filled in the background; a grid count above zero shows that the query
        // has finished.
        waitFor(() -> albums.getAdapter() != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, activity);

        assertEquals(3, albums.getAdapter().getCount());
        AlbumModel recent = (AlbumModel) albums.getAdapter().getItem(0);
        assertEquals("最近照片", recent.name);
        // "Recent" counts all three kept pictures from both buckets. Camera counts 2 because its
        // 20x20 picture is left out.
        assertEquals(3, recent.count);
        AlbumModel camera = (AlbumModel) albums.getAdapter().getItem(1);
        assertEquals("Camera", camera.name);
        assertEquals(2, camera.count);
        assertEquals("WeiXin", ((AlbumModel) albums.getAdapter().getItem(2)).name);
        // The grid shows the first album, "recent", with its three pictures.
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    /** The chat's picker, camera tab: the camera's picture is cut square and saved. */
    @Test
    public void takenPhotoIsSavedSquare() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registers a back-facing camera in ShadowCamera so the preview has a camera to open.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
        Intent intent = CreateActivity_.intent(RuntimeEnvironment.getApplication()).get().putExtra("select", true);
        CreateActivity_ activity = Robolectric.buildActivity(CreateActivity_.class, intent).setup().get();
        // Runs the activity's posted start-up work before the surface callbacks are faked.
        shadowOf(Looper.getMainLooper()).idle();

        // the display hands the preview its surface
        SquareCameraPreview preview = activity.findViewById(R.id.camera_preview_view);
        // Robolectric creates no real surface, so surfaceCreated is called by hand on every
        // callback the preview registered, as the display would.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        activity.findViewById(R.id.takepicture).performClick();

        // the camera delivers a 4:3 JPEG to the callback it was given
        Camera camera = ReflectionHelpers.getField(preview, "mCamera");
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(camera, "mJpegCallback");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // A blank 1280x960 (4:3) JPEG encoded with ImageIO on the JVM; only its shape matters to
        // the square cut.
        ImageIO.write(new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB), "jpg", data);
        jpeg.onPictureTaken(data.toByteArray(), camera);
        // Saving runs off the click. This wait passes no activities, so it idles the looper
        // without drawing.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BitmapFactory.Options options = size(shadowOf(activity).getResultIntent().getStringExtra("file"));
        // The width must be positive, because a file that failed to decode would also report a
        // width equal to its height.
        assertTrue(options.outWidth > 0);
        assertEquals(options.outWidth, options.outHeight);
    }

    /**
     * The post composer's picker hands the picture to the edit screen; with a filter and a
     * sticker on it, the saved picture goes back to the composer.
     */
    @Test
    public void filteredAndStampedPictureGoesBackToThePost() throws Exception {
        FakeMediaStore.addPicture(folder.getRoot(), "Camera", 800, 600);
        // social(true) marks the post composer as the caller. Its next button starts EditActivity_
        // instead of returning a result.
        Intent intent = CreateActivity_.intent(RuntimeEnvironment.getApplication()).social(true).photo(true).get();
        CreateActivity_ create = Robolectric.buildActivity(CreateActivity_.class, intent).setup().get();
        EditImageView image = create.findViewById(R.id.edit_image_view);
        waitFor(image::isReady, create);
        create.findViewById(R.id.nextBtn).performClick();

        // Robolectric records started activities instead of launching them, so the edit screen is
        // built from the recorded intent.
        Intent edit = shadowOf(create).getNextStartedActivity();
        assertEquals(EditActivity_.class.getName(), edit.getComponent().getClassName());
        EditActivity_ activity = Robolectric.buildActivity(EditActivity_.class, edit).setup().get();
        ViewGroup fragments = activity.findViewById(R.id.fragment_container);
        // The fragment container's first child holds the filter list; its second, shown after
        // tab_mark, holds the sticker list.
        RecyclerView filters = fragments.getChildAt(0).findViewById(R.id.recycler_view);
        // Waits for more than three filter rows so that the row at index 3 exists before it is
        // clicked.
        waitFor(() -> filters.getChildCount() > 3, activity);
        filters.getChildAt(3).performClick();
        activity.findViewById(R.id.tab_mark).performClick();
        RecyclerView marks = fragments.getChildAt(1).findViewById(R.id.recycler_view);
        waitFor(() -> marks.getChildCount() > 0, activity);
        marks.getChildAt(0).performClick();

        activity.findViewById(R.id.nextBtn).performClick();

        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.quadavan.hiyd.social.PostActivity_", post.getComponent().getClassName());
        // With exactly CLEAR_TOP and SINGLE_TOP, the composer already in the back stack is brought
        // to the front and receives this intent, instead of a second composer being stacked on
        // top.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, post.getFlags());
        BitmapFactory.Options options = size(post.getStringExtra("file"));
        // The filter and the sticker leave the saved picture at 800x600.
        assertEquals(800, options.outWidth);
        assertEquals(600, options.outHeight);
    }

    /** The plan share's photo viewer: "clear" tells the caller to drop the picture. */
    @Test
    public void photoViewerClearDropsThePicture() throws Exception {
        File file = folder.newFile("share.jpg");
        // A 200x100 JPEG written on the JVM. The viewer gets it as a plain path in the "url"
        // extra.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", file);
        Intent intent = PhotoActivity_.intent(RuntimeEnvironment.getApplication())
                .extra("url", file.getAbsolutePath()).clearEnable(true).get();
        Activity activity = Robolectric.buildActivity(PhotoActivity_.class, intent).setup().get();
        SubsamplingScaleImageView photo = activity.findViewById(R.id.photo);
        waitFor(photo::isReady, activity);
        // The source width shows that the file at that path was decoded.
        assertEquals(200, photo.getSWidth());

        View clear = activity.findViewById(R.id.clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only the presence of the result intent is checked, together with RESULT_OK.
        assertNotNull(shadowOf(activity).getResultIntent());
    }

    /** The avatar crop keeps the frame the user sets: filling the square crops 600x600 of 800x600. */
    @Test
    public void avatarCropKeepsTheChosenFrame() throws Exception {
        // addPicture returns the content Uri, and the crop screen is given that Uri.
        Uri picture = FakeMediaStore.addPicture(folder.getRoot(), "Camera", 800, 600);
        Intent intent = CropActivity_.intent(RuntimeEnvironment.getApplication()).uri(picture).get();
        CropActivity_ activity = Robolectric.buildActivity(CropActivity_.class, intent).setup().get();
        EditImageView image = activity.findViewById(R.id.edit_image_view);
        waitFor(image::isReady, activity);
        // The fitted starting scale must settle before the mode switch; 1e-4 allows for float
        // rounding.
        waitFor(() -> Math.abs(image.getScale() - image.getMinScale()) < 1e-4, activity);

        activity.findViewById(R.id.mode).performClick();
        // Filling the square matches the picture's 600 px height to the view height. For a 1080 px
        // tall view, for example, the scale is 1.8, and the square frame spans 600 picture pixels
        // of the 800 px width.
        float fill = 1f * image.getHeight() / 600;
        waitFor(() -> Math.abs(image.getScale() - fill) < 1e-4, activity);
        activity.findViewById(R.id.nextBtn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri result = shadowOf(activity).getResultIntent().getData();
        BitmapFactory.Options options = size(result.getPath());
        // The delta of 1 accepts a one-pixel difference either way.
        assertEquals(600, options.outWidth, 1); // the view's edges map back to the picture through float scaling
        assertEquals(600, options.outHeight, 1);
    }
}
