/*
 * Activity whose onAfterViews wires the remove button and the picture's tap, then loads url into a
 * SubsamplingScaleImageView. Web addresses go through Glide as a downloaded file; anything else is
 * handed to the view as a uri string.
 */
package com.quadavan.hiyd.message;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

/**
 * Shows one picture full screen, from a web address or a local path. With clearEnable the user
 * can also remove the picture: the caller then gets RESULT_OK with an empty intent. A tap on the
 * picture closes the screen.
 */
public class PhotoActivity extends AppCompatActivity {

    String url;
    boolean clearEnable;

    SubsamplingScaleImageView photo;
    View clear;

    void onAfterViews() {
        clear.setVisibility(clearEnable ? View.VISIBLE : View.GONE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent());
                // supportFinishAfterTransition plays any shared element return transition before
                // the activity finishes.
                supportFinishAfterTransition();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });

        // Returning here still leaves both listeners set, so a screen with no url can still be
        // closed.
        if (url == null) return;
        // The prefix test also takes https addresses. Glide.with(this) ties the download to this
        // activity's lifecycle, so the download is dropped once the activity is destroyed.
        if (url.startsWith("http")) {
            // The picture is fetched to a file first, because the view reads it in tiles.
            Glide.with(this).downloadOnly().load(url).into(new CustomTarget<File>() {
                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    photo.setImage(ImageSource.uri(Uri.fromFile(resource)));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } else {
            photo.setImage(ImageSource.uri(url));
        }
    }
}
