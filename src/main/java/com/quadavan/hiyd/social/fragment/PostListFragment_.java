/*
 * Subclass of PostListFragment that binds its views, arguments and saved state, and supplies a
 * builder for new instances. onCreate installs its own OnViewChangedNotifier while init_ registers
 * it and loads arguments, then saved state. After onCreateView inflates the list layout,
 * onViewCreated fires the notifier, and onViewChanged looks up the views, wires the post button
 * and calls onAfterViews. onDestroyView clears every view reference it set.
 */
package com.quadavan.hiyd.social.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostListFragment_ extends PostListFragment implements HasViews, OnViewChangedListener {

    public static final String REQUEST_URL_ARG = "requestUrl";
    public static final String TOPIC_NAME_ARG = "topicName";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ target this instance's notifier;
        // the previous one is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so any lookup in those windows returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is used if it supplies one; the list layout is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.social_fragment_post_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        ptrFrameLayout = null;
        statefulLayout = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        userPrefs_ = new UserPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments come first so that, on recreation, the saved values overwrite them.
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields must be set before onAfterViews below, which uses recyclerView and
        // ptrFrameLayout.
        ptrFrameLayout = ((PtrFrameLayout) hasViews.internalFindViewById(R.id.refresh_ptr_layout));
        statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        {
            // The post button is optional; without it nothing can call goPost.
            View view = hasViews.internalFindViewById(R.id.go_post);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PostListFragment_.this.goPost();
                    }
                });
            }
        }
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(REQUEST_URL_ARG)) {
                requestUrl = args_.getString(REQUEST_URL_ARG);
            }
            if (args_.containsKey(TOPIC_NAME_ARG)) {
                topicName = args_.getString(TOPIC_NAME_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(REQUEST_URL_ARG, requestUrl);
        outState.putString(TOPIC_NAME_ARG, topicName);
        // Saved together with the two arguments so a recreated fragment still has its URL, topic
        // and last response code.
        outState.putInt("responseCode", responseCode);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        requestUrl = savedInstanceState.getString(REQUEST_URL_ARG);
        topicName = savedInstanceState.getString(TOPIC_NAME_ARG);
        responseCode = savedInstanceState.getInt("responseCode");
    }

    /**
     * Example: PostListFragment_.builder().requestUrl("/p").topicName("t").build() returns a
     * PostListFragment_ whose arguments are read in onCreate.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PostListFragment> {

        @Override
        public PostListFragment build() {
            PostListFragment_ fragment_ = new PostListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ requestUrl(String requestUrl) {
            args.putString(REQUEST_URL_ARG, requestUrl);
            return this;
        }

        public FragmentBuilder_ topicName(String topicName) {
            args.putString(TOPIC_NAME_ARG, topicName);
            return this;
        }

    }
}
