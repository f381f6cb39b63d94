/*
 * Subclass of PostCreateTopicActivity that binds its views, wires the next button and keeps the
 * search state across recreation. In onCreate, this object is registered with a view-change
 * notifier and searchKeyWord and newTopic are restored from the saved bundle. Setting the layout
 * then fires onViewChanged, which looks up the views, attaches the button's click handler, sets up
 * the toolbar and calls onAfterViews. onSaveInstanceState writes the same two fields back. The
 * nested IntentBuilder_ starts the screen for a result from a support fragment, a platform
 * fragment or a context.
 */
package com.quadavan.hiyd.social;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.model.Topic;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class PostCreateTopicActivity_
    extends PostCreateTopicActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; each setContentView overload fires it, so views are rebound whenever
     * content is replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_ and super.onCreate, so registration
        // lands on this instance's notifier; the previous one is put back before the layout is
        // set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the layout is set, so the restored searchKeyWord and newTopic are in place
        // when onAfterViews builds the adapter and its first refresh picks an endpoint.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged and, through it, onAfterViews.
        setContentView(R.layout.social_activity_create_topic);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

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

    public static PostCreateTopicActivity_.IntentBuilder_ intent(Context context) {
        return new PostCreateTopicActivity_.IntentBuilder_(context);
    }

    public static PostCreateTopicActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PostCreateTopicActivity_.IntentBuilder_(fragment);
    }

    public static PostCreateTopicActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new PostCreateTopicActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        appBarLayout = hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = hasViews.internalFindViewById(R.id.custom_title_name);
        // Every field is looked up before setupToolbar and onAfterViews, which use them; an id
        // missing from the layout leaves that field null.
        ptrFrameLayout = hasViews.internalFindViewById(R.id.refresh_ptr_layout);
        statefulLayout = hasViews.internalFindViewById(R.id.statefulLayout);
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        nextBtn = hasViews.internalFindViewById(R.id.nextBtn);
        // If the layout has no nextBtn, no handler is attached and the parent's null checks skip
        // the label updates.
        if (nextBtn!= null) {
            nextBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PostCreateTopicActivity_.this.nextBtn();
                }

            }
            );
        }
        setupToolbar();
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("searchKeyWord", searchKeyWord);
        // newTopic is stored as Serializable, so Topic and its fields must serialize for the state
        // to be saved.
        bundle.putSerializable("newTopic", newTopic);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a first launch, leaving both fields at their defaults.
        if (savedInstanceState == null) {
            return ;
        }
        searchKeyWord = ((String) savedInstanceState.getString("searchKeyWord"));
        // The restored newTopic becomes the placeholder reinserted at row 0, so a typed topic name
        // survives recreation.
        newTopic = ((Topic) savedInstanceState.getSerializable("newTopic"));
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PostCreateTopicActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, PostCreateTopicActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PostCreateTopicActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PostCreateTopicActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then an Activity context.
            // A non-Activity context falls back to startActivity, which drops the request code so
            // no result returns.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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

    }

}
