/*
 * Passes the intent's "url" extra, which may be null, to RedirectUtils.routeUrl and finishes at
 * once; it sets no content of its own.
 */
package com.quadavan.hiyd.common.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quadavan.hiyd.RedirectUtils;

/**
 * Opens the address of a tapped notification (extra "url") through RedirectUtils, then closes.
 */
public class RedirectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RedirectUtils.routeUrl(this, getIntent().getStringExtra("url"));
        finish();
    }
}
