/*
 * Connects PhotoFragment to the Android lifecycle. In onCreate it reads the select, labels and
 * social arguments and any saved lists, then it inflates the photo layout. Once the view exists it
 * looks up the views, attaches the Next button's click handler and calls onAfterViews. It also
 * runs loadAlbum and loadPhoto on a background executor and posts updateAlbumList and
 * updatePhotoList to the UI thread, so the parent's load chain does data work off the main thread
 * and view work on it. The nested builder creates instances with those arguments already set.
 */
package com.quadavan.hiyd.photo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.photo.model.AlbumModel;
import com.quadavan.hiyd.photo.view.CropImageViewLayout;
import com.quadavan.hiyd.photo.view.EditImageView;

import java.io.Serializable;
import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoFragment_ extends PhotoFragment implements HasViews, OnViewChangedListener {

    /**
     * Argument keys shared by the builder and injectFragmentArguments_.
     */
    public static final String SELECT_ARG = "select";

    public static final String LABELS_ARG = "labels";

    public static final String SOCIAL_ARG = "social";

    /**
     * Collects this fragment as a listener during onCreate and calls it back once the view is
     * created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Root view from onCreateView; it is null before that and after onDestroyView, and
     * internalFindViewById then returns null.
     */
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's own notifier is made current while init_ runs, so the listener
        // registration inside it attaches here; the earlier notifier is put back afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the photo layout when the parent supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.photo_fragment_photo, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference once the view is gone; onViewChanged sets them again when a
        // new view is created.
        contentView_ = null;
        appBarLayout = null;
        cropLayout = null;
        editImageView = null;
        recyclerView = null;
        albumSpinner = null;
        nextBtn = null;
    }

    /**
     * Arguments are read before saved state, and both happen before the parent's onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views now that the hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.app_bar_layout));
        cropLayout = ((CropImageViewLayout) hasViews.internalFindViewById(R.id.crop_layout));
        editImageView = ((EditImageView) hasViews.internalFindViewById(R.id.edit_image_view));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        albumSpinner = ((Spinner) hasViews.internalFindViewById(R.id.albumSpinner));
        nextBtn = hasViews.internalFindViewById(R.id.nextBtn);
        {
            View view = nextBtn;
            // The button may be missing from the layout, so the click listener is attached only
            // when it is found.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhotoFragment_.this.nextBtn(view);
                    }
                });
            }
        }
        // Runs only after every view field is set, since it reads appBarLayout's minimum height.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Each flag keeps its default unless its key is present, and labels may remain null.
        if (args_ != null) {
            if (args_.containsKey(SELECT_ARG)) {
                select = args_.getBoolean(SELECT_ARG);
            }
            if (args_.containsKey(LABELS_ARG)) {
                labels = args_.getStringArrayList(LABELS_ARG);
            }
            if (args_.containsKey(SOCIAL_ARG)) {
                social = args_.getBoolean(SOCIAL_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are saved so restoreSavedInstanceState_ can put them back in the next
        // onCreate; either may still be null if loading had not finished.
        outState.putParcelableArrayList("photoModels", photoModels);
        outState.putSerializable("albumModels", ((Serializable) albumModels));
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        photoModels = savedInstanceState.getParcelableArrayList("photoModels");
        albumModels = ((ArrayList<AlbumModel> ) savedInstanceState.getSerializable("albumModels"));
    }

    @Override
    void updateAlbumList() {
        // Posted with no delay; PhotoFragment_.super reaches the parent's version, so the call
        // does not loop back into this override.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PhotoFragment_.super.updateAlbumList();
            }
        }
        , 0L);
    }

    @Override
    void updatePhotoList() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PhotoFragment_.super.updatePhotoList();
            }
        }
        , 0L);
    }

    @Override
    void loadPhoto(final String album) {
        // Runs the query on a background thread, and any throwable is passed to the default
        // uncaught handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PhotoFragment_.super.loadPhoto(album);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadAlbum() {
        // Works like loadPhoto, but the task is delayed 200 ms before it starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 200L, "") {
            @Override
            public void execute() {
                try {
                    PhotoFragment_.super.loadAlbum();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * A Fluent API to instantiate the fragment PhotoFragment.
     * 
     * @see #builder()
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PhotoFragment_.FragmentBuilder_, PhotoFragment>
    {


        @Override
        public PhotoFragment build() {
            // Builds this subclass so all the lifecycle wiring above applies, with the collected
            // arguments attached.
            PhotoFragment_ fragment_ = new PhotoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores one argument under its key and returns the builder for chaining.
         */
        public PhotoFragment_.FragmentBuilder_ select(boolean select) {
            args.putBoolean(SELECT_ARG, select);
            return this;
        }

        public PhotoFragment_.FragmentBuilder_ labels(ArrayList<String> labels) {
            args.putStringArrayList(LABELS_ARG, labels);
            return this;
        }

        public PhotoFragment_.FragmentBuilder_ social(boolean social) {
            args.putBoolean(SOCIAL_ARG, social);
            return this;
        }

    }

}
