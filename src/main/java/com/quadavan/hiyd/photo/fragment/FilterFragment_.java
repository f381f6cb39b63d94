/*
 * Extends FilterFragment with argument injection, state saving, view binding and thread dispatch.
 * onCreate registers the fragment on its own notifier, copies url, rotation and scaleType from the
 * arguments and restores filterPosition, all before the parent's onCreate. onViewCreated binds
 * recyclerView and progressBar and starts onAfterViews. onAfterViews and getPreview run on
 * BackgroundExecutor, while initAdapter and refreshFilterPreviews are posted to the UI thread, so
 * decoding and rendering stay off the main thread and list changes happen on it.
 */
package com.quadavan.hiyd.photo.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FilterFragment_
    extends FilterFragment
    implements HasViews, OnViewChangedListener {

    public final static String URL_ARG = "url";
    public final static String ROTATION_ARG = "rotation";
    public final static String SCALE_TYPE_ARG = "scaleType";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap lasts only around init_, so registration goes to this fragment's own
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.photo_fragment_filter, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared with the view; a UI task that runs afterwards finds recyclerView null and
        // returns at the guard in initAdapter or refreshFilterPreviews.
        recyclerView = null;
        progressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
            if (args_.containsKey(ROTATION_ARG)) {
                rotation = args_.getInt(ROTATION_ARG);
            }
            if (args_.containsKey(SCALE_TYPE_ARG)) {
                scaleType = args_.getInt(SCALE_TYPE_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the selected filter index across recreation; restoreSavedInstanceState_ reads it
        // back under the same key.
        outState.putInt("filterPosition", filterPosition);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Without saved state, filterPosition keeps its default of 0, so the first preview shows
        // as selected.
        if (savedInstanceState == null) {
            return;
        }
        filterPosition = savedInstanceState.getInt("filterPosition");
    }

    @Override
    void initAdapter() {
        // Posted with no delay to the UI thread, because getPreview calls this from a background
        // thread and building the adapter touches views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FilterFragment_.super.initAdapter();
            }
        }, 0L);
    }

    @Override
    void refreshFilterPreviews() {
        // Also posted to the UI thread, since the background preview loop calls it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FilterFragment_.super.refreshFilterPreviews();
            }
        }, 0L);
    }

    @Override
    void onAfterViews() {
        // The url's decode blocks, so it runs off the UI thread too.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The parent decodes here; its call to getPreview reaches the override below,
                    // which queues a second background task instead of rendering on this one.
                    FilterFragment_.super.onAfterViews();
                } catch (Throwable e) {
                    // Throwables are handed to the default uncaught-exception handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getPreview(final Bitmap bitmap) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Renders every filter preview on this background thread; the overrides above
                    // post its initAdapter and refreshFilterPreviews calls back to the UI thread.
                    FilterFragment_.super.getPreview(bitmap);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FilterFragment> {

        @Override
        public FilterFragment build() {
            FilterFragment_ fragment_ = new FilterFragment_();
            // The Bundle set here is what injectFragmentArguments_ reads during onCreate; unset
            // keys leave url null and rotation and scaleType at 0.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

        public FragmentBuilder_ rotation(int rotation) {
            args.putInt(ROTATION_ARG, rotation);
            return this;
        }

        public FragmentBuilder_ scaleType(int scaleType) {
            args.putInt(SCALE_TYPE_ARG, scaleType);
            return this;
        }
    }

}
