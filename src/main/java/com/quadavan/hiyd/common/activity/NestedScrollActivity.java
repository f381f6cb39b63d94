/*
 * Sets the subclass's layout as content in onCreate. Once toolbar and customTitleName hold views,
 * initCustombar moves the activity's title into the custom title view and wires the navigation
 * arrow to back. If toolbar is null it does nothing; if only the title view is null, the title
 * step is skipped.
 */
package com.quadavan.hiyd.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of a screen whose layout (getLayoutId) scrolls under a Toolbar with a custom title; the
 * subclass's generated class binds the views and calls initCustombar.
 */
public abstract class NestedScrollActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected TextView customTitleName;

    /**
     * Read in onCreate before any view exists, so it must not depend on bound views.
     */
    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    /**
     * The toolbar's own title is cleared for the custom title view; its arrow goes back.
     */
    protected void initCustombar() {
        if (toolbar != null) {
            toolbar.setTitle("");
            if (customTitleName != null) {
                customTitleName.setText(getTitle());
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
}
