/*
 * Shows a dismissible suggestion panel: the stored avatar and nickname, then a message, a
 * suggestion and one column per detail entry. Data comes from a request built from the userInfo
 * argument plus target and factor. When userInfo is absent it comes from the response argument
 * instead. Both paths end in handleResponse. The panel slides in once views are bound and slides
 * out in finish, which removes the fragment only when the exit animation ends. Tapping outside the
 * content panel dismisses it, but that listener is installed only after a reply has been rendered.
 */
package com.quadavan.hiyd.diet.fragment;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.diet.model.GetFoodsResponse;
import com.quadavan.hiyd.diet.model.UserInfo;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import okhttp3.HttpUrl;
import okhttp3.Request;

@EFragment(R.layout.diet_dialog_suggest)
public class DietSuggestFragment extends BaseFragment {

    @ViewById
    ImageView avatarImageView;
    @ViewById
    TextView nickTextView;
    @ViewById
    LinearLayout detailLayout;
    @ViewById
    TextView contentTextView;
    @ViewById
    TextView suggestTextView;
    @ViewById
    View rootView;
    @ViewById
    View contentView;

    /**
     * Request inputs. When userInfo is null no request is made and the passed response is rendered
     * instead.
     */
    @FragmentArg("userInfo")
    UserInfo   userInfo;
    @FragmentArg("response")
    GetFoodsResponse response;
    @FragmentArg("factor")
    float           factor;
    @FragmentArg("target")
    int             target;

    @Pref
    UserPrefs_ userPrefs;

    GetFoodsResponse.Info info;
    /**
     * Metabolism formatted to one decimal, e.g. 1523.46 gives 1523.5 followed by the unit text. It
     * stays null when the reply has no args.
     */
    String               kcal;

    @AfterViews
    void onAfterViews(){
        contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_right_top_in));
        // The avatar URL comes from stored preferences. The placeholder shows while loading and
        // the fallback when the stored value is null. A large corner radius rounds the image.
        Glide.with(this)
                .load(userPrefs.head().get())
                .placeholder(R.mipmap.icon_edit_portrait)
                .fallback(R.mipmap.icon_edit_portrait)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(200)))
                .into(avatarImageView);

        nickTextView.setText(userPrefs.nick().get());

        getData();

    }

    @Click
    void submitButton() {
        // The submit button only dismisses the panel, through the same exit animation as a
        // backdrop tap.
        finish();
    }


    /**
     * If neither userInfo nor response is present, nothing is rendered and the backdrop-tap
     * dismissal is never installed.
     */
    void getData() {
        if (userInfo != null) {
            HttpUrl.Builder urlBuilder;
            urlBuilder = HttpUrl.parse(HiApplication.DOMAIN_M + "/appFood/ysjsq").newBuilder();
            urlBuilder.addQueryParameter("sex", String.valueOf(userInfo.sex));
            urlBuilder.addQueryParameter("age", String.valueOf(userInfo.age));
            urlBuilder.addQueryParameter("height", String.valueOf(userInfo.height));
            urlBuilder.addQueryParameter("weight", String.valueOf(userInfo.weight));
            urlBuilder.addQueryParameter("target", String.valueOf(target));
            // factor is sent as Java's float text, e.g. 1.2f becomes 1.2.
            urlBuilder.addQueryParameter("factor", String.valueOf(factor));
            Request request = new Request.Builder().url(urlBuilder.build()).build();
            OKHttp okHttp = new OKHttp.Builder(this)
                    .cacheType(4)
                    .build();
            okHttp.enqueue(request, new ResponseCallback<GetFoodsResponse>() {
                @Override
                public void onResponse(int i, GetFoodsResponse data) throws Exception {
                    handleResponse(data);
                }
            });
        } else {
            if (response != null) {
                handleResponse(response);
            }
        }
    }

    /**
     * Rebuilds the panel contents from one reply. A null reply leaves every view as it was.
     */
    void handleResponse(GetFoodsResponse data){
        if (data == null) return;
        if (data.args != null) {
            // %.1f follows the default locale, so the decimal separator may be a comma.
            kcal = String.format("%.1f千卡", data.args.metabolism);
        }

        info = data.info;
        contentTextView.setText(info.message);
        suggestTextView.setText(info.suggest);
        // Cleared first so that rendering a second reply replaces the columns rather than
        // appending duplicates.
        detailLayout.removeAllViews();
        for (int i = 0; i < info.detail.size(); i++) {
            GetFoodsResponse.Info.Detail detail = info.detail.get(i);
            stringFormat(detail.name, detail.flag, detail.value);
        }

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The tap dismisses on ACTION_DOWN and consumes that event. Later events of the
                // gesture return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    finish();
                    return true;
                }
                return false;
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch on the content panel keeps it from reaching rootView's
                // listener, so taps inside the panel never dismiss it.
                return true;
            }
        });
    }

    /**
     * Removal waits for onAnimationEnd, so the slide-out plays fully before the fragment leaves
     * the manager.
     */
    public void finish() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_right_top_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(DietSuggestFragment.this)
                        .commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(animation);
    }

    /**
     * Adds one column to detailLayout: the title, the flag text, a blank line, then the value in
     * the primary color. For title A, text B and value 12 the string is A\nB\n\n12, and
     * lastIndexOf finds the newline at index 4. The span then covers 4 to 7: the value plus the
     * newline before it. If the value itself holds a newline, only the part after its last newline
     * is colored.
     */
    void stringFormat(String title, String text, String value) {
        TextView  textView   = new TextView(getActivity());
        textView.setTextColor(getResources().getColor(R.color.textColorC));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(UIUtils.dip2px(2), 0, UIUtils.dip2px(2), 0);
        String string = String.format("%s\n%s\n\n%s", title, text, value);
        int startIdx = string.lastIndexOf("\n");
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                startIdx, string.length(), Spanned.SPAN_COMPOSING);
        textView.setText(builder);
        // Width 0 with weight 1 splits the row evenly, e.g. three detail entries each take a
        // third.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        detailLayout.addView(textView, params);
    }


}
