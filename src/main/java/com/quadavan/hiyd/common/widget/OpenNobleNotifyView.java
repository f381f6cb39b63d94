/*
 * Shows a full-screen badge notification over the current activity: the badge image pops in while
 * eighteen star views twinkle around it, then the view fades out, removes itself and reports the
 * badge id. show loads badge.pic with Glide and, once the image is ready, attaches this view to
 * the activity's decor view and starts the entry animation. dismiss runs the exit animation, which
 * is also scheduled 3300 ms after entry. The DismissListener is called 300 ms after the exit
 * animation ends.
 */
package com.quadavan.hiyd.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.entity.Badge;

public class OpenNobleNotifyView extends FrameLayout {
    private ImageView nobleIv;

    /**
     * Filled in the constructor, index i taking id star_1 + i; startAnim and endAnim both loop
     * over the whole array.
     */
    private ImageView[] star = new ImageView[18];

    private DismissListener dismissListener;
    private Badge badge;

    public OpenNobleNotifyView(Context context, Badge badge, DismissListener dismissListener) {
        super(context);
        this.dismissListener = dismissListener;
        this.badge = badge;
        LayoutInflater.from(context).inflate(R.layout.layout_open_notify, this, true);
        nobleIv = (ImageView) findViewById(R.id.nobleIv);
        // 星星的 id 是连续的
        for (int i = 0; i < star.length; i++) {
            int resId = R.id.star_1 + i;
            star[i] = (ImageView) findViewById(resId);
        }
    }

    public void show() {
        // Nothing is attached or animated until the image arrives, so if the load never succeeds
        // the notification never appears.
        Glide.with(this).load(badge.pic).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                nobleIv.setImageDrawable(resource);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                try {
                    // Requires the context to be an Activity; a failed cast or addView is
                    // swallowed, leaving the view unattached and no animation started.
                    ViewGroup viewGroup = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
                    viewGroup.addView(OpenNobleNotifyView.this, layoutParams);
                    // startAnim is posted rather than called directly, so it runs in a later
                    // UI-thread message after the view has been added.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            startAnim();
                        }
                    });
                }catch (Throwable e){

                }
            }
        });
    }

    public void dismiss() {
        endAnim();
    }

    private void startAnim() {
        // The badge shrinks from twice its size to normal around its own centre over 600 ms, first
        // moving briefly the wrong way and then past the end before settling.
        ScaleAnimation scaleAnimation = new ScaleAnimation(2f, 1, 2f, 1,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(600);
        scaleAnimation.setInterpolator(new AnticipateOvershootInterpolator(1.5f));

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
        alphaAnimation.setDuration(600);

        // false lets each child keep its own interpolator, so only the scale overshoots while the
        // fade keeps the default one.
        AnimationSet setAnim = new AnimationSet(false);
        setAnim.addAnimation(scaleAnimation);
        setAnim.addAnimation(alphaAnimation);
        nobleIv.startAnimation(setAnim);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f, 1.0f);
        for (int i = 0; i < star.length; i++) {
            int delay = 0;
            // Staggers start offsets by index: stars 0, 1 and 2 wait 200, 100 and 150 ms, and the
            // pattern repeats for 3, 4, 5 and so on.
            switch (i % 3) {
                case 0:
                    delay = 200;
                    break;
                case 1:
                    delay = 100;
                    break;
                case 2:
                    delay = 150;
                    break;
            }
            twinkling(star[i], delay);
            // dismiss runs 3300 ms after the entry animation starts, which begins the exit
            // sequence.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 3300);
        }
    }

    public void twinkling(ImageView imageView, final int delay) {
        float fromXValue;
        float toXValue;
        // Stars left of the view's centre drift left, from +0.5 to -1 of their own width, and the
        // rest drift right, so the stars spread outward.
        if (imageView.getX() < getWidth() / 2) {
            fromXValue = 0.5f;
            toXValue = -1.0f;
        } else {
            fromXValue = -0.5f;
            toXValue = 1.0f;
        }

        // Start and end scales are random in [0, 2) on every call, so stars grow or shrink
        // differently each time.
        float fromYValue = (float) (Math.random() * 2);
        float toYValue = (float) (Math.random() * 2);


        ScaleAnimation scaleAnimation = new ScaleAnimation(fromYValue, toYValue,
                fromYValue, toYValue,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(3);
        scaleAnimation.setRepeatMode(Animation.RESTART);

        // Vertically every star rises from half its height below its place to one height above it.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue,
                Animation.RELATIVE_TO_SELF, toXValue, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        translateAnimation.setRepeatCount(3);
        translateAnimation.setRepeatMode(Animation.RESTART);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // A half-cycle sine makes alpha rise from 0 to 1 and fall back to 0 within one run, so
        // each star flashes once instead of staying lit.
        alphaAnimation.setInterpolator(new CycleInterpolator(0.5f));
        alphaAnimation.setRepeatCount(3);
        alphaAnimation.setRepeatMode(Animation.RESTART);


        AnimationSet setAnim = new AnimationSet(false);
        // A duration set on the set is pushed down to all three children, so each lasts 600 ms;
        // the index-based delay becomes the start offset.
        setAnim.setDuration(600);
        setAnim.setStartOffset(delay);


        setAnim.addAnimation(scaleAnimation);
        setAnim.addAnimation(alphaAnimation);
        setAnim.addAnimation(translateAnimation);
        setAnim.setFillAfter(true);
        imageView.startAnimation(setAnim);

        setAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void endAnim() {
        for (int i = 0; i < star.length; i++) {
            // Stars are hidden at once; only the badge image plays the exit animation.
            star[i].setVisibility(GONE);
        }
        // The badge slides up by 30% of its height while fading out over 250 ms, both sharing one
        // interpolator.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.3f);

        AlphaAnimation alphaAnimation1 = new AlphaAnimation(1f, 0);
        AnimationSet setAnim = new AnimationSet(true);
        setAnim.setDuration(250);
        setAnim.addAnimation(translateAnimation);
        setAnim.addAnimation(alphaAnimation1);
        nobleIv.startAnimation(setAnim);

        setAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted so it happens after this animation callback returns rather
                // than during it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ViewGroup parent = (ViewGroup) getParent();
                            parent.removeView(OpenNobleNotifyView.this);
                        } catch (Throwable e) {

                        }
                    }
                });
                if (dismissListener != null) {
                    // Fires 300 ms after the exit ends, and only when a badge is present, passing
                    // its id.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (badge != null)
                                dismissListener.close(badge.id);
                        }
                    }, 300);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    public interface DismissListener {
        void close(long id);
    }
}
