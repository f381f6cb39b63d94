/*
 * Lets the user review and submit body measurements: age, height and weight through typed dialogs,
 * and six girth values through collapsible ruler wheels. After the views are bound, stored
 * preferences fill the first three rows, and a request fetches saved or default girths plus help
 * texts and pictures into the rulers and `healthInfoConfig`. Tapping a girth row expands its ruler
 * below it and collapses any other open one. Tapping its first child slides in an overlay with a
 * help picture. The send menu item checks every row against `createValidDatas` and submits them as
 * query parameters. Success refreshes the user and closes with `RESULT_OK`.
 */
package com.quadavan.hiyd.personal;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.db.remote.BodyInfo;
import com.quadavan.hiyd.training.db.remote.HealthReport;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.hiyd.welcome.view.RulerWheel;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

@EActivity(R.layout.personal_act_info_fill)
public class PersonalInfoFillActivity extends ToolbarBaseActivity {

    @ViewById
    TextView ageTv;
    @ViewById
    TextView armTv;
    @ViewById
    RulerWheel armRv;
    @ViewById
    TextView bustTv;
    @ViewById
    RulerWheel bustRv;
    @ViewById
    TextView waistsTv;
    @ViewById
    RulerWheel waistsRv;
    @ViewById
    TextView hipsTv;
    @ViewById
    RulerWheel hipsRv;
    @ViewById
    TextView thighTv;
    @ViewById
    TextView iliacTv;
    @ViewById
    RulerWheel iliacRv;
    @ViewById
    RulerWheel thighRv;
    @ViewById
    ImageView questionImg;
    @ViewById
    TextView questionDesc;
    @ViewById
    TextView heightTv;
    @ViewById
    ViewGroup container;
    @ViewById
    TextView weightTv;
    @ViewById
    ViewGroup overlay;
    @ViewById
    ProgressBar questionImgProgress;

    @Pref
    UserPrefs_ userPrefs;
    /**
     * Copied from the fetched `BodyInfo`; nothing else in this class reads it.
     */
    long planJoinId;

    private View.OnClickListener ruleClick ;
    private View.OnClickListener editClick;
    private View.OnClickListener questionClick;

    /**
     * Stays null until `getExtInfo` gets a response, so help overlays cannot open before then.
     */
    private BodyInfo.HealthInfoConfig healthInfoConfig;

    /**
     * Local fields are filled first and the remote fetch is started before any click handling is
     * wired. The handlers rely on a fixed layout: each value TextView sits at index 1 of a row
     * ViewGroup that is a direct child of `container`. Index 0 of a girth row is its help icon,
     * and the next sibling of a girth row holds its RulerWheel.
     */
    @AfterViews
    void onAfterViews() {
        fillUserInfo();
        getExtInfo();
        // Toggles the tapped row, then collapses every other row whose tag is non-null. A non-null
        // tag marks an expanded row, so after any tap at most one ruler is open.
        ruleClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRuleClick(v);

                int count = container.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = container.getChildAt(i);
                    if (view.getTag() != null && v != view) {
                        onRuleClick(view);
                    }
                }
            }
        };
        editClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClick(v);
            }
        };
        questionClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuestionClick(v);
            }
        };

        // The array order fixes the help index stored on each icon: 0 bust, 1 arm, 2 waists, 3
        // hips, 4 thigh, 5 iliac. `onQuestionClick` switches on exactly this mapping.
        int[] ids = {R.id.bustTv, R.id.armTv, R.id.waistsTv, R.id.hipsTv, R.id.thighTv, R.id.iliacTv};
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            // The listener goes on the whole row, not just the text, so taps anywhere on the row
            // toggle the ruler.
            ViewGroup viewGroup = (ViewGroup) findViewById(id).getParent();
            viewGroup.setOnClickListener(ruleClick);
            View questionView = viewGroup.getChildAt(0);
            questionView.setTag(i);
            questionView.setOnClickListener(questionClick);
        }

        // Age, height and weight have no ruler and open a typed input dialog instead.
        ids = new int[]{R.id.ageTv, R.id.heightTv, R.id.weightTv};
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            View view = (View) findViewById(id).getParent();
            view.setOnClickListener(editClick);
        }

    }

    /**
     * Slides the overlay's first child down by its own height while fading it out, both over 300
     * ms. The overlay is hidden only after the animation ends, so the exit stays visible. The
     * `view` argument is not read.
     */
    void overlay(View view) {
        View ch = overlay.getChildAt(0);
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(300);
        set.addAnimation(animation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        set.addAnimation(alphaAnimation);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                overlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ch.startAnimation(set);
    }

    /**
     * Closes an open help overlay before allowing the normal back navigation.
     */
    @Override
    public void onBackPressed() {
        if (overlay.getVisibility() == View.VISIBLE) {
            overlay(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The send item from `getToolbarInflateMenu` triggers validation and submission; other items
     * go to the base class.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            viewReport();
            return true;
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Shows the overlay by sliding its child up from one own-height below while fading from 0.3 to
     * full alpha. The fade lasts 600 ms, longer than the 300 ms slide. The picture and text come
     * from the fetched config, chosen by the index tag set in `onAfterViews`.
     */
    public void onQuestionClick(View v) {
        if(healthInfoConfig == null) {
            return;
        }
        overlay.setVisibility(View.VISIBLE);
        View ch = overlay.getChildAt(0);
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        set.addAnimation(animation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
        alphaAnimation.setDuration(600);
        set.addAnimation(alphaAnimation);
        ch.startAnimation(set);
        int index = (int) v.getTag();
        String image = null;
        String desc = null;
        switch (index) {
            case 0:
                // Only the bust entry depends on gender: a `USER_GENDER` of 2 picks the `fbust`
                // fields, and any other value picks the `mbust` fields.
                if(HiApplication.USER_GENDER == 2) {
                    image = healthInfoConfig.fbustPic;
                    desc = healthInfoConfig.fbustDesc;
                } else {
                    image = healthInfoConfig.mbustPic;
                    desc = healthInfoConfig.mbustDesc;
                }
                break;
            case 1:
                image = healthInfoConfig.armPic;
                desc = healthInfoConfig.armDesc;
                break;
            case 2:
                image = healthInfoConfig.waistsPic;
                desc = healthInfoConfig.waistsDesc;
                break;
            case 3:
                image = healthInfoConfig.hipsPic;
                desc = healthInfoConfig.hipsDesc;
                break;
            case 4:
                image = healthInfoConfig.thighPic;
                desc = healthInfoConfig.thighDesc;
                break;
            case 5:
                image = healthInfoConfig.iliacPic;
                desc = healthInfoConfig.iliacDesc;
                break;
        }
        // The spinner is shown before loading and hidden when Glide delivers the image. Returning
        // false from both listener callbacks lets Glide still set the result on `questionImg`.
        questionImgProgress.setVisibility(View.VISIBLE);
        Glide.with(this).load(image).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                questionImgProgress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(questionImg);
        // An index outside 0..5 leaves `desc` null and `image` null.
        questionDesc.setText(desc);
    }

    /**
     * Builds an input dialog for the row that was tapped, identified by the id of its TextView at
     * index 1. The EditText's tag carries the key that is later matched against `ValidData.tag`.
     * Age and height accept only digits, up to 3 characters. Height and weight also show a unit
     * that is appended to the accepted value.
     */
    public void onEditClick(View v) {
        View view = LayoutInflater.from(v.getContext()).inflate(R.layout.personal_layout_edit_fill_info, null);
        View editVal = view.findViewById(R.id.val);
        TextView unit = (TextView) view.findViewById(R.id.unit);
        TextView errorMessage = (TextView) view.findViewById(R.id.error);
        final TextView tv = (TextView) ((ViewGroup) v).getChildAt(1);
        String title = "";
        String unitStr = "";
        switch (tv.getId()) {
            case R.id.ageTv: {
                ((EditText) editVal).setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                ((EditText) editVal).setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                editVal.setTag("age");
                title = "输入你的年龄";
                break;
            }
            case R.id.heightTv: {
                ((EditText) editVal).setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                ((EditText) editVal).setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                editVal.setTag("height");
                title = "输入你的身高";
                unitStr = "cm";
                break;
            }
            case R.id.weightTv: {
                editVal.setTag("weight");
                title = "输入你的体重";
                unitStr = "kg";
                break;
            }
        }
        unit.setText(unitStr);
        // Passing null as the positive listener and replacing it after `show()` keeps the dialog
        // open when validation fails. The default button handler would dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(view)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = (String) editVal.getTag();
                String valueTxt = ((TextView) editVal).getText().toString();
                // Text that cannot be parsed, such as an empty field, leaves 0. Zero is below
                // every minimum in `createValidDatas`, so it is reported as out of range.
                float value = 0f;
                try {
                    value = Float.parseFloat(valueTxt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                List<ValidData> validDatas = createValidDatas();
                for (ValidData validData : validDatas) {
                    // Only the entry whose tag matches this dialog's key is checked. For example,
                    // age "200" exceeds the max of 150, so the error line shows the title with the
                    // range text "1 - 150…" and the dialog stays open.
                    if (validData.tag == key && (value < validData.min ||  value > validData.max)) {
                        errorMessage.setText(String.format("%s输入错误 %s", validData.title, validData.desc));
                        errorMessage.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // The raw text plus the unit label becomes the row value. For example, "175" for
                // height gives "175cm", and `getValue` later strips the unit again.
                tv.setText(String.format("%s%s", ((TextView) editVal).getText().toString(), unit.getText().toString()));
                dialog.dismiss();
            }
        });
        // The keyboard is requested 200 ms later rather than right away, posted through
        // `container`.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.showSoftInput(editVal, 0);
            }
        }, 200);
    }

    /**
     * Expands or collapses the ruler under row `v`, using the row's tag as the open flag.
     * Collapsing shrinks the ruler layout height from 54dp to 0 over 300 ms, then sets it GONE. It
     * also animates the value text back to its place at normal scale and turns it grey. Expanding
     * reverses this and turns the text red.
     */
    public void onRuleClick(View v) {
        boolean hasChange = v.getTag() != null;

        // The ruler layout is the container child right after the clicked row
        int count = container.getChildCount();
        int layoutIndex = count;
        for (int i = 0; i < count; i++) {
            if (container.getChildAt(i) == v) {
                layoutIndex = i + 1;
                break;
            }
        }

        // Both values are final because the animator listeners use them after this method returns.
        final TextView tv = (TextView) ((ViewGroup) v).getChildAt(1);
        final ViewGroup rulerLayout = (ViewGroup) container.getChildAt(layoutIndex);

        if (hasChange) {
            // Clearing the tag first marks the row closed, so `ruleClick` will not collapse it
            // again.
            v.setTag(null);
            ObjectAnimator textAnimator = ObjectAnimator.ofPropertyValuesHolder(tv,
                    PropertyValuesHolder.ofFloat("translationX", tv.getTranslationX(), 0)
                    , PropertyValuesHolder.ofFloat("scaleX", 1.5f, 1f)
                    , PropertyValuesHolder.ofFloat("scaleY", 1.5f, 1f))
                    .setDuration(300);
            textAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    tv.setTextColor(0xff666666);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            textAnimator.start();

            ValueAnimator animator = ValueAnimator.ofInt(UIUtils.dip2px(54), 0);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rulerLayout.getLayoutParams();
                    params.height = (int) animation.getAnimatedValue();
                    rulerLayout.requestLayout();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    rulerLayout.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();

        } else {
            // Any non-null tag, here `Boolean.FALSE`, marks the row as expanded.
            v.setTag(hasChange);
            // Rows whose server value was 0 have empty text (see `setRulerValue`). Opening them
            // takes the ruler's current default selection, for example "88cm".
            if (TextUtils.isEmpty(tv.getText())) {
                RulerWheel rulerWheel = (RulerWheel) rulerLayout.getChildAt(0);
                tv.setText(rulerWheel.getSelectedValue() + "cm");
            }

            // Before first layout the width is 0, so 60dp is assumed. The text moves left from the
            // row centre to about 10dp from the left edge, offset by half its own width. For
            // example, with a 360px row, 60px text and 20px for 10dp, the shift is -180 + 30 + 20
            // = -130px.
            int width = tv.getWidth();
            if (width == 0) {
                width = UIUtils.dip2px(60);
            }
            ObjectAnimator.ofPropertyValuesHolder(tv,
                    PropertyValuesHolder.ofFloat("translationX", 0, -v.getWidth() / 2 + width / 2 + UIUtils.dip2px(10))
                    , PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f)
                    , PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f))
                    .setDuration(300).start();

            View ruler = rulerLayout.getChildAt(0);
            rulerLayout.setVisibility(View.VISIBLE);
            // The ruler grows horizontally from its centre while the container height animates
            // open alongside it.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            ruler.startAnimation(scaleAnimation);

            rulerLayout.setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofInt(0, UIUtils.dip2px(54));
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rulerLayout.getLayoutParams();
                    params.height = (int) animation.getAnimatedValue();
                    rulerLayout.requestLayout();
                    tv.setTextColor(0xffe04749);
                }
            });
            animator.start();
        }
    }

    /**
     * Fills the three typed rows from preferences. Height and weight fall back to 170 and 60 when
     * unset.
     */
    private void fillUserInfo() {
        long birthday = userPrefs.birthday().get();
        // Age is whole 365-day years, using integer division by 31,536,000,000 ms. A span of 30.9
        // such years shows "30".
        String age = String.valueOf((System.currentTimeMillis() - birthday) / (365L * 24 * 3600 * 1000));
        ageTv.setText(age);

        float height = userPrefs.height().getOr(170f);
        heightTv.setText(String.format("%.0f%s", height, "cm"));

        float weight = userPrefs.weight().getOr(60f);
        // Weight keeps one decimal: 60f becomes "60.0kg". Height is rounded to whole numbers: 170f
        // becomes "170cm".
        weightTv.setText(String.format("%.1f%s", weight, "kg"));
    }

    /**
     * Fills `rulerWheel` with the labels from `begin` to `end`. Whenever `pointNum` is positive,
     * steps of about 0.1 are added between consecutive integers, and none after `end`. Each scroll
     * change writes the new label plus `unit` into `tv`. When `useDefault` is true, the ruler is
     * positioned but `tv` stays as it was, so the row counts as unfilled until opened.
     */
    private void setRulerValue(final TextView tv, RulerWheel rulerWheel, int begin, int end, int pointNum, String value, final String unit, boolean useDefault) {
        List<String> values = new ArrayList<>();
        for (int i = begin; i <= end; i++) {
            values.add("" + i);
            if (pointNum > 0 && i < end) {
                // The fractions come from float sums of 0.1, so their string form follows float
                // rounding.
                for (float v = 0.1f; v < 1f; v += 0.1) {
                    values.add("" + (i + v));
                }
            }
        }
        rulerWheel.setData(values);
        rulerWheel.setScrollingListener(new RulerWheel.OnWheelScrollListener<String>() {
            @Override
            public void onScrollingStarted(RulerWheel wheel) {

            }

            @Override
            public void onChanged(RulerWheel wheel, String from, String to) {
                tv.setText(to + unit);
            }

            @Override
            public void onScrollingFinished(RulerWheel wheel) {

            }
        });
        // Removing ".0" matches the integer label form: "88.0" selects "88", while "72.5" is
        // unchanged.
        rulerWheel.setSelectedValue(value.replace(".0", ""));
        if (!useDefault) {
            tv.setText(value + unit);
        }
    }

    /**
     * Shows a progress dialog and fetches saved measurements. `onFinish` dismisses the dialog
     * after the request ends.
     */
    void getExtInfo() {
        showProgressDialog("获取最近数据");
        String url = HiApplication.DOMAIN + "/healthReport/getMyInfo.do";
        Request queryRequest = new Request.Builder().url(url).build();
        OKHttp okHttp = new OKHttp.Builder(this).cacheType(3).build();
        okHttp.enqueue(queryRequest, new ResponseCallback<BodyInfo>() {

            @Override
            public void onResponse(int code, BodyInfo data) throws Exception {

                planJoinId = data.planJoinId;
                healthInfoConfig = data.healthInfoConfig;

                // A saved value of 0 means none, so the server default positions the ruler and the
                // text is left empty. For example, bust 0 with default 88 selects "88" and leaves
                // `bustTv` blank. The ranges passed here are the same as the bounds in
                // `createValidDatas`.
                setRulerValue(bustTv, bustRv, 30, 300, 1, String.format("%.1f", data.bust == 0 ? data.defaultBust : data.bust), "cm", data.bust == 0);
                setRulerValue(waistsTv, waistsRv, 20, 200, 1, String.format("%.1f", data.waists == 0 ? data.defaultWaists : data.waists), "cm", data.waists == 0);
                setRulerValue(iliacTv, iliacRv, 30, 300, 1, String.format("%.1f", data.iliac == 0 ? data.defaultIliac : data.iliac), "cm", data.iliac == 0);
                setRulerValue(hipsTv, hipsRv, 30, 300, 1, String.format("%.1f", data.hips == 0 ? data.defaultHips : data.hips), "cm", data.hips == 0);
                setRulerValue(thighTv, thighRv, 20, 200, 1, String.format("%.1f", data.thigh == 0 ? data.defaultThigh : data.thigh), "cm", data.thigh == 0);
                setRulerValue(armTv, armRv, 5, 100, 1, String.format("%.1f", data.arm == 0 ? data.defaultArm : data.arm), "cm", data.arm == 0);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Strips the unit suffixes so "60.0kg" becomes "60.0" and "175cm" becomes "175" before
     * parsing.
     */
    private String getValue(TextView tv) {
        return tv.getText().toString().replace("cm", "").replace("kg", "");
    }

    /**
     * Checks all nine rows in order and stops at the first problem with a toast, sending nothing.
     * A non-empty value must parse and lie within its entry's min..max, and is then added as a
     * query parameter under the entry's tag. `user_id` and `token` are appended last, and the
     * request goes to `DOMAIN_M` plus "/app/submitShape".
     */
    private void viewReport() {
        int[] ids = {R.id.ageTv, R.id.heightTv, R.id.weightTv, R.id.bustTv, R.id.armTv, R.id.waistsTv, R.id.hipsTv, R.id.thighTv, R.id.iliacTv};
        List<ValidData> validDatas = createValidDatas();
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/app/submitShape").newBuilder();
        for (int id : ids) {
            TextView tv = (TextView) findViewById(id);
            String value = getValue(tv);
            if (!TextUtils.isEmpty(value)) {
                for (ValidData validData : validDatas) {
                    if (validData.id == id) {
                        Float floatVal = 0f;
                        try {
                            floatVal = Float.parseFloat(value);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(String.format("%s输入错误", validData.title));
                            return;
                        }
                        if ( floatVal < validData.min || floatVal > validData.max) {
                            ToastUtils.showToast(String.format("%s输入错误 %s", validData.title, validData.desc));
                            return;
                        }
                        builder.addQueryParameter(validData.tag, value);
                        continue;
                    }
                }
            } else {
                for (ValidData validData : validDatas) {
                    if (validData.id == id && validData.need) {
                        ToastUtils.showToast(String.format("%s必须填写", validData.title));
                        ViewGroup viewGroup = (ViewGroup) findViewById(id).getParent();
                        if (viewGroup != null) {
                            // Clicking the empty row's parent opens the matching editor: a dialog
                            // for age, height or weight, or the ruler for girth rows.
                            viewGroup.performClick();
                        }
                        return;
                    }
                    builder.addQueryParameter(validData.tag, value);
                }
            }
        }

        builder.addQueryParameter("user_id", String.valueOf(HiApplication.APP_UID));
        builder.addQueryParameter("token", String.valueOf(HiApplication.APP_TOKEN));
        Request request = new Request.Builder().url(builder.build()).build();
        showProgressDialog("记录中...");
        OKHttp okHttp = new OKHttp.Builder(this).cacheType(0).build();
        okHttp.enqueue(request, new ResponseCallback<HealthReport>() {
            @Override
            public void onResponse(int code, HealthReport data) throws Exception {
                // On success the user data is refreshed and `RESULT_OK` is returned to the caller.
                // Both error paths only close the progress dialog, so the screen stays open for
                // another try.
                dismissProgressDialog();
                AuthApi.refreshUser();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onResponseError(int code, String msg) throws Exception {
                super.onResponseError(code, msg);
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Provides the menu that holds `action_send`, which `onMenuItemClick` handles.
     */
    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_training_viewreport;
    }

    /**
     * Validation rule for one measurement: `id` links it to a row TextView, and `tag` links it to
     * the dialog key and the query parameter name. Values outside `min`..`max`, both inclusive,
     * are rejected.
     */
    public static class ValidData implements Serializable {

        public int id;
        public String tag;
        public String title;
        /**
         * Range text made by formatting the constructor's `format` with min and max, for example
         * "50cm - 250cm".
         */
        public String desc;
        /**
         * Marks a field that must be non-empty before submitting; the six-argument constructor
         * leaves it false.
         */
        public boolean need;
        public int max;
        public int min;

        public ValidData(int id, String tag, String title, String format, int min, int max) {
            this.id = id;
            this.title = title;
            this.desc = String.format(format, min, max);
            this.max = max;
            this.min = min;
            this.tag = tag;
        }

        public ValidData(int id, String tag, String title, String format, int min, int max, boolean need) {
            this(id, tag, title, format, min, max);
            this.need = need;
        }
    }

    /**
     * Returns a new list on each call. All nine entries have `need` set to true, so every row must
     * be filled before `viewReport` sends anything.
     */
    public static ArrayList<ValidData> createValidDatas() {
        ArrayList<ValidData> validDatas = new ArrayList<>();
        ValidData age = new ValidData(R.id.ageTv, "age", "年龄", "%d - %d岁", 1, 150, true);
        ValidData height = new ValidData(R.id.heightTv, "height", "身高", "%dcm - %dcm", 50, 250, true);
        ValidData weight = new ValidData(R.id.weightTv, "weight", "体重", "%dkg - %dkg", 10, 300, true);
        ValidData bust = new ValidData(R.id.bustTv, "bust", "胸围", "%dcm - %dcm", 30, 300, true);
        ValidData waists = new ValidData(R.id.waistsTv, "waists", "腰围", "%dcm - %dcm", 20, 200, true);
        ValidData arm = new ValidData(R.id.armTv, "arm", "臂围", "%dcm - %dcm", 5, 100, true);
        ValidData iliac = new ValidData(R.id.iliacTv, "iliac", "髂骨围", "%dcm - %dcm", 30, 300, true);
        ValidData hips = new ValidData(R.id.hipsTv, "hips", "臀围", "%dcm - %dcm", 30, 300, true);
        ValidData thigh = new ValidData(R.id.thighTv, "thigh", "大腿围", "%dcm - %dcm", 20, 200, true);
        validDatas.add(age);
        validDatas.add(height);
        validDatas.add(weight);
        validDatas.add(bust);
        validDatas.add(waists);
        validDatas.add(arm);
        validDatas.add(iliac);
        validDatas.add(hips);
        validDatas.add(thigh);
        return validDatas;
    }
}
