/*
 * Concrete activity that runs the older tag manager screen. It looks up the inherited views, wires
 * the submit button to submit(), then runs setupToolbar, the parent's onAfterViews and this
 * class's onViews in that order, and offers intent builders to start it. Binding goes through an
 * OnViewChangedNotifier registered during onCreate and fired by each setContentView overload.
 */
package com.quadavan.hiyd.personal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.library.widget.StatefulLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TagManagerOldActivity_
    extends TagManagerOldActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only during init_ and super.onCreate, so the listener
        // registered in init_ attaches to it; the previous notifier is restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after creation triggers onViewChanged, which fills the fields and
        // runs the setup callbacks.
        setContentView(R.layout.personal_activity_tag_manager_old);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload notifies after the view is set, so setting the content again repeats the
     * binding and setup calls.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static TagManagerOldActivity_ .IntentBuilder_ intent(Context context) {
        return new TagManagerOldActivity_ .IntentBuilder_(context);
    }

    public static TagManagerOldActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new TagManagerOldActivity_ .IntentBuilder_(fragment);
    }

    public static TagManagerOldActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new TagManagerOldActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        // The submit button is optional in the layout; if it is missing, no click handler is set
        // and only the menu save item can save.
        View view_submit = hasViews.internalFindViewById(R.id.submit);
        if (view_submit!= null) {
            view_submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TagManagerOldActivity_ .this.submit();
                }

            });
        }
        // onAfterViews must run before onViews, because the adapter and layout manager are set up
        // before the divider is added.
        setupToolbar();
        onAfterViews();
        onViews();
    }

    /**
     * Builds the launch intent from a context, a platform fragment or a support fragment, and
     * keeps the fragment so the result returns to it, which matters because a successful save sets
     * RESULT_OK.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<TagManagerOldActivity_ .IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, TagManagerOldActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TagManagerOldActivity_ .class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), TagManagerOldActivity_ .class);
            this.fragmentSupport = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
