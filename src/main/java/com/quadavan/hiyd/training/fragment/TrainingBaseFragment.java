/*
 * Base for training screens that open and close with a circular reveal centred on a point. It also
 * consumes touches that reach its root view and reports attach, view creation and detach to a host
 * activity that implements FragmentListener. newInstance builds a subclass and stores the source
 * view's centre and the orientation as arguments. The reveal runs only on Lollipop or later and
 * only when centerX and centerY are both positive. closeFragment either animates out first or
 * closes at once.
 */
package com.quadavan.hiyd.training.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.UIUtils;

public abstract class TrainingBaseFragment extends BaseFragment {

    /**
     * Centre of the reveal in screen coordinates. A value of 0 or below disables both animations.
     */
    int centerX;
    int centerY;
    int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private FragmentListener listener;

    /**
     * Uses reflection, so the class needs an accessible no-argument constructor. On either
     * reflection failure the stack trace is printed and null is returned.
     */
    public static Fragment newInstance(Class<? extends TrainingBaseFragment> kclass, View sourceView, int orientation) {
        Fragment fragment = null;
        try {
            fragment = kclass.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (fragment != null) {
            Bundle args = new Bundle();
            // With no source view, no centre keys are written and only the orientation is stored.
            if(sourceView != null) {
                Rect rect = new Rect();
                sourceView.getGlobalVisibleRect(rect);
                args.putInt("centerX", rect.centerX());
                args.putInt("centerY", rect.centerY());
            }
            args.putInt("orientation", orientation);
            fragment.setArguments(args);
        }
        return fragment;
    }

    void baseAfterViews(){
        FragmentActivity context = getActivity();
        final View view = getView();

        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (centerX > 0 && centerY > 0) {
                    int x = centerX;
                    int y = centerY;
                    float radius;
                    // Example for a 1080x1920 screen with centre (300,400): 300 < 960 gives x =
                    // 1920 - 300 = 1620, and 400 < 540 gives y = 1080 - 400 = 680. The radius is
                    // hypot(1620, 680), about 1757. The larger dimension always bounds x and the
                    // smaller one y.
                    if (x < Math.max(UIUtils.screenWidth, UIUtils.screenHeight) / 2) {
                        x = Math.max(UIUtils.screenWidth, UIUtils.screenHeight) - x;
                    }
                    if (y < Math.min(UIUtils.screenWidth, UIUtils.screenHeight) / 2) {
                        y = Math.min(UIUtils.screenWidth, UIUtils.screenHeight) - y;
                    }
                    radius = (float) Math.hypot(x, y);
                    Animator anim = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0f, radius);
                    anim.start();
                }
            }

            // Returning true from onDown makes the detector report the down event as handled. The
            // touch listener therefore consumes gestures on the root view instead of letting them
            // reach views behind the fragment.
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            if(this.listener != null){
                listener.onViewCreated(view);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements FragmentListener, and only then is it
        // told about the attach.
        if(context instanceof FragmentListener)
            listener = (FragmentListener)context;
        if(this.listener != null)
            this.listener.onAttach(context);
    }

    public void onCallBackActivity(){

    }

    @Override
    public void onDetach() {
        // The subclass hook runs before the listener is told about the detach, which identifies
        // this fragment by its simple class name.
        onCallBackActivity();
        if(listener != null){
            listener.onDetach(this.getClass().getSimpleName());
        }
        super.onDetach();
        // Cleared after the parent's detach so the host activity is no longer referenced.
        listener = null;
    }

    public void closeFragment() {
        // Before Lollipop there is no circular reveal, so the fragment closes immediately.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            close();
            return;
        }

        if (centerX > 0 && centerY > 0) {
            int x = centerX;
            int y = centerY;
            float radius;
            final View v = getView();
            if (v != null) {
                if(x < Math.max(UIUtils.screenWidth, UIUtils.screenHeight) / 2) {
                    x = Math.max(UIUtils.screenWidth, UIUtils.screenHeight) - x;
                }
                if(y < Math.min(UIUtils.screenWidth, UIUtils.screenHeight) / 2) {
                    y = Math.min(UIUtils.screenWidth, UIUtils.screenHeight) - y;
                }
                radius = (float) Math.hypot(x, y);

                // Shrinks the reveal from the full radius to zero. When it ends, the view is
                // hidden and the fragment is removed.
                Animator anim = ViewAnimationUtils.createCircularReveal(v, centerX, centerY, radius, 0f);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(View.GONE);
                        close();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                anim.start();
            }
        } else {
            close();
        }
    }

    private void close() {
        if (getFragmentManager() == null)
            return;

        // With an empty back stack, this fragment is removed directly, and commitAllowingStateLoss
        // lets that commit go through even after state has been saved. Otherwise the top
        // back-stack entry is popped.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.remove(this);
            trans.commitAllowingStateLoss();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    public interface FragmentListener{
        void onAttach(Context context);
        void onViewCreated(View view);

        void onDetach(String name);
    }
}
