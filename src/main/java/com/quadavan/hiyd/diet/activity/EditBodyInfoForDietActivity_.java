/*
 * Subclass that binds views, reads the modify extra and starts the edit screen. onCreate installs
 * its own notifier, registers itself and reads the extras, then runs the parent onCreate and
 * restores the previous notifier. It then sets the layout, and every setContentView overload fires
 * onViewChanged. onViewChanged looks up the views, attaches click listeners that forward to the
 * parent's handlers, sets up the toolbar and finally calls onAfterViews, which starts the data
 * load. IntentBuilder_ builds the launch intent with the modify extra and starts it for a result
 * from a support fragment, a platform fragment or an activity.
 */
package com.quadavan.hiyd.diet.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.quadavan.hiyd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditBodyInfoForDietActivity_
    extends EditBodyInfoForDietActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each instance has its own notifier, so view-change callbacks reach only this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in while init_ runs, so the registration in init_ lands
        // on this instance's notifier. The previous one is restored right after the parent
        // onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after onCreate triggers onViewChanged, so views are bound before
        // getData's callback can touch them.
        setContentView(R.layout.diet_activity_edit_body_info);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier installed in onCreate, not on whichever one was active before.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each overload notifies, so views are looked up and listeners attached again whenever the
     * content view is replaced.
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

    public static EditBodyInfoForDietActivity_.IntentBuilder_ intent(Context context) {
        return new EditBodyInfoForDietActivity_.IntentBuilder_(context);
    }

    public static EditBodyInfoForDietActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EditBodyInfoForDietActivity_.IntentBuilder_(fragment);
    }

    public static EditBodyInfoForDietActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new EditBodyInfoForDietActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks that id; each listener below is attached
        // only when its view was found.
        appBarLayout = hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = hasViews.internalFindViewById(R.id.custom_title_name);
        ageTextView = hasViews.internalFindViewById(R.id.ageTextView);
        heightTextView = hasViews.internalFindViewById(R.id.heightTextView);
        weightTextView = hasViews.internalFindViewById(R.id.weightTextView);
        targetLayout = hasViews.internalFindViewById(R.id.targetLayout);
        factorLayout = hasViews.internalFindViewById(R.id.factorLayout);
        submitButton = hasViews.internalFindViewById(R.id.submitButton);
        // These tag views are kept only as locals; their ids are what selectTarget and
        // selectFactor match against.
        View increaseView = hasViews.internalFindViewById(R.id.increaseTextView);
        View reducedView = hasViews.internalFindViewById(R.id.reducedTextView);
        View shapingView = hasViews.internalFindViewById(R.id.shapingTextView);
        View sitView = hasViews.internalFindViewById(R.id.sitTextView);
        View moveView = hasViews.internalFindViewById(R.id.moveTextView);
        View sportView = hasViews.internalFindViewById(R.id.sportTextView);
        {
            if (ageTextView!= null) {
                ageTextView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ageTextView(view);
                        }
                    });
            }
            if (heightTextView!= null) {
                heightTextView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            heightTextView(view);
                        }
                    });
            }
            if (weightTextView!= null) {
                weightTextView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            weightTextView(view);
                        }
                    });
            }
            if (increaseView!= null) {
                increaseView .setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            increaseTextView(view);
                        }
                    });
            }
            if (reducedView!= null) {
                reducedView .setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            reducedTextView(view);
                        }
                    });
            }
            if (shapingView!= null) {
                shapingView .setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shapingTextView(view);
                        }
                    });
            }
            if (sitView!= null) {
                sitView .setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sitTextView(view);
                        }
                    });
            }
            if (moveView!= null) {
                moveView .setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            moveTextView(view);
                        }
                    });
            }
            if (sportView!= null) {
                sportView .setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sportTextView(view);
                        }
                    });
            }
            if (submitButton!= null) {
                submitButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitButton();
                        }
                    });
            }
        }
        {
            setupToolbar();
        }
        // Runs last, so the data request starts only after all views and listeners are in place.
        onAfterViews();
    }

    /**
     * modify keeps its default of false when there are no extras or the key is absent.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MODIFY_EXTRA)) {
                modify = ((boolean) extras_.getBoolean(MODIFY_EXTRA));
            }
        }
    }

    /**
     * Reads the extra again so modify follows the latest intent given to the activity.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static final String MODIFY_EXTRA = "modify";

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditBodyInfoForDietActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditBodyInfoForDietActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment so the result is
         * delivered back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EditBodyInfoForDietActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), EditBodyInfoForDietActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries the support fragment first, then the platform fragment, then an Activity context.
         * A plain Context falls back to startActivity, where no result can come back. The
         * support-fragment path does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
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

        /**
         * Stores the flag under MODIFY_EXTRA, and injectExtras_ reads it from there.
         */
        public EditBodyInfoForDietActivity_.IntentBuilder_ modify(boolean modify) {
            return super.extra(MODIFY_EXTRA, modify);
        }

    }

}
