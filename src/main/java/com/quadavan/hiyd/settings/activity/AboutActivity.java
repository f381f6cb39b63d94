/*
 * Shows the about screen: once the views are bound, it sets the toolbar title and fills the
 * version label from the installed package.
 */
package com.quadavan.hiyd.settings.activity;

import android.widget.TextView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.library.util.PackageUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * About the app: its name and the installed version (the settings row "检查更新" opens it).
 */
@EActivity(R.layout.settings_activity_about)
public class AboutActivity extends ToolbarBaseActivity {

    @ViewById
    TextView version;

    @AfterViews
    void onAfterViews() {
        // Runs only after binding, because version is null until then.
        setTitleName("关于");
        // Shows "版本 " followed by whatever PackageUtils.getVersion returns for this package.
        version.setText("版本 " + PackageUtils.getVersion(this));
    }
}
