/*
 * Loads the user's body info from the server and lets the user edit age, height and weight and
 * pick one target tag and one factor tag before submitting. getData stores the response in
 * userInfo, which every handler then reads and edits in place. Each edit method returns early
 * while userInfo is null, so nothing can be changed before the response arrives. In both tag rows,
 * layout child idx + 1 stands for tag idx. Submit either hands the edits back to the caller or
 * opens the diet suggestion screen, depending on the modify extra.
 */
package com.quadavan.hiyd.diet.activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.diet.model.UserInfo;
import com.quadavan.hiyd.diet.model.UserInfoResponse;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.event.TrainingReportEvent;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import okhttp3.HttpUrl;
import okhttp3.Request;

@EActivity(R.layout.diet_activity_edit_body_info)
public class EditBodyInfoForDietActivity extends ToolbarBaseActivity {
    /**
     * Null until the first response arrives. Edits from dialogs and tag clicks are written
     * straight into this object, and submit reads them from here.
     */
    UserInfoResponse userInfo;
    @ViewById(R.id.ageTextView)
    TextView ageTextView;
    @ViewById(R.id.heightTextView)
    TextView heightTextView;
    @ViewById(R.id.weightTextView)
    TextView weightTextView;
    @ViewById(R.id.targetLayout)
    LinearLayout targetLayout;
    @ViewById(R.id.factorLayout)
    LinearLayout factorLayout;
    @ViewById(R.id.submitButton)
    Button submitButton;
    /**
     * Chooses the submit path: true returns the edits as an activity result, false starts the
     * suggestion screen.
     */
    @Extra("modify")
    boolean modify;

    @AfterViews
    void onAfterViews() {
        getData();
    }

    /**
     * Sends a GET to the userInfo endpoint. The callback stores the result, shows the three
     * values, syncs both tag rows, then enables submit, which reads userInfo without a null check.
     */
    public void getData() {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(HiApplication.DOMAIN_M + "/appFood/userInfo").newBuilder();
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        OKHttp okHttp = new OKHttp.Builder(this).cacheType(4).build();
        okHttp.enqueue(request, new ResponseCallback<UserInfoResponse>() {
            @Override
            public void onResponse(int key, UserInfoResponse response) throws Exception {
                userInfo = response;
                ageTextView.setText(userInfo.age + "岁");
                heightTextView.setText(userInfo.height + "cm");
                weightTextView.setText(userInfo.weight + "kg");

                selectTargetByValue();
                selectFactorByValue();

                submitButton.setEnabled(true);

            }
        });
    }


    /**
     * Each text field opens the same dialog with its own inclusive bounds; for example, age
     * accepts 1 to 150.
     */
    @Click
    void ageTextView(View view) {
        showDialog((TextView) view, "请输入您的年龄", "岁", 1, 150);
    }

    @Click
    void heightTextView(View view) {
        showDialog((TextView) view, "请输入您的身高", "cm", 50, 250);
    }

    @Click
    void weightTextView(View view) {
        showDialog((TextView) view, "请输入您的体重", "kg", 10, 300);
    }

    /**
     * All three target views and all three factor views pass their own id, so one scan by id in
     * selectTarget or selectFactor serves each row.
     */
    @Click
    void increaseTextView(View view) {
        selectTarget(view.getId());
    }

    @Click
    void reducedTextView(View view) {
        selectTarget(view.getId());
    }

    @Click
    void shapingTextView(View view) {
        selectTarget(view.getId());
    }

    @Click
    void sitTextView(View view) {
        selectFactor(view.getId());
    }

    @Click
    void moveTextView(View view) {
        selectFactor(view.getId());
    }

    @Click
    void sportTextView(View view) {
        selectFactor(view.getId());
    }

    /**
     * Copies only sex, age, height and weight into a new UserInfo; the chosen target and factor
     * values travel as separate extras.
     */
    @Click
    void submitButton() {
        UserInfo userinfo = new UserInfo();
        userinfo.sex = userInfo.sex;
        userinfo.age = userInfo.age;
        userinfo.height = userInfo.height;
        userinfo.weight = userInfo.weight;

        if (modify) {
            Intent data = new Intent();
            data.putExtra("info", userinfo);
            data.putExtra("factor", userInfo.factor.selected);
            data.putExtra("target", userInfo.target.selected);
            setResult(RESULT_OK, data);
        } else {
            UserPrefs_ mPrefs = new UserPrefs_(this);
            // Writes 1 only while the stored value is still 0 or unset, so later submits leave the
            // flag as it is.
            if(mPrefs.firstTimeForDiet().getOr(0) == 0) {
                mPrefs.edit().firstTimeForDiet().put(1).apply();
            }

            DietSuggestActivity_.intent(this)
                    .userInfo(userinfo)
                    .factor(userInfo.factor.selected)
                    .target(userInfo.target.selected)
                    .start();
        }

        // Both paths post the event and close this screen.
        EventBus.getDefault().post(new TrainingReportEvent());
        finish();

    }

    /**
     * A selected value of 0 defaults to the first tag's value. Each tag's view is then selected
     * only if its value matches; for example, tag values [3, 5, 7] with selected 5 select only
     * child 2.
     */
    public void selectTargetByValue() {
        if (userInfo == null)
            return;
        if (userInfo.target.selected == 0) {
            userInfo.target.selected = userInfo.target.tags.get(0).value;
        }

        // Child 0 of the layout is not a tag view, so tags map to children starting at 1
        for (int idx = 0; idx < userInfo.target.tags.size(); idx++) {
            UserInfoResponse.TargetTag tag = userInfo.target.tags.get(idx);
            View childView = targetLayout.getChildAt(idx + 1);
            childView.setSelected(false);
            if (userInfo.target.selected == tag.value) {
                childView.setSelected(true);
            }
        }
    }

    /**
     * Same as selectTargetByValue, applied to the factor tags and factorLayout.
     */
    public void selectFactorByValue() {
        if (userInfo == null)
            return;

        if (userInfo.factor.selected == 0) {
            userInfo.factor.selected = userInfo.factor.tags.get(0).value;
        }

        for (int idx = 0; idx < userInfo.factor.tags.size(); idx++) {
            UserInfoResponse.FactorTag tag = userInfo.factor.tags.get(idx);
            View childView = factorLayout.getChildAt(idx + 1);
            childView.setSelected(false);
            if (userInfo.factor.selected == tag.value) {
                childView.setSelected(true);
            }
        }
    }

    /**
     * Scans every child of the row. The child whose id matches is selected and its tag, at idx -
     * 1, becomes the new value, so a click on child 2 stores tags.get(1).value. All other children
     * are deselected.
     */
    public void selectTarget(int id) {
        if (userInfo == null)
            return;

        for (int idx = 0; idx < targetLayout.getChildCount(); idx++) {
            View childView = targetLayout.getChildAt(idx);
            if (childView.getId() == id) {
                childView.setSelected(true);
                userInfo.target.selected = userInfo.target.tags.get(idx - 1).value;
            } else {
                childView.setSelected(false);
            }
        }
    }

    /**
     * Same as selectTarget, applied to the factor row.
     */
    public void selectFactor(int id) {
        if (userInfo == null)
            return;

        for (int idx = 0; idx < factorLayout.getChildCount(); idx++) {
            View childView = factorLayout.getChildAt(idx);
            if (childView.getId() == id) {
                childView.setSelected(true);
                userInfo.factor.selected = userInfo.factor.tags.get(idx - 1).value;
            } else {
                childView.setSelected(false);
            }
        }
    }

    /**
     * Shows an input dialog for one field. The positive button's listener is replaced after
     * show(), so the dialog stays open until the input is valid.
     */
    public void showDialog(final TextView view, String title, final String unit, final int minValue, final int maxValue) {
        if (userInfo == null)
            return;

        View contentView = LayoutInflater.from(this).inflate(R.layout.personal_layout_edit_fill_info, null);
        final EditText editText = (EditText) contentView.findViewById(R.id.val);
        TextView unitText = (TextView) contentView.findViewById(R.id.unit);
        final TextView errorText = (TextView) contentView.findViewById(R.id.error);
        // At most three characters, so "250" fits but "72.5" cannot be typed.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        errorText.setVisibility(View.VISIBLE);
        unitText.setText(unit);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(contentView)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editText.getText())) {
                    errorText.setText("不能为空");
                } else {
                    float value;
                    try {
                        // Input such as "." fails to parse, shows a toast and leaves the dialog
                        // open.
                        value = Float.parseFloat(editText.getText().toString());
                    } catch (NumberFormatException e) {
                        ToastUtils.showToast("输入格式有误");
                        return;
                    }

                    // Bounds are inclusive; for example, a weight of 5 against 10 to 300 shows the
                    // range message and keeps the dialog open.
                    if (value < minValue || value > maxValue) {
                        errorText.setText("只能输入 " + minValue + "-" + maxValue + " " + unit);
                    } else {
                        errorText.setText("");
                        // The unit string picks the field. Age is cast to int, so "9.9" is stored
                        // as 9.
                        if (unit.equals("岁")) {
                            userInfo.age = (int) value;
                        } else if (unit.equals("cm")) {
                            userInfo.height = value;
                        } else {
                            userInfo.weight = value;
                        }
                        // Shows the raw typed text plus the unit, not the stored number.
                        view.setText(editText.getText() + unit);
                        dialog.dismiss();
                    }
                }
            }
        });

        // Asks for the soft keyboard on the input field 200 ms later, after the dialog has been
        // shown.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200);

    }

}
