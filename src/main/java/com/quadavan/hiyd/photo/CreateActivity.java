/*
 * Activity that hosts a camera fragment and an album fragment in one container and switches
 * between them with two tab views. onAfterViews builds or recovers the pair, then posts the first
 * switch. The tab callbacks and every later switch go through switchTag, which reads the fragments
 * array, so onAfterViews must fill it before any switch.
 */
package com.quadavan.hiyd.photo;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.photo.fragment.CameraFragment_;
import com.quadavan.hiyd.photo.fragment.PhotoFragment_;
import com.quadavan.library.BaseActivity;

import java.util.ArrayList;

/**
 * Takes a photo with the camera (tab 0) or picks one from the album (tab 1). With select set, the
 * square picture is written to a file whose path goes back to the caller as the "file" extra;
 * otherwise it goes on to the edit screen. social and labels are handed on to the two tabs.
 */
public class CreateActivity extends BaseActivity {

    boolean select;
    ArrayList<String> labels;
    boolean social;
    /** Opens on the album instead of the camera. */
    boolean photo;

    View tabCamera;
    View tabPhoto;

    /**
     * Index 0 is the camera fragment and index 1 the album one; switchTag and the selected tab
     * views use the same numbering.
     */
    private final Fragment[] fragments = new Fragment[2];

    /**
     * Both tabs are added once; after a restart the fragment manager gives them back. The chosen
     * tab is shown once the activity runs, because a tab loads its content only when it is shown
     * with its view in place.
     */
    void onAfterViews() {
        FragmentManager fm = getSupportFragmentManager();
        fragments[0] = fm.findFragmentByTag("camera");
        fragments[1] = fm.findFragmentByTag("photo");
        if (fragments[0] == null || fragments[1] == null) {
            fragments[0] = CameraFragment_.builder().select(select).labels(labels).social(social).build();
            fragments[1] = PhotoFragment_.builder().select(select).labels(labels).social(social).build();
            // The tab not opened first is hidden in the same commit, and commitNow adds both
            // fragments before the posted switch runs.
            fm.beginTransaction()
                    .add(R.id.fragment_container, fragments[0], "camera")
                    .add(R.id.fragment_container, fragments[1], "photo")
                    .hide(fragments[photo ? 0 : 1])
                    .commitNow();
        }
        tabCamera.post(new Runnable() {
            @Override
            public void run() {
                switchTag(photo ? 1 : 0);
            }
        });
    }

    void tabCamera() {
        switchTag(0);
    }

    void tabPhoto() {
        switchTag(1);
    }

    /**
     * Shows tab index and hides the other one, telling each whether it is now in view: the camera
     * is let go while it is out of view, and the album is read the first time it comes into view.
     */
    public void switchTag(int index) {
        // A switch posted or clicked while the activity is finishing is dropped.
        if (isFinishing()) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        // Committing now, even after state is saved, applies the show and hide before the hints
        // below are set.
        transaction.commitNowAllowingStateLoss();
        for (int i = 0; i < fragments.length; i++) {
            fragments[i].setUserVisibleHint(i == index);
        }
        // Both tab views follow the index, so at most one is marked selected; an index other than
        // 0 or 1 hides both fragments and selects neither.
        tabCamera.setSelected(index == 0);
        tabPhoto.setSelected(index == 1);
    }
}
