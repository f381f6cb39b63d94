/*
 * The activity class that is actually started. It reads the four extras into CreateActivity's
 * fields, sets the layout, finds and wires the two tabs and then calls onAfterViews. It also
 * offers an intent builder for starting it from a context, a framework fragment or a support
 * fragment. The fields are filled before super.onCreate, the views are bound inside setContentView
 * through the view-changed notifier, and onAfterViews runs after the tab lookups.
 */
package com.quadavan.hiyd.photo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.quadavan.hiyd.R;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of CreateActivity that reads its extras, sets the layout and binds the two tabs.
 */
public final class CreateActivity_
    extends CreateActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder methods that write them and by injectExtras_, which
     * reads them.
     */
    public final static String SELECT_EXTRA = "select";
    public final static String LABELS_EXTRA = "labels";
    public final static String SOCIAL_EXTRA = "social";
    public final static String PHOTO_EXTRA = "photo";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current so that init_ registers with it, and the
        // previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the tabs and calls onAfterViews, all
        // within this onCreate.
        setContentView(R.layout.photo_activity_create);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns the view typed as whatever the caller's variable expects.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so the views are rebound whichever one is used.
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

    public static CreateActivity_.IntentBuilder_ intent(Context context) {
        return new CreateActivity_.IntentBuilder_(context);
    }

    public static CreateActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CreateActivity_.IntentBuilder_(fragment);
    }

    public static CreateActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CreateActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A tab missing from the layout stays null and gets no listener.
        tabCamera = hasViews.internalFindViewById(R.id.tab_camera);
        tabPhoto = hasViews.internalFindViewById(R.id.tab_photo);
        if (tabCamera!= null) {
            tabCamera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CreateActivity_.this.tabCamera();
                }
            }
            );
        }
        if (tabPhoto!= null) {
            tabPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CreateActivity_.this.tabPhoto();
                }
            }
            );
        }
        // Runs after the tab fields are assigned, so onAfterViews and switchTag can use both tab
        // views.
        onAfterViews();
    }

    private void injectExtras_() {
        // A missing key keeps the field's default: false, or null for labels.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SELECT_EXTRA)) {
                select = extras_.getBoolean(SELECT_EXTRA);
            }
            if (extras_.containsKey(LABELS_EXTRA)) {
                labels = extras_.getStringArrayList(LABELS_EXTRA);
            }
            if (extras_.containsKey(SOCIAL_EXTRA)) {
                social = extras_.getBoolean(SOCIAL_EXTRA);
            }
            if (extras_.containsKey(PHOTO_EXTRA)) {
                photo = extras_.getBoolean(PHOTO_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(android.content.Intent newIntent) {
        super.setIntent(newIntent);
        // Reading the extras again updates the fields for a new intent, and keys absent from it
        // leave the old values. onAfterViews is not rerun, so the fragments keep the values they
        // were built with.
        injectExtras_();
    }

    /**
     * Builds the intent for CreateActivity_ and remembers which fragment, if any, should receive
     * the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CreateActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CreateActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment must already
            // be attached when the builder is made.
            super(fragment.getActivity(), CreateActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CreateActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment gets the result first, then a framework fragment, then an
            // activity context; any other context starts the screen without a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public CreateActivity_.IntentBuilder_ select(boolean select) {
            // Each setter stores its value under the key injectExtras_ reads and returns the
            // builder for chaining.
            return super.extra(SELECT_EXTRA, select);
        }

        public CreateActivity_.IntentBuilder_ labels(ArrayList<String> labels) {
            return super.stringArrayListExtra(LABELS_EXTRA, labels);
        }

        public CreateActivity_.IntentBuilder_ social(boolean social) {
            return super.extra(SOCIAL_EXTRA, social);
        }

        public CreateActivity_.IntentBuilder_ photo(boolean photo) {
            return super.extra(PHOTO_EXTRA, photo);
        }
    }

}
