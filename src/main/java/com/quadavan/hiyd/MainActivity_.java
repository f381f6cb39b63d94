/*
 * Subclass of MainActivity that fills its fields, binds its views and moves two of its methods
 * onto other threads. onCreate makes this instance's notifier current, lets init_ create the
 * preferences, clipboard service, database helper and badge DAO, then runs MainActivity.onCreate
 * and puts the previous notifier back. Only the setContentView that follows fires the notifier, so
 * onViewChanged binds every view field, attaches the click listeners and finally calls
 * onAfterViews. delayHandle is queued on the main thread and doDackground runs on a background
 * executor. onDestroy gives the database helper back, and callers start the screen through the
 * intent() builders.
 */
package com.quadavan.hiyd;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quadavan.hiyd.common.DatabaseHelper;
import com.quadavan.hiyd.common.dao.BadgeDao;
import com.quadavan.hiyd.common.entity.Badge;
import com.quadavan.hiyd.common.widget.NonMotionViewPager;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements HasViews so the notifier can look views up through internalFindViewById, and
 * OnViewChangedListener so it is told when the content view changes.
 */
public final class MainActivity_ extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: it collects the listener registered in init_ and is fired by every
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Obtained from OpenHelperManager in init_ and handed back in onDestroy; the manager counts
     * its users, so each getHelper needs exactly one releaseHelper.
     */
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current while init_ runs, because registerOnViewChangedListener
        // adds to whichever notifier is current; the old one is restored right after
        // super.onCreate so later registrations go elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // MainActivity.onCreate runs after init_, so userPrefs, clipboardManager and badgeDao are
        // already set, but before setContentView, so every view field is still unbound there.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which calls onViewChanged and, through it,
        // onAfterViews.
        setContentView(R.layout.activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException at the typed cast
        // in onViewChanged, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier that onCreate made current, which is why init_ must run
        // inside that window.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        userPrefs = new UserPrefs_(this);
        clipboardManager = ((ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE));
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            // If getDao throws, badgeDao is left unassigned and the error is only logged, so code
            // using it must allow for that.
            badgeDao = new BadgeDao(databaseHelper_.getDao(Badge.class));
        } catch (SQLException e) {
            Log.e("MainActivity_", "Could not create DAO badgeDao", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after the layout is in place, so replacing the content view
        // later binds the fields again and reruns onAfterViews.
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

    /**
     * Each factory returns a fresh builder; chain options on it, then call start or
     * startForResult.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the id is absent from the layout; the cast then passes and
        // the field stays null.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBarLayout));
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawerLayout));
        function = ((ViewGroup) hasViews.internalFindViewById(R.id.function));
        leftFunction = ((ViewGroup) hasViews.internalFindViewById(R.id.leftFunction));
        headIv = ((ImageView) hasViews.internalFindViewById(R.id.headIv));
        location = ((TextView) hasViews.internalFindViewById(R.id.location));
        userid = ((TextView) hasViews.internalFindViewById(R.id.userid));
        customTitleNname = ((TextView) hasViews.internalFindViewById(R.id.custom_title_name));
        nickTv = ((TextView) hasViews.internalFindViewById(R.id.nickTv));
        social = ((TextView) hasViews.internalFindViewById(R.id.social));
        follow = ((TextView) hasViews.internalFindViewById(R.id.follow));
        fans = ((TextView) hasViews.internalFindViewById(R.id.fans));
        tabMall = ((RadioButton) hasViews.internalFindViewById(R.id.tab_mall));
        unread = ((TextView) hasViews.internalFindViewById(R.id.unread));
        tabGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.tabGroup));
        viewpager = ((NonMotionViewPager) hasViews.internalFindViewById(R.id.viewpager));
        mine = ((ImageView) hasViews.internalFindViewById(R.id.mine));
        // The follow view is looked up a second time for its listener. This block and every block
        // below skip the listener when the id is missing, so a layout without that view needs no
        // change here.
        View view_follow = hasViews.internalFindViewById(R.id.follow);
        if (view_follow!= null) {
            view_follow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.follow();
                }
            }
            );
        }
        View view_fans = hasViews.internalFindViewById(R.id.fans);
        if (view_fans!= null) {
            view_fans.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.fans();
                }
            }
            );
        }
        View view_social = hasViews.internalFindViewById(R.id.social);
        if (view_social!= null) {
            view_social.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.social();
                }
            }
            );
        }
        View view_badge = hasViews.internalFindViewById(R.id.badge);
        if (view_badge!= null) {
            view_badge.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.badge();
                }
            }
            );
        }
        View view_circle = hasViews.internalFindViewById(R.id.circle);
        if (view_circle!= null) {
            view_circle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.circle();
                }
            }
            );
        }
        View view_report = hasViews.internalFindViewById(R.id.report);
        if (view_report!= null) {
            view_report.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.report();
                }
            }
            );
        }
        View view_fav = hasViews.internalFindViewById(R.id.fav);
        if (view_fav!= null) {
            view_fav.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.fav();
                }
            }
            );
        }
        View view_tag = hasViews.internalFindViewById(R.id.tag);
        if (view_tag!= null) {
            view_tag.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.tag();
                }
            }
            );
        }
        View view_setting = hasViews.internalFindViewById(R.id.setting);
        if (view_setting!= null) {
            view_setting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.setting();
                }
            }
            );
        }
        View view_feedback = hasViews.internalFindViewById(R.id.feedback);
        if (view_feedback!= null) {
            view_feedback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.feedback();
                }
            }
            );
        }
        View view_mine = hasViews.internalFindViewById(R.id.mine);
        if (view_mine!= null) {
            view_mine.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.mine();
                }
            }
            );
        }
        View view_message = hasViews.internalFindViewById(R.id.message);
        if (view_message!= null) {
            view_message.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // message and modifyUser receive the clicked view; the other handlers take no
                    // argument.
                    MainActivity_.this.message(view);
                }
            }
            );
        }
        View view_run = hasViews.internalFindViewById(R.id.run);
        if (view_run!= null) {
            view_run.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.run();
                }
            }
            );
        }
        View view_search = hasViews.internalFindViewById(R.id.search);
        if (view_search!= null) {
            view_search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.search();
                }
            }
            );
        }
        View view_trade = hasViews.internalFindViewById(R.id.trade);
        if (view_trade!= null) {
            view_trade.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.trade();
                }
            }
            );
        }
        View view_invite = hasViews.internalFindViewById(R.id.invite);
        if (view_invite!= null) {
            view_invite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.invite();
                }
            }
            );
        }
        View view_modifyUser = hasViews.internalFindViewById(R.id.modifyUser);
        if (view_modifyUser!= null) {
            view_modifyUser.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.modifyUser(view);
                }
            }
            );
        }
        // Called last, so onAfterViews sees every field bound and every listener attached.
        onAfterViews();
    }

    @Override
    void delayHandle() {
        // Queues the body on the main thread's handler with no delay, so it runs after the current
        // message even when delayHandle is called on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // The qualified super call reaches MainActivity's delayHandle; calling delayHandle
                // here would queue itself again without end.
                MainActivity_.super.delayHandle();
            }
        }, 0L);
    }

    @Override
    void doDackground() {
        // Runs MainActivity's doDackground on the BackgroundExecutor with no delay, so the caller
        // returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.doDackground();
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught-exception handler together
                    // with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first; the helper is released afterwards and the field is cleared
        // so nothing here touches a released helper.
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
    }

    /**
     * Builds the intent for MainActivity_ and remembers which fragment, if any, should receive the
     * result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity is read at construction, so the fragment must be attached by then; a
            // detached fragment gives a null context.
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Result target order: support fragment, then platform fragment, then an Activity
            // context. A plain Context can only start the activity, so requestCode is dropped. The
            // support-fragment call takes no options, so lastOptions applies only on the other
            // paths.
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
            // The returned starter wraps the builder's context, not the fragment.
            return new PostActivityStarter(context);
        }
    }

}
