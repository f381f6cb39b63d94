package com.quadavan.hiyd.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.photo.CreateActivity_;
import com.quadavan.hiyd.training.activity.PlanShareActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** A plan shared with a photo (the photo is uploaded) or without one: the share page is made. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /** The share screen of a new plan, on a phone with the Weibo app (one of the ways of sharing). */
    static PlanShareActivity_ shareScreen() throws Exception {
        Trainee trainee = Trainee.signUp();
        long planId = trainee.api("/planV2/select.do", "optionJson=" + Trainee.enc("{\"baseId\":1,\"targets\":[1]}")).getJSONObject("data").getLongValue("id");
        android.content.pm.PackageInfo weibo = new android.content.pm.PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        return Robolectric.buildActivity(PlanShareActivity_.class,
                PlanShareActivity_.intent(RuntimeEnvironment.getApplication()).planId(planId).planName("定制训练计划").type(1).get()).setup().get();
    }

    /** The words shared on Weibo; the page the server made for the share. */
    static String share(PlanShareActivity_ share) throws Exception {
        ((EditText) share.findViewById(R.id.content)).setText("坚持第一天");
        share.findViewById(R.id.weibo).performClick();
        share.findViewById(R.id.start_layout).performClick();
        Field url = share.getClass().getSuperclass().getDeclaredField("shareUrl");
        url.setAccessible(true);
        Session.waitFor(() -> {
            try {
                return url.get(share) != null;
            } catch (IllegalAccessException e) {
                return false;
            }
        });
        return String.valueOf(url.get(share));
    }

    /** The photo picked on the photo screen, its picture's bytes given. */
    static void pick(PlanShareActivity_ share, byte[] bytes) throws Exception {
        share.findViewById(R.id.photo).performClick();
        Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(CreateActivity_.class.getName(), pick.getComponent().getClassName());
        // the photo screen answers with the picture made
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }
        shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("file", picture.getAbsolutePath()));
    }

    @Test
    public void planSharedWithAPhoto() throws Exception {
        PlanShareActivity_ share = shareScreen();
        pick(share, java.nio.file.Files.readAllBytes(new File("stubs/media/placeholder.png").toPath()));
        assertTrue(share(share).startsWith("http://fitness.vendor.example/app/sharePage?id="));
    }

    /** A photo the server refuses (an empty picture): the progress closes and the user is told the share failed. */
    @Test
    public void planShareWithARefusedPhotoFails() throws Exception {
        PlanShareActivity_ share = shareScreen();
        pick(share, new byte[0]);
        ((EditText) share.findViewById(R.id.content)).setText("坚持第一天");
        share.findViewById(R.id.weibo).performClick();
        share.findViewById(R.id.start_layout).performClick();
        Session.waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A plan shared without a photo: the share page is made all the same. */
    @Test
    public void planSharedWithoutAPhoto() throws Exception {
        assertTrue(share(shareScreen()).startsWith("http://fitness.vendor.example/app/sharePage?id="));
    }
}
