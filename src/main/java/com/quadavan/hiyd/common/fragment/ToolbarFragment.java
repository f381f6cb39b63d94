/*
 * Base fragment that sets up a toolbar held in a protected field: a subclass assigns toolbar, and
 * optionally customTitleName, before calling setupToolbar. Overridable hooks supply a navigation
 * icon, a handler for its click and a menu resource, and the fragment itself becomes the menu
 * click listener. setTitleName sends titles to the custom TextView when present, otherwise to the
 * toolbar, and does nothing if neither is set.
 */
package com.quadavan.hiyd.common.fragment;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public abstract class ToolbarFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    protected Toolbar toolbar;
    protected ViewGroup root;
    protected TextView customTitleName;

    protected void setupToolbar(){
        if(toolbar != null){
            toolbar.setTitle("");

            // A positive drawable id sets that icon and routes clicks to onCustomNavigationClick;
            // zero keeps the current icon and makes a click call the activity's onBackPressed.
            if (customNavigationIcon() > 0) {
                toolbar.setNavigationIcon(customNavigationIcon());
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCustomNavigationClick(v);
                    }
                });
            } else {
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
            }
            int menuId = getToolbarInflateMenu();
            // A menu is inflated only for an id above zero, and only then do item clicks reach
            // onMenuItemClick, which returns false by default.
            if(menuId > 0){
                toolbar.inflateMenu(menuId);
                toolbar.setOnMenuItemClickListener(this);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    protected boolean hideNavigationIcon() {
        return false;
    }

    protected int customNavigationIcon() {
        return 0;
    }

    protected int getToolbarInflateMenu(){
        return 0;
    }
    protected void onCustomNavigationClick(View v){}

    public void setTitleName(CharSequence charSequence){
        if (customTitleName != null) {
            customTitleName.setText(charSequence);
        } else if (toolbar != null) {
            toolbar.setTitle(charSequence);
        }
    }
}
