/*
 * Subclass of AccountManagerActivity that binds its layout views and wires their clicks. onCreate
 * installs this activity's own notifier while super.onCreate runs, and init_ registers the
 * activity as its listener. As a result, each setContentView overload fires onViewChanged once the
 * layout is in place. onViewChanged finds views by id, attaches the password and logout click
 * handlers, and then runs initCustombar and afterViews. The previous static notifier is restored
 * after onCreate, so views built later do not report to this activity.
 */
package com.quadavan.hiyd.settings.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quadavan.hiyd.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountManagerActivity_ extends AccountManagerActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier and returns the old one.
        // registerOnViewChangedListener in init_ targets whichever notifier is current, so init_
        // must run between the two swaps.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Searches the activity's window and returns null when the id is absent from the layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after super.setContentView means the lookups in onViewChanged see the new
        // layout. The other two overloads follow the same order.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below API level ECLAIR is Back routed to onBackPressed by hand, and only on the
        // first press (repeat count 0). On newer levels the branch is skipped and the superclass
        // alone handles the key.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)
            {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // toolbar and customTitleName are not declared in AccountManagerActivity, so they are
        // inherited from NestedScrollActivity.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        logoutBtn = ((Button) hasViews.internalFindViewById(R.id.logoutBtn));
        changePasswordTv = ((TextView) hasViews.internalFindViewById(R.id.changePasswordTv));
        changePhoneTv = ((TextView) hasViews.internalFindViewById(R.id.changePhoneTv));
        contentView = ((ViewGroup) hasViews.internalFindViewById(R.id.contentView));
        // Each listener is attached only when its view exists, so a layout without that id leaves
        // the action unwired instead of throwing.
        if (changePasswordTv != null) {
            changePasswordTv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountManagerActivity_.this.changePassword();
                }

            });
        }
        if (logoutBtn != null) {
            logoutBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountManagerActivity_.this.logout();
                }

            });
        }
        // initCustombar and afterViews come last, after every field is assigned, so both can use
        // the bound views.
        initCustombar();
        afterViews();
    }

}
