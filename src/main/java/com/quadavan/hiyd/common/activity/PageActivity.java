/*
 * Reads a title, a fragment class name and an argument Bundle from the launching intent, shows the
 * title, and adds the named fragment to R.id.container. launchActivity packs the three extras that
 * PageActivity_ injects into the fields before afterViews runs.
 */
package com.quadavan.hiyd.common.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quadavan.hiyd.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * A titled page that hosts one fragment, named by its class, with its arguments.
 */
@EActivity(R.layout.common_activity_page)
public class PageActivity extends ToolbarBaseActivity {

    @Extra
    String title;
    @Extra
    String fragmentName;
    @Extra
    Bundle args;

    public static void launchActivity(Context context, String title, String fragmentName, Bundle args) {
        PageActivity_.intent(context).title(title).fragmentName(fragmentName).args(args).start();
    }

    /**
     * The fragment is made once; after a restore the fragment manager brings it back itself.
     */
    @AfterViews
    void afterViews() {
        setTitleName(title);
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentById(R.id.container) == null) {
            // The factory builds the fragment from its class name through getClassLoader. A null
            // args leaves the fragment without arguments.
            Fragment fragment = manager.getFragmentFactory().instantiate(getClassLoader(), fragmentName);
            fragment.setArguments(args);
            manager.beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
