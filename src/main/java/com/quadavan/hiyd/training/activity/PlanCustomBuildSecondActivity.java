/*
 * Lets the user build a custom training plan in one of two modes, chosen by isLoop: plain mode
 * picks one fitness base level plus up to three targets, and loop mode picks up to four targets
 * only. bindData sets up the views for the mode and calls requestOptions, which fetches the
 * options, stores them in the options field, and fills the radio group and the bubble tags.
 * onClickNext maps the selected bubble names back to target ids through that same options field,
 * posts them as JSON, and opens PlanCustomActivity_ with the returned plan. A PlanJoinEvent closes
 * this screen with RESULT_OK.
 */
package com.quadavan.hiyd.training.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.training.db.remote.Plan;
import com.quadavan.hiyd.training.db.remote.PlanAllOptions;
import com.quadavan.hiyd.training.db.remote.PlanLoopAllOptions;
import com.quadavan.hiyd.training.event.PlanJoinEvent;
import com.quadavan.hiyd.training.view.BubbleView;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class PlanCustomBuildSecondActivity extends ToolbarBaseActivity {

    /**
     * Decides the screen mode, the options endpoint, the selection limit and the submit endpoint,
     * so it must be set before bindData runs.
     */
    boolean isLoop;

    View baseLayout;

    View loopTips;

    RadioGroup baseLevel;

    TextView baseTips;

    BubbleView bubbleView;

    /**
     * Holds the last loaded options in plain-mode form; in loop mode the targets are converted
     * into this form, so onClickNext reads ids the same way in both modes.
     */
    PlanAllOptions options;


    /**
     * Needs the view fields already bound, because it touches every one of them before starting
     * the network request.
     */
    void bindData() {
        if (isLoop) {
            loopTips.setVisibility(View.VISIBLE);
            baseLayout.setVisibility(View.GONE);
            setTitleName("定制循环加强计划");
        } else {
            loopTips.setVisibility(View.GONE);
            baseLayout.setVisibility(View.VISIBLE);
            setTitleName("定制训练计划");
        }

        // Loop mode allows four selected bubbles and plain mode allows three.
        bubbleView.setMaxSelected(isLoop ? 4 : 3);
        bubbleView.setOnItemClick(new BubbleView.ItemClick() {
            @Override
            public void onItemClick(int position, String tag) {

            }
        });
        // Each base button carries its description text as its tag (set in fillBase), and this
        // shows it below the group whenever the checked button changes.
        baseLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View view = group.findViewById(checkedId);
                if (view == null) {
                    return;
                }

                // A button without a tag leaves the previous tip text unchanged.
                if (view.getTag() == null) {
                    return;
                }

                baseTips.setText(String.valueOf(view.getTag()));
            }
        });

        // Runs on every bindData call, so the options are fetched again even when they were
        // restored from saved state.
        requestOptions();
    }

    /**
     * Both branches show the progress dialog first and dismiss it in onFinish, which runs whether
     * or not the request succeeds.
     */
    private void requestOptions() {
        showProgressDialog("请稍候");
        if (isLoop) {
            HttpUrl httpUrl = HttpUrl.parse(HiApplication.DOMAIN + "/loopPlan/allTargets.do");
            Request request = new Request.Builder().url(httpUrl).build();
            OKHttp net = new OKHttp.Builder(this).cacheType(4).build();
            net.enqueue(request, new ResponseCallback<PlanLoopAllOptions>() {
                @Override
                public void onResponse(int statusCode, PlanLoopAllOptions data) throws Exception {
                    // Copies only the id and name of each loop target; a null response or list
                    // leaves an empty target list, which still replaces any earlier options.
                    PlanAllOptions options = new PlanAllOptions();
                    options.targets = new ArrayList<>();
                    if (data != null && data.list != null) {
                        for (PlanLoopAllOptions.Target item: data.list) {
                            PlanAllOptions.Target item2 = new PlanAllOptions.Target();
                            item2.id = item.id;
                            item2.name = item.getName();
                            options.targets.add(item2);
                        }
                    }

                    // Must be stored before fillTarget, because onClickNext looks up ids by name
                    // in this object.
                    PlanCustomBuildSecondActivity.this.options = options;
                    fillTarget(options.targets);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissProgressDialog();
                }
            });
        } else {
            HttpUrl httpUrl = HttpUrl.parse(HiApplication.DOMAIN + "/plan/allOptions.do");
            Request request = new Request.Builder().url(httpUrl).build();
            OKHttp net = new OKHttp.Builder(this).cacheType(4).build();
            net.enqueue(request, new ResponseCallback<PlanAllOptions>() {
                @Override
                public void onResponse(int statusCode, PlanAllOptions data) throws Exception {
                    // Plain mode keeps the response as it is, and fillBase then checks its first
                    // base.
                    PlanCustomBuildSecondActivity.this.options = data;
                    fillBase(data.bases);
                    fillTarget(data.targets);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissProgressDialog();
                }
            });
        }

    }

    /**
     * Clears old buttons first, so a repeated load does not duplicate them; an empty or null list
     * leaves the group empty with nothing checked.
     */
    private void fillBase(List<PlanAllOptions.Base> list) {
        baseLevel.removeAllViews();
        if (list == null || list.isEmpty()) {
            return;
        }

        for (PlanAllOptions.Base item : list) {
            RadioButton button = (RadioButton) LayoutInflater.from(baseLevel.getContext()).inflate(R.layout.training_layout_plan_base, baseLevel, false);
            // The base id becomes the view id, and onClickNext reads it back through
            // getCheckedRadioButtonId as the baseId.
            button.setId((int) item.id);
            button.setText(item.name);
            button.setTag(item.text);
            baseLevel.addView(button);
        }

        // Checking the first button fires the checked-change listener, so its tip shows at once.
        if (baseLevel.getChildCount() > 0) {
            RadioButton button = (RadioButton) baseLevel.getChildAt(0);
            button.setChecked(true);
        }
    }

    /**
     * A null or empty list does not clear strings, so the bubble view is handed the previous names
     * again.
     */
    private void fillTarget(List<PlanAllOptions.Target> list) {
        if (list != null && !list.isEmpty()) {
            strings.clear();
            for (PlanAllOptions.Target item : list) {
                strings.add(item.name);
            }
        }
        // The bubble view receives this same list instance every time.
        bubbleView.setTagList(strings);
    }

    /**
     * Holds the target names shown as bubbles, in the order of the options list.
     */
    final ArrayList<String> strings = new ArrayList<>();

    void back() {
        onBackPressed();
    }

    public void onClickNext(final View view) {
        // a non-null tag marks a request still in progress
        if (view.getTag() != null) {
            return;
        }

        // Matches by name, so two targets sharing one name both add their id for a single selected
        // bubble. With no options loaded, the list stays empty and the toast below appears.
        ArrayList<Long> targets = new ArrayList<>();
        if (options != null && options.targets != null) {
            for (String tag : bubbleView.getSelectedTag()) {
                for (PlanAllOptions.Target item : options.targets) {
                    if (tag.equals(item.name)) {
                        targets.add(item.id);
                    }
                }
            }
        }

        if (targets.isEmpty()) {
            ToastUtils.showToast("请选择健身目标");
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        if (!isLoop) {
            int checkedRadioButtonId = baseLevel.getCheckedRadioButtonId();
            // getCheckedRadioButtonId gives -1 when nothing is checked; a base whose id is 0 is
            // also refused here.
            if (checkedRadioButtonId <= 0) {
                ToastUtils.showToast("请选择健身基础");
                return;
            }
            map.put("baseId", checkedRadioButtonId);
        }

        // Set only after all checks pass, so an invalid tap never locks the button; onFinish
        // clears it again.
        view.setTag("1");
        showProgressDialog("请稍候");
        JSONArray objects = new JSONArray();
        for (Long target : targets) {
            objects.add(target);
        }
        map.put("targets", objects);
        FormBody.Builder body = new FormBody.Builder();
        // The body is a single form field whose value is JSON, for example
        // {"baseId":2,"targets":[5,7]} in plain mode or {"targets":[5,7]} in loop mode.
        body.add("optionJson", JSON.toJSONString(map));
        Request request = new Request.Builder().url(HiApplication.DOMAIN + (isLoop ? "/loopPlan/select.do" : "/planV2/select.do")).post(body.build()).build();
        OKHttp net = new OKHttp.Builder(this).cacheType(0).build();
        net.enqueue(request, new ResponseCallback<Plan>() {
            @Override
            public void onResponse(int statusCode, Plan data) throws Exception {
                // The returned plan and the same mode flag go to the next screen; this screen
                // stays open until a PlanJoinEvent arrives.
                PlanCustomActivity_
                        .intent(getActivity())
                        .plan(data)
                        .isLoop(isLoop)
                        .start();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clearing the tag in onFinish re-enables the button after either a success or a
                // failure.
                view.setTag(null);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Reports success to the caller and closes, so the result passes back down the chain of
     * screens.
     */
    public void onEventMainThread(PlanJoinEvent event) {
        setResult(RESULT_OK);
        finish();
    }
}
