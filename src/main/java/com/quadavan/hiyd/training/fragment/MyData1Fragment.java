/*
 * Draws a body-measurement report over a body silhouette. resetLayout sizes the gender-specific
 * image, then setData places height, bust, waist, body-fat and weight labels over it at positions
 * scaled from a 350 by 850 reference grid, and appends a score line and coloured detail blocks to
 * linearLayout. resetLayout must run first because the label margins are computed from the
 * background's new height, and report must be set before doAfterViews runs.
 */
package com.quadavan.hiyd.training.fragment;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.HealthReport;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;

import java.util.List;

public class MyData1Fragment extends BaseFragment{
    ImageView background;
    FrameLayout root;
    View again;
    LinearLayout linearLayout;

    HealthReport report;

    @AfterViews
    void doAfterViews(){
        resetLayout();
        setData();
    }
    @Click(R.id.again)
    void again(){
        // Retry button closes the hosting activity; it is visible only when the score is below 1.
        getActivity().finish();
    }
    void setData(){
        // Row 0 places the height label; rows 1 to 4 follow the order of des below.
        int[][] poaitionRate = getRelaPositions();
        TextView tv1 = getTextView(1,poaitionRate[0][0],poaitionRate[0][1]);
        String txt = String.format("身高\n%scm",getNumStr(report.baseInfo.height));
        // Half the rendered width of the value text, e.g. "170cm"; the height label is shifted
        // left by this minus 5 dp so it sits roughly centred on its anchor.
        int displayW =(int)( tv1.getPaint().measureText(getNumStr(report.baseInfo.height)+"cm") /2);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tv1.getLayoutParams();
        params.leftMargin =params.leftMargin - (displayW-UIUtils.dip2px(5));
        tv1.setText(txt);
        root.addView(tv1);
        // A zero bust or waist shows 未填写 (not filled in); index 0 is skipped because height is
        // placed separately above.
        String[] des = new String[]{"",
                report.baseInfo.bust==0?"胸围\n未填写":
                        String.format("胸围\n%scm", getNumStr(report.baseInfo.bust)),
                report.baseInfo.waists==0?"腰围\n未填写":
                        String.format("腰围\n%scm", getNumStr(report.baseInfo.waists)),
                String.format("体脂率\n%s%%", getNumStr(report.baseInfo.bodyFatRadio)),
                String.format("体重\n%skg", getNumStr(report.baseInfo.weight))};
        // Both arrays have 5 entries, so i runs from 1 to 4.
        for (int i = 1;i<des.length&&i<=poaitionRate.length-1;i++){
            TextView tv = getTextView(1,poaitionRate[i][0],poaitionRate[i][1]);
            tv.setText(des[i]);
            root.addView(tv);
        }

        TextView tv11 = getTextView3(UIUtils.dip2px(28));
        // A score below 1 counts as insufficient data and shows the retry button; otherwise the
        // score is printed and the button hidden.
        if (report.baseInfo.score < 1) {
            tv11.setText("身材评分：数据不足");
            again.setVisibility(View.VISIBLE);
        } else {
            again.setVisibility(View.GONE);
            tv11.setText(String.format("身材评分：%s分", getNumStr(report.baseInfo.score)));
        }
        linearLayout.addView(tv11);

        if (report.baseInfo.detail!=null){
            // Each inner list becomes one text block, its entries on separate lines, each in its
            // own colour.
            for (List<HealthReport.BaseInfo.Detail> detailList : report.baseInfo.detail) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                TextView tvTitle = getTextView2(UIUtils.dip2px(16));
                for (int i = 0; i < detailList.size(); i++) {
                    if (i > 0) {
                        sb.append("\n");
                    }
                    SpannableString ss1 = new SpannableString(detailList.get(i).text);
                    // OR-ing in 0xff000000 forces full opacity, so an RGB value such as 0x33aa55
                    // becomes 0xff33aa55.
                    ss1.setSpan(new ForegroundColorSpan(0xff000000 | detailList.get(i).color),
                            0, ss1.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    sb.append(ss1);
                }
                tvTitle.setText(sb);
                linearLayout.addView(tvTitle);
            }
        }

    }
    void resetLayout(){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) background.getLayoutParams();
        // Width is 3/7 of the screen and height keeps the 350:850 ratio; on a 1080 px screen that
        // gives 462 by 1122 px.
        params.width = UIUtils.screenWidth*3/7;
        params.height = params.width*getRelaWholeSize()[1]/getRelaWholeSize()[0];
        params.setMargins(UIUtils.dip2px(10), 0, 0, 0);
        background.setLayoutParams(params);
        background.setImageResource(getResid());
    }
    /**
     * Whole numbers lose their decimals, so 170.0 gives "170", while others keep one decimal, so
     * 62.5 gives "62.5".
     */
    String getNumStr(float f){
        int i = (int)f;
        if (f==i){
            return String.valueOf(i);
        }else{
            return String.format("%.1f",f);
        }
    }
    /**
     * Reference size of the silhouette grid, width then height, in which the getRelaPositions
     * coordinates are measured.
     */
    int[] getRelaWholeSize(){
        return new int[]{350,850};
    }
    //height bust waist bodyfat weight
    int[][] getRelaPositions(){
        // Each pair is {left, top} in reference units.
        if (HiApplication.USER_GENDER==2){
            return new int[][]{{51,390},{306,265},{306,353},{306,481},{306,662}};
        }else{
            return new int[][]{{51,390},{306,265},{306,353},{306,481},{306,662}};
        }
    }
    int getResid(){
        if (HiApplication.USER_GENDER==2){
            return R.mipmap.icon_bodywoman;
        }else{
            return R.mipmap.icon_bodyman;
        }
    }

    /**
     * Align 1 is Gravity.CENTER_HORIZONTAL. Both margins are scaled by background height over 850;
     * with the 1122 px height, {306,265} becomes left 403 px plus 8 dp and top 349 px.
     */
    TextView getTextView(int align,int marginLeft,int marginTop){
        TextView tv = new TextView(getContext());
        tv.setTextColor(0xffffffff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setGravity(align);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = marginLeft*background.getLayoutParams().height/getRelaWholeSize()[1]+ UIUtils.dip2px(8);
        params.topMargin = marginTop*background.getLayoutParams().height/getRelaWholeSize()[1];
        tv.setLayoutParams(params);
        return tv;
    }
    /**
     * Detail block style: 12 dp white text on a dark background with padding, separated by the
     * given bottom margin.
     */
    TextView getTextView2(int marginBottom){
        TextView tv = new TextView(getContext());
        tv.setTextColor(0xffffffff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = marginBottom;
        tv.setBackgroundColor(0xff34353a);
        tv.setPadding(UIUtils.dip2px(8),UIUtils.dip2px(4),UIUtils.dip2px(8),UIUtils.dip2px(4));
        tv.setLayoutParams(params);
        return tv;
    }
    /**
     * Same style as getTextView2 but with 14 dp text, used for the score line.
     */
    TextView getTextView3(int marginBottom){
        TextView tv = new TextView(getContext());
        tv.setTextColor(0xffffffff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = marginBottom;
        tv.setBackgroundColor(0xff34353a);
        tv.setPadding(UIUtils.dip2px(8),UIUtils.dip2px(4),UIUtils.dip2px(8),UIUtils.dip2px(4));
        tv.setLayoutParams(params);
        return tv;
    }
}
