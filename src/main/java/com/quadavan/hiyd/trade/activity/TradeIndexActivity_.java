/*
 * Subclasses TradeIndexActivity to inject the sign-tips preference, bind views and click handlers,
 * move presenter callbacks onto the main thread, and build intents that open this page. onCreate
 * makes its own notifier current while init_ registers the activity as a listener. The later
 * setContentView fires onViewChanged, which binds fields, sets up the toolbar and calls
 * doAfterViews. IntentBuilder_ launches the page from a context, a platform fragment or a support
 * fragment.
 */
package com.quadavan.hiyd.trade.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.settings.pref.SignTipsSetting_;
import com.quadavan.hiyd.trade.db.remote.TradeSign;
import com.quadavan.hiyd.trade.db.remote.TradeSignResult;
import com.quadavan.hiyd.training.base.ViewItemData;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TradeIndexActivity_
    extends TradeIndexActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that init_ registers with it, then restores the
        // previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last: notifyViewChanged then runs onViewChanged, so doAfterViews runs after
        // super.onCreate. Any later setContentView call would run it again.
        setContentView(R.layout.trade_activity_index);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Assigned before the layout is set because doAfterViews builds the popup, which reads
        // this preference.
        signTips_ = new SignTipsSetting_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static TradeIndexActivity_.IntentBuilder_ intent(Context context) {
        return new TradeIndexActivity_.IntentBuilder_(context);
    }

    public static TradeIndexActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new TradeIndexActivity_.IntentBuilder_(fragment);
    }

    public static TradeIndexActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new TradeIndexActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only views that get click handlers are null-checked; the other fields are assigned
        // whatever lookup returns.
        appBarLayout = (AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        customTitleName = (TextView) hasViews.internalFindViewById(R.id.custom_title_name);
        gold = hasViews.internalFindViewById(R.id.gold);
        ctrlDown = hasViews.internalFindViewById(R.id.ctrl_down);
        mission = hasViews.internalFindViewById(R.id.mission);
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        signinLayout = hasViews.internalFindViewById(R.id.signin_layout);
        ptrFrameLayout = hasViews.internalFindViewById(R.id.refresh_ptr_layout);
        View view_wenhao = hasViews.internalFindViewById(R.id.wenhao);
        if (mission!= null) {
            mission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TradeIndexActivity_.this.mission();
                }
            });
        }
        if (view_wenhao!= null) {
            view_wenhao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TradeIndexActivity_.this.wenhao();
                }
            });
        }
        if (ctrlDown!= null) {
            ctrlDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TradeIndexActivity_.this.ctrlDown();
                }
            });
        }
        // Toolbar setup runs before doAfterViews, whose popup is anchored below the toolbar.
        setupToolbar();
        doAfterViews();
    }

    @Override
    public void renderSign(final TradeSign sign) {
        // UiThreadExecutor runs the parent's method on the main thread, so the presenter may call
        // it from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TradeIndexActivity_.super.renderSign(sign);
            }
        }, 0L);
    }

    @Override
    public void openSign() {
        // Delayed one second. The parent checks isFinishing and isFinish when it runs, so an
        // activity closed in the meantime shows no popup.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TradeIndexActivity_.super.openSign();
            }
        }, 1000L);
    }

    @Override
    public void renderHeader() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TradeIndexActivity_.super.renderHeader();
            }
        }, 0L);
    }

    @Override
    public void doAfterSign(final TradeSignResult result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TradeIndexActivity_.super.doAfterSign(result);
            }
        }, 0L);
    }

    @Override
    void hideDialog() {
        // Delayed two seconds, so after doAfterSign the popup stays open briefly while
        // ShuangbeiDialog appears at once.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TradeIndexActivity_.super.hideDialog();
            }
        }, 2000L);
    }

    @Override
    public void renderToRecycleView(final List<ViewItemData> items) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TradeIndexActivity_.super.renderToRecycleView(items);
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TradeIndexActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TradeIndexActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), TradeIndexActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), TradeIndexActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Dispatch order: the support fragment first (without lastOptions), then the platform
         * fragment, then an Activity context through ActivityCompat. A non-Activity context uses
         * plain startActivity, and no result is returned for requestCode.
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
