/*
 * Connects PostDetailActivity to its layout, the postId it opens with and the keyboard service,
 * using AndroidAnnotations. onCreate puts this activity's notifier in place, registers on it,
 * fetches the InputMethodManager and reads extras, all before the parent's onCreate. It then
 * restores the earlier notifier and sets the layout. Each setContentView overload leads to
 * onViewChanged, which fills the header and comment-bar views, sets click handlers for the user
 * area, the like button and the send button, and then calls setupToolbar and bindData.
 * IntentBuilder_ carries the post id and starts the screen from a Context or either kind of
 * Fragment.
 */
package com.quadavan.hiyd.social.v2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public final class PostDetailActivity_
    extends PostDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The extra key shared by IntentBuilder_.postId and injectExtras_.
     */
    public static final String POST_ID_EXTRA = "postId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers through a static call that targets the current notifier, so this
        // activity's notifier has to be current first. Restoring the previous one after
        // super.onCreate keeps later registrations away from this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // postId and inputMethodManager are both set before super.onCreate, so the parent's
        // onCreate can already use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so view binding and bindData run only after the
        // parent's setup.
        setContentView(R.layout.social_v2_activity_post_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked generic cast chosen by the assignment target. A wrong view type fails with
        // ClassCastException in onViewChanged, and an id missing from the layout yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Looked up once per activity and kept for showing and hiding the keyboard around the
        // comment box.
        this.inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the parent's call, so the lookups in onViewChanged find the
        // new layout.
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

    public static PostDetailActivity_.IntentBuilder_ intent(Context context) {
        return new PostDetailActivity_.IntentBuilder_(context);
    }

    public static PostDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PostDetailActivity_.IntentBuilder_(fragment);
    }

    public static PostDetailActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PostDetailActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after each setContentView call. A second call looks up the views again, adds new
        // listeners and calls bindData again.
        this.appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        this.customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        this.recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        this.commentEt = ((EditText) hasViews.internalFindViewById(R.id.commentEt));
        this.postCommentTv = ((TextView) hasViews.internalFindViewById(R.id.postCommentTv));
        this.statefulLayout = ((StatefulLayout) hasViews.internalFindViewById(R.id.statefulLayout));
        // postCommentAction and rootView are kept as plain Views, with no cast.
        this.postCommentAction = hasViews.internalFindViewById(R.id.postCommentAction);
        this.postProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.postProgressBar));
        this.rootView = hasViews.internalFindViewById(R.id.rootView);
        this.name = ((TextView) hasViews.internalFindViewById(R.id.name));
        this.time = ((TextView) hasViews.internalFindViewById(R.id.time));
        this.locale = ((TextView) hasViews.internalFindViewById(R.id.locale));
        this.like = ((TextView) hasViews.internalFindViewById(R.id.like));
        this.head = ((ImageView) hasViews.internalFindViewById(R.id.head));
        // The user area is not kept in a field. It only forwards clicks, together with the clicked
        // view, to user(View).
        View view_user = hasViews.internalFindViewById(R.id.user);
        // Each listener is added only when its view exists, so a layout without one of these ids
        // leaves that action unbound and does not throw.
        if (view_user!= null) {
            view_user.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PostDetailActivity_.this.user(view);
                }
            }
            );
        }
        if (this.like!= null) {
            // like is looked up above, so the null check here covers layouts without the like
            // button.
            this.like.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PostDetailActivity_.this.like();
                }
            }
            );
        }
        if (this.postCommentTv!= null) {
            // A tap on the send text goes to postCommentTv(), which does the posting in the parent
            // activity.
            this.postCommentTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PostDetailActivity_.this.postCommentTv();
                }
            }
            );
        }
        // Listeners are set before bindData, so the views are clickable as soon as data is shown.
        setupToolbar();
        bindData();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A missing key leaves postId unchanged rather than resetting it.
            if (extras_.containsKey(POST_ID_EXTRA)) {
                this.postId = extras_.getLong(POST_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent passed to setIntent updates postId. The screen is not bound again
        // by this call.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PostDetailActivity_.IntentBuilder_>
    {

        /**
         * Only one of these is set, by the constructor used. startForResult reads them to route
         * the result to the fragment that launched the screen.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PostDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PostDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PostDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is the support fragment if one was given, otherwise the platform
            // fragment, otherwise an Activity context. A non-Activity Context only starts the
            // activity and ignores requestCode.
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

        public PostDetailActivity_.IntentBuilder_ postId(long postId) {
            // Stores the id as a long under POST_ID_EXTRA, which injectExtras_ reads with getLong.
            return super.extra(POST_ID_EXTRA, postId);
        }
    }

}
