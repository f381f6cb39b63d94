/*
 * Launch screen with no layout of its own: it empties two temp directories, chooses the next
 * screen by whether a user id is stored, and then closes itself.
 */
package com.quadavan.hiyd.main;

import android.app.Activity;
import android.os.Bundle;

import com.quadavan.hiyd.IntroActivity_;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.PackageUtils;

import java.io.File;

/**
 * 欢迎页面
 *
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Two directories named temp are cleared, one from each getFileDir overload; a null result
        // skips the clearing for that directory.
        File file = FileUtils.getFileDir(getApplicationContext(), "temp");
        if (null != file) {
            FileUtils.delAllFile(file.getAbsolutePath());
        }

        File file2 = FileUtils.getFileDir(getApplicationContext(), "temp", true);
        if (null != file2) {
            FileUtils.delAllFile(file2.getAbsolutePath());
        }

        updateVersion(PackageUtils.getVersionCode(getApplicationContext()));

        // Nobody logged in: the intro with its video and sign-in choices; else the home screen.
        if (new UserPrefs_(this).id().get() == 0) {
            IntroActivity_.intent(this).logout(false).start();
        } else {
            MainActivity_.intent(this).start();
        }
        // finish takes the splash screen off the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }

    private void updateVersion(int versionCode) {
    }
}
