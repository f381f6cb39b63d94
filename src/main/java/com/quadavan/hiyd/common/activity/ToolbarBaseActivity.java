/*
 * Binds appBarLayout, toolbar and customTitleName. setupToolbar then points the navigation arrow
 * at onBackPressed and inflates the menu a subclass names. Subclasses override
 * getToolbarInflateMenu and onMenuItemClick for their menu, and call setTitleName and
 * requestPermission. Permission callbacks wait in permissionActions, keyed by request code,
 * between requestPermission and onRequestPermissionsResult.
 */
package com.quadavan.hiyd.common.activity;

import android.content.pm.PackageManager;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.library.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Base of the app's screens with a Toolbar: the back arrow, the screen's menu and a centred
 * custom title, plus runtime permission requests with a granted and a denied action.
 */
@EActivity
public class ToolbarBaseActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    @ViewById
    protected AppBarLayout appBarLayout;
    @ViewById
    protected Toolbar toolbar;
    @ViewById(R.id.custom_title_name)
    protected TextView customTitleName;

    /**
     * Maps a request code to {granted, denied}. A second request with the same code before the
     * answer replaces the first pair.
     */
    private final SparseArray<Runnable[]> permissionActions = new SparseArray<>();

    /**
     * Runs first after the views are bound. The toolbar's own title is cleared, the custom title
     * view shows it instead; zero from getToolbarInflateMenu means no menu.
     */
    @AfterViews
    protected void setupToolbar() {
        if (toolbar != null) {
            toolbar.setTitle("");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            int menuId = getToolbarInflateMenu();
            if (menuId > 0) {
                toolbar.inflateMenu(menuId);
                toolbar.setOnMenuItemClickListener(this);
            }
        }
    }

    /**
     * Subclasses return a menu resource id; zero or a negative value leaves the toolbar without a
     * menu.
     */
    protected int getToolbarInflateMenu() {
        return 0;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false, so the click is not treated as handled.
        return false;
    }

    public void setTitleName(String title) {
        // The custom title view wins. The toolbar's own title is the fallback for layouts without
        // it, and with neither view the call does nothing.
        if (customTitleName != null) {
            customTitleName.setText(title);
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Runs granted at once when every permission is held; otherwise asks for them and runs
     * granted or denied with the answer.
     */
    public void requestPermission(int requestCode, Runnable granted, Runnable denied, String... permissions) {
        // With no permissions passed, the loop never clears all, so granted runs at once without
        // asking.
        boolean all = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                all = false;
                break;
            }
        }
        if (all) {
            if (granted != null) {
                granted.run();
            }
            return;
        }
        // Stored before asking, since the answer arrives later in onRequestPermissionsResult under
        // the same code.
        permissionActions.put(requestCode, new Runnable[]{granted, denied});
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Runnable[] actions = permissionActions.get(requestCode);
        // Codes with nothing stored here are ignored.
        if (actions == null) {
            return;
        }
        permissionActions.remove(requestCode);
        // An empty result counts as denied. For example, grantResults {GRANTED, DENIED} stops at
        // the second entry and selects actions[1].
        boolean all = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                all = false;
                break;
            }
        }
        Runnable action = all ? actions[0] : actions[1];
        if (action != null) {
            action.run();
        }
    }
}
