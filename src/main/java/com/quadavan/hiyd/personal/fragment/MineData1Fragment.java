/*
 * Shows the user's current body measurements as labels laid over a body-outline image, plus score,
 * BMR, body-fat and weight summaries, all read from the hosting MyShapeActivity's bodyShape.
 * doAfterViews waits for the first layout in which the background image has a width, records its
 * size and only then calls setData, because label positions are scaled from that size. The type
 * field picks between the empty and the filled outline image in getResid, and resetLayout applies
 * it. Tapping a tagged label recolours every label through highlightText and swaps the background
 * for a per-part image.
 */
package com.quadavan.hiyd.personal.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.utils.Utils;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.BodyShape;
import com.quadavan.hiyd.personal.MyShapeActivity;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.activity.HealthReportActivity_;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.List;

/**
 * The type field starts as TYPE_EMPTY and switches to TYPE_DATA once measurement detail exists.
 */
@EFragment(R.layout.personal_fragment_mine_data_1)
public class MineData1Fragment extends BaseFragment implements View.OnClickListener{
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_DATA = 1;

    @ViewById
    protected FrameLayout root;
    @ViewById
    protected FrameLayout labelLayout;
    @ViewById
    protected ImageView background;
    @ViewById
    TextView createDate;

    @ViewById
    protected TextView score_body;
    @ViewById
    protected TextView bmr;
    @ViewById
    protected TextView bodyFatRadio;
    @ViewById
    protected TextView weight;
    @ViewById
    protected TextView tips;
    @ViewById(R.id.progress_bar)
    CircularProgressBar progressBar;

    @Pref
    UserPrefs_ userPrefs;

    /**
     * Chooses the outline image in getResid: TYPE_EMPTY gives the default image, anything else the
     * filled one.
     */
    protected int type = TYPE_EMPTY;
    /**
     * Pixel size of the background image, recorded in the layout listener; both stay 0 until then,
     * which would collapse every label position.
     */
    protected int width;
    protected int height;
    @AfterViews
    protected void doAfterViews() {
        //初始化人体图位置
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes before the image is measured report width 0, so the listener stays
                // registered until a real size arrives; it then removes itself so setData runs
                // once from here.
                if(background.getWidth() > 0) {
                    // removeOnGlobalLayoutListener exists from API 16, so older devices use the
                    // deprecated name.
                    if(Build.VERSION.SDK_INT >= 16)
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    width = background.getWidth();
                    height = background.getHeight();
                    setData();
                }
            }
        });
        // Runs before the listener fires, so the right image is already showing on the first
        // layout.
        BodyShape bodyShape = ((MyShapeActivity) getActivity()).bodyShape;
        if (bodyShape != null && bodyShape.curShape != null && bodyShape.curShape.detail != null) {
            type = TYPE_DATA;
        }
        resetLayout();
    }

    @Click
    void modify(){
        MyShapeActivity activity = (MyShapeActivity) getActivity();
        if (activity != null) {
            activity.modify();
        }
    }

    @Click
    void report(){
        HealthReportActivity_.intent(this).start();
    }

    /**
     * Rebuilds the overlay from scratch: clearing labelLayout first keeps repeated calls from
     * stacking duplicate labels. Returns with an empty overlay if the activity has no bodyShape or
     * curShape.
     */
    public void setData() {
        labelLayout.removeAllViews();
        BodyShape bodyShape = ((MyShapeActivity) getActivity()).bodyShape;
        if (bodyShape == null) {
            return;
        }
        BodyShape.CurShape curShape = bodyShape.curShape;
        if (curShape == null){
            return;
        }

        if (curShape.detail != null) {
            tips.setVisibility(View.GONE);
            // Switches the image only on the first change to TYPE_DATA, avoiding a reload on every
            // call.
            if (type != TYPE_DATA) {
                type = TYPE_DATA;
                resetLayout();
            }
            // Any failure here, such as a missing createDate, is caught so the labels and
            // summaries below still render; the dashes in the date become dots.
            try {
                createDate.setText(String.format("最近记录时间\n%s", bodyShape.createDate.replace("-", ".")));
                createDate.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Row i of posDatas supplies the position of label i below, so the row order must
            // match the label order here.
            int[][] posDatas = getRelaPositions();
            Context context = labelLayout.getContext();
            TextView w;
            //胸围
            w = createTextView(context, posDatas[0][0], posDatas[0][1], true);
            // The tag 0 to 4 is the index into the per-part image array in onClick.
            w.setTag(0);
            w.setOnClickListener(this);
            setTextViewValue(w, curShape.detail.bust);
            labelLayout.addView(w);
            //臂围
            w = createTextView(context, posDatas[1][0], posDatas[1][1], false);
            w.setTag(1);
            w.setOnClickListener(this);
            setTextViewValue(w, curShape.detail.arm);
            labelLayout.addView(w);
            //腰围
            w = createTextView(context, posDatas[2][0], posDatas[2][1], false);
            w.setTag(2);
            w.setOnClickListener(this);
            setTextViewValue(w, curShape.detail.waists);
            labelLayout.addView(w);
            //臀围
            w = createTextView(context, posDatas[3][0], posDatas[3][1], true);
            w.setTag(3);
            w.setOnClickListener(this);
            setTextViewValue(w, curShape.detail.hips);
            labelLayout.addView(w);
            //大腿围
            w = createTextView(context, posDatas[4][0], posDatas[4][1], true);
            w.setTag(4);
            w.setOnClickListener(this);
            setTextViewValue(w, curShape.detail.thigh);
            labelLayout.addView(w);
            //身高
            w = createTextView(context, posDatas[5][0], posDatas[5][1], true);
            w.setText(String.format("身高%.0fcm", userPrefs.height().get()));
            labelLayout.addView(w);
        } else {
            tips.setVisibility(View.VISIBLE);
        }
        //得分 体脂率 BMR
        if(curShape.score > 0){
            SpannableStringBuilder spannable = new SpannableStringBuilder(String.format("%d分", curShape.score));
            spannable.setSpan(new RelativeSizeSpan(0.5f), spannable.length() - 1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(0xFF8A8A8A), spannable.length() - 1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            score_body.setText(spannable);
        }else{
            score_body.setText("暂无");
        }
        // Runs even when score is 0 and "暂无" is shown, so the bar then animates to 0.
        progressBar.setProgressWithAnimation(curShape.score/1.0f);
        bmr.setText(String.format("基础代谢：%d千卡", curShape.bmr));
        // Removing ".0" drops a whole-number decimal, so 20.0 shows as "20%" while 18.5 stays
        // "18.5%".
        bodyFatRadio.setText(String.format("我的体脂率：%.1f%%", curShape.bodyFatRadio).replace(".0",""));
        weight.setText(String.format("我的体重：%.1fkg", curShape.weight));
    }

    protected void resetLayout() {
        // Any error while loading the resource leaves the ImageView cleared with resource 0
        // instead of failing.
        try {
            background.setImageResource(getResid());
        }catch (Throwable e){
            e.printStackTrace();
            background.setImageResource(0);
        }
    }


    /**
     * Size of the reference image in which the label coordinates are expressed; only the height is
     * used, to scale.
     */
    protected int[] getRelaWholeSize(){
        if(type == TYPE_EMPTY){
            return new int[]{537, 1412};
        }else{
            return new int[]{537, 1412};
        }
    }

    /**
     * Each row is {x, y} in reference units; x is measured from the right edge of the background,
     * since createTextView adds width to it, so -650 places a label left of that edge.
     */
    protected int[][] getRelaPositions(){
        if(HiApplication.USER_GENDER == 2) {
            return new int[][]{
                    {-650,145},
                    {10,323},
                    {10,550},
                    {-650, 512},
                    {-650, 930},
                    {-650, -10}
            };
        }else{
            return new int[][]{
                    {-650, 145},//胸围
                    {10, 323},//臂围
                    {10, 550},//腰围
                    {-650, 512},//臀围
                    {-650, 930},//大腿围
                    {-650, -10}//身高
            };
        }
    }

    protected int getResid() {
        if(HiApplication.USER_GENDER == 2) {
            if(type == TYPE_EMPTY){
                return R.mipmap.icon_body_shape_f_default;
            }else{
                return R.mipmap.icon_body_shape_f;
            }
        }else{
            if(type == TYPE_EMPTY){
                return R.mipmap.icon_body_shape_m_default;
            }else{
                return R.mipmap.icon_body_shape_m;
            }
        }
    }

    /**
     * leftMargin = relaX·scale + width + 50dp and topMargin = relaY·scale − half the text height +
     * 40dp, with scale = height / 1412. For height 706 and width 300 the scale is 0.5, so {-650,
     * 145} becomes left −25 + 50dp and top 72 − textHeight/2 + 40dp.
     */
    protected TextView createTextView(Context context, int relaX, int relaY, boolean right){
        int top = UIUtils.dip2px(40);
        int left = UIUtils.dip2px(50);
        int[] whole = getRelaWholeSize();
        //按背景图高度缩放相对坐标
        float scaleHeight = height * 1.0f/whole[1];
        Paint textPaint = new Paint();
        textPaint.setTextSize(UIUtils.dip2px(12));
        // Height of one glyph at the label's 12dp size; subtracting half of it centres the first
        // line on the point instead of hanging below it.
        int textViewHeight = Utils.calcTextHeight(textPaint,"围");
        TextView w = new TextView(context);
        w.setTextColor(0xFF424242);
        w.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        p.leftMargin = (int) (relaX * scaleHeight + width) + left;
        p.topMargin = (int) (relaY * scaleHeight) - textViewHeight/2 + top;
        w.setLayoutParams(p);
        return w;
    }

    /**
     * Writes the first item's text in dark grey and, when a second exists, puts it on a new line
     * in light grey; later items are ignored. The list must hold at least one item, since get(0)
     * throws on an empty list.
     */
    void setTextViewValue(TextView w, List<BodyShape.CurShape.Detail.Item> details) {
        SpannableStringBuilder s = new SpannableStringBuilder();
        s.append(details.get(0).text);
        s.setSpan(new ForegroundColorSpan(0xFF424242), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(details.size() > 1){
            int index = s.length();
            s.append("\n" + details.get(1).text);
            s.setSpan(new ForegroundColorSpan(0xFF8A8A8A), index, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        w.setText(s);
    }

    /**
     * Rebuilds the text with fresh spans, since getText().toString() drops the old ones. Only the
     * part before the first newline turns red when highlighted; a single-line label stays dark
     * grey either way.
     */
    void highlightText(TextView w, boolean highlight){
        String text = w.getText().toString();
        if(TextUtils.isEmpty(text)){
            return;
        }

        SpannableStringBuilder s = new SpannableStringBuilder();
        s.append(text);
        int index = text.indexOf("\n");
        if(index > -1) {
            s.setSpan(new ForegroundColorSpan(highlight ? 0xFFE74C3C : 0xFF424242), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(0xFF8A8A8A), index + 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            s.setSpan(new ForegroundColorSpan(0xFF424242), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        w.setText(s);
    }

    @Override
    public void onClick(View v) {
        if(labelLayout == null){
            return;
        }

        // Every child is cast to TextView, which holds as long as labelLayout contains only labels
        // from createTextView.
        int count = labelLayout.getChildCount();
        for(int i = 0; i < count; i++){
            TextView w = (TextView) labelLayout.getChildAt(i);
            highlightText(w, false);
        }

        highlightText((TextView)v, true);

        // Only tagged labels, indices 0 to 4, swap the background; an index outside the array is
        // caught below.
        if (v.getTag() != null){
            try {
                int index = (int)v.getTag();
                int[] resArr;
                if(HiApplication.USER_GENDER == 2) {
                    resArr = new int[]{R.mipmap.icon_body_shape_f_1, R.mipmap.icon_body_shape_f_2,R.mipmap.icon_body_shape_f_3,R.mipmap.icon_body_shape_f_4,R.mipmap.icon_body_shape_f_5};
                }else{
                    resArr = new int[]{R.mipmap.icon_body_shape_m_1, R.mipmap.icon_body_shape_m_2,R.mipmap.icon_body_shape_m_3,R.mipmap.icon_body_shape_m_4,R.mipmap.icon_body_shape_m_5};
                }
                // Glide loads the numeric resource id through an android.resource URI built from
                // the package name.
                Glide.with(background).load("android.resource://"+v.getContext().getPackageName()+"/mipmap/"+resArr[index]).into(background);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean willRetainInstance() {
        return false;
    }
}
