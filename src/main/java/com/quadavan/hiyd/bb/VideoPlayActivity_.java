/*
 * Subclass that supplies VideoPlayActivity's extras and its single view. onCreate makes this
 * instance's notifier current, registers with it and reads the extras before super.onCreate; then
 * setContentView fires the notifier. As a result, onViewChanged binds video and calls onAfterViews
 * only after courseInfo, weekIndex and dayIndex are set. The nested builder writes those extras
 * under the same keys that injectExtras_ reads.
 */
package com.quadavan.hiyd.bb;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.resp.CourseInfo;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Activity subclass that injects extras and binds views for VideoPlayActivity; launch it through
 * intent().
 */
public final class VideoPlayActivity_
        extends VideoPlayActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * The builder writes and injectExtras_ reads under these keys, so both sides must use the same
     * constants.
     */
    public final static String COURSE_INFO_EXTRA = "courseInfo";
    public final static String WEEK_INDEX_EXTRA = "weekIndex";
    public final static String DAY_INDEX_EXTRA = "dayIndex";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ adds to the current notifier, so this one must be
        // current during init_; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so VideoPlayActivity's video field is still null
        // during its onCreate.
        setContentView(R.layout.bb_activity_video_play);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so replacing the content view binds video again and reruns
        // onAfterViews, which sends the workout request again.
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

    public static VideoPlayActivity_.IntentBuilder_ intent(Context context) {
        return new VideoPlayActivity_.IntentBuilder_(context);
    }

    public static VideoPlayActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new VideoPlayActivity_.IntentBuilder_(fragment);
    }

    public static VideoPlayActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new VideoPlayActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // This is null if the layout lacks R.id.video, which onAfterViews then dereferences.
        video = ((ListBGSYVideoPlayer) hasViews.internalFindViewById(R.id.video));
        onAfterViews();
    }

    private void injectExtras_() {
        // With no extras bundle, or with a key missing, the field keeps its default: courseInfo
        // null, indexes 0.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(COURSE_INFO_EXTRA)) {
                courseInfo = ((CourseInfo) extras_.getSerializable(COURSE_INFO_EXTRA));
            }
            if (extras_.containsKey(WEEK_INDEX_EXTRA)) {
                weekIndex = extras_.getInt(WEEK_INDEX_EXTRA);
            }
            if (extras_.containsKey(DAY_INDEX_EXTRA)) {
                dayIndex = extras_.getInt(DAY_INDEX_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras from a replacement intent; onAfterViews is not run again, so the
        // chosen day stays as it was.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<VideoPlayActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VideoPlayActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity is read here, so the fragment must be attached when the builder is made.
            super(fragment.getActivity(), VideoPlayActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), VideoPlayActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Result target order: support fragment, platform fragment, then Activity context.
            // From a plain Context the activity starts without a result and requestCode is unused.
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

        public VideoPlayActivity_.IntentBuilder_ courseInfo(CourseInfo courseInfo) {
            // Stored as a Serializable extra, matching getSerializable in injectExtras_.
            return super.extra(COURSE_INFO_EXTRA, courseInfo);
        }

        public VideoPlayActivity_.IntentBuilder_ weekIndex(int weekIndex) {
            // Plain int extras; an omitted one reads back as 0.
            return super.extra(WEEK_INDEX_EXTRA, weekIndex);
        }

        public VideoPlayActivity_.IntentBuilder_ dayIndex(int dayIndex) {
            return super.extra(DAY_INDEX_EXTRA, dayIndex);
        }

    }

}
