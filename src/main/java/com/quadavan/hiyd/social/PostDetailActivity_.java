/*
 * Subclass that wires up PostDetailActivity: it copies intent extras into the parent's fields,
 * sets the layout, and when views change it looks them up, sets up the toolbar and calls bindData.
 * onCreate swaps in this instance's notifier around init_ and super.onCreate, so the registration
 * made in init_ lands on it, and every setContentView overload then fires onViewChanged.
 * IntentBuilder_ offers typed setters whose keys match the constants read back in injectExtras_,
 * and starts the screen from a context, a platform fragment or a support fragment.
 */
package com.quadavan.hiyd.social;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.model.PostMediaInfo;
import com.quadavan.hiyd.social.model.UserBean;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostDetailActivity_ extends PostDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys must match the strings the IntentBuilder_ setters use.
     */
    public final static String POST_ID_EXTRA = "postId";
    public final static String USER_EXTRA = "user";
    public final static String PHOTO_EXTRA = "photo";
    public final static String MEDIA_TYPE_EXTRA = "mediaType";
    public final static String MEDIA_INFO_EXTRA = "mediaInfo";
    public final static String TO_COMMENT_EXTRA = "toComment";
    /**
     * Owned by this instance; notifying it runs onViewChanged for each listener registered while
     * it was the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are copied before super.onCreate, and the layout is set only after the previous
        // notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.social_activity_post_detail);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which is this instance's because onCreate
        // swapped it in.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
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

    public static PostDetailActivity_.IntentBuilder_ intent(Context context) {
        return new PostDetailActivity_.IntentBuilder_(context);
    }

    public static PostDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PostDetailActivity_.IntentBuilder_(fragment);
    }

    public static PostDetailActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new PostDetailActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // setupToolbar must run before bindData, because bindData reads the toolbar menu.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        customTitleName = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        commentEt = ((EditText) hasViews.internalFindViewById(R.id.commentEt));
        postCommentTv = ((TextView) hasViews.internalFindViewById(R.id.postCommentTv));
        postCommentAction = hasViews.internalFindViewById(R.id.postCommentAction);
        postProgressBar = hasViews.internalFindViewById(R.id.postProgressBar);
        setupToolbar();
        bindData();
    }

    /**
     * Only keys present in the extras overwrite fields; absent ones keep their current values,
     * which start as 0, null or false.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(POST_ID_EXTRA)) {
                postId = extras_.getLong(POST_ID_EXTRA);
            }
            if (extras_.containsKey(USER_EXTRA)) {
                user = ((UserBean) extras_.getSerializable(USER_EXTRA));
            }
            if (extras_.containsKey(PHOTO_EXTRA)) {
                photo = extras_.getString(PHOTO_EXTRA);
            }
            if (extras_.containsKey(MEDIA_TYPE_EXTRA)) {
                mediaType = extras_.getInt(MEDIA_TYPE_EXTRA);
            }
            if (extras_.containsKey(MEDIA_INFO_EXTRA)) {
                mediaInfo = ((PostMediaInfo) extras_.getSerializable(MEDIA_INFO_EXTRA));
            }
            if (extras_.containsKey(TO_COMMENT_EXTRA)) {
                toComment = extras_.getBoolean(TO_COMMENT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-reads the extras but does not rebind views or reload data.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PostDetailActivity_.IntentBuilder_>
    {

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
         * Each setter stores one extra under the key that injectExtras_ reads.
         */
        public PostDetailActivity_.IntentBuilder_ postId(long postId) {
            return super.extra("postId", postId);
        }

        public PostDetailActivity_.IntentBuilder_ user(UserBean user) {
            return super.extra("user", user);
        }

        public PostDetailActivity_.IntentBuilder_ photo(String photo) {
            return super.extra("photo", photo);
        }

        public PostDetailActivity_.IntentBuilder_ mediaType(int mediaType) {
            return super.extra("mediaType", mediaType);
        }

        public PostDetailActivity_.IntentBuilder_ mediaInfo(PostMediaInfo mediaInfo) {
            return super.extra("mediaInfo", mediaInfo);
        }

        public PostDetailActivity_.IntentBuilder_ toComment(boolean toComment) {
            return super.extra("toComment", toComment);
        }

    }

}
