/*
 * Shows the ideal (standard) body shape from the same MineData1Fragment layout machinery, reading
 * bodyShape.stdShape instead of curShape. setData draws five centred, untagged labels with no
 * click listener, so none of them triggers the parent's highlighting or image swap. It always uses
 * the filled outline image and shows a custom-plan button only when stdShape.showJoinPlan is set.
 */
package com.quadavan.hiyd.personal.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.BodyShape;
import com.quadavan.hiyd.personal.MyShapeActivity;
import com.quadavan.hiyd.training.activity.PlanCustomBuildActivity_;
import com.quadavan.hiyd.training.event.PlanJoinEvent;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.personal_fragment_mine_data_2)
public class MineData2Fragment extends MineData1Fragment {
    @ViewById
    protected TextView custom;


    @Override
    public void setData() {
        labelLayout.removeAllViews();
        BodyShape bodyShape = ((MyShapeActivity) getActivity()).bodyShape;
        if (bodyShape == null) {
            return;
        }
        BodyShape.StdShape stdShape = bodyShape.stdShape;
        if (stdShape == null) {
            return;
        }
        type = TYPE_DATA;
        resetLayout();
        int[][] posDatas = getRelaPositions();
        Context context = labelLayout.getContext();
        TextView w;
        //胸围
        w = createTextView(context, posDatas[0][0], posDatas[0][1], true);
        w.setGravity(Gravity.CENTER_HORIZONTAL);
        // "%.1f" then removing ".0" drops a whole-number decimal: a bust of 88.0 becomes "88cm",
        // while 88.5 stays "88.5cm".
        w.setText(String.format("理想胸围\n%.1fcm", stdShape.body.bust).replace(".0", ""));
        labelLayout.addView(w);
        //臂围
        w = createTextView(context, posDatas[1][0], posDatas[1][1], false);
        w.setGravity(Gravity.CENTER_HORIZONTAL);
        w.setText(String.format("理想臂围\n%.1fcm", stdShape.body.arm).replace(".0", ""));
        labelLayout.addView(w);
        //腰围
        w = createTextView(context, posDatas[2][0], posDatas[2][1], false);
        w.setGravity(Gravity.CENTER_HORIZONTAL);
        w.setText(String.format("理想腰围\n%.1fcm", stdShape.body.waists).replace(".0", ""));
        labelLayout.addView(w);
        //臀围
        w = createTextView(context, posDatas[3][0], posDatas[3][1], true);
        w.setGravity(Gravity.CENTER_HORIZONTAL);
        w.setText(String.format("理想臀围\n%.1fcm", stdShape.body.hips).replace(".0", ""));
        labelLayout.addView(w);
        //大腿围
        w = createTextView(context, posDatas[4][0], posDatas[4][1], true);
        w.setGravity(Gravity.CENTER_HORIZONTAL);
        w.setText(String.format("理想大腿围\n%.1fcm", stdShape.body.thigh).replace(".0", ""));
        labelLayout.addView(w);

        //定制
        custom.setVisibility(stdShape.showJoinPlan ? View.VISIBLE : View.INVISIBLE);

        //bmr 体脂率
        bmr.setText(String.format("理想代谢：%d千卡", stdShape.bmr));
        bodyFatRadio.setText(String.format("理想体脂率：%.1f%%", stdShape.bodyFatRadio).replace(".0", ""));
        // "%.0f" rounds the weight to a whole number instead of stripping ".0".
        weight.setText(String.format("理想体重：%.0fkg", stdShape.weight));
    }

    @Click
    void custom() {
        PlanCustomBuildActivity_.intent(this).start();
    }

    /**
     * Once a PlanJoinEvent arrives, hides the custom-plan button so it is not offered again.
     */
    public void onEventMainThread(PlanJoinEvent e) {
        custom.setVisibility(View.INVISIBLE);
    }


    @Override
    protected int[] getRelaWholeSize() {
        return new int[]{537, 1412};
    }

    @Override
    protected int[][] getRelaPositions() {
        if (HiApplication.USER_GENDER == 2) {
            return new int[][]{
                    {-650, 145},
                    {10, 323},
                    {10, 550},
                    {-650, 512},
                    {-650, 930}
            };
        } else {
            return new int[][]{
                    {-650, 145},//胸围
                    {10, 323},//臂围
                    {10, 550},//腰围
                    {-650, 512},//臀围
                    {-650, 930},//大腿围
            };
        }
    }

    @Override
    protected int getResid() {
        if (HiApplication.USER_GENDER == 2) {
            if (type == TYPE_EMPTY) {
                return R.mipmap.icon_body_shape_f_default;
            } else {
                return R.mipmap.icon_body_shape_f;
            }
        } else {
            if (type == TYPE_EMPTY) {
                return R.mipmap.icon_body_shape_m_default;
            } else {
                return R.mipmap.icon_body_shape_m;
            }
        }
    }
}
