/*
 * Training finish screen. A two-page ViewPager with an indicator shows the first and second result
 * fragments, and a button uploads the report. TrainingFinishFragment_ fills trainingId, dayIndex,
 * joinId, exerciseTotalTime and reports, then binds the views and calls setupViews. setupViews
 * hands those values to each page as arguments. submitReport turns them into a FinishRequest, adds
 * ids from the first page if it is attached, and posts the request as JSON to the report endpoint.
 * On success it posts TrainingReportEvent, opens the main screen, may open photo creation, and
 * finishes the activity.
 */
package com.quadavan.hiyd.training.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.personal.prefs.PersonalPrefs_;
import com.quadavan.hiyd.photo.CreateActivity_;
import com.quadavan.hiyd.training.db.local.TrainingReport;
import com.quadavan.hiyd.training.db.remote.FinishRequest;
import com.quadavan.hiyd.training.db.remote.TrainingFinishResponse;
import com.quadavan.hiyd.training.event.TrainingReportEvent;
import com.quadavan.hiyd.training.view.Indicator;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.net.NetClient;
import com.quadavan.library.net.response.ResponseCallback;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TrainingFinishFragment extends BaseFragment {
    /**
     * Null until TrainingFinishFragment_.onViewChanged assigns them, which happens just before
     * setupViews runs.
     */
    ViewPager viewPager;
    Indicator indicator;
    Button nextBtn;

    long trainingId;
    int dayIndex;
    long joinId;

    long exerciseTotalTime;
    /**
     * Starts empty; argument or saved-state restore may replace it.
     */
    ArrayList<TrainingReport> reports = new ArrayList<>();

    void setupViews() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Position 0 yields TrainingFinishFirstFragment_ and any other position yields
        // TrainingFinishSecondFragment_; getCount of 2 limits positions to 0 and 1. Both pages get
        // the same keys, with trainingId under "id". joinId is not passed to them.
        viewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                BaseFragment fragment;
                if(position == 0)
                    fragment = new TrainingFinishFirstFragment_();
                else
                    fragment = new TrainingFinishSecondFragment_();

                Bundle args = new Bundle();
                args.putLong("id", trainingId);
                args.putLong("mExerciseTotalTime", exerciseTotalTime);
                args.putInt("dayIndex", dayIndex);
                args.putSerializable("reports", reports);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

        });
        // The divider is 5 scaled pixels converted to px and truncated by the cast; for example,
        // scaledDensity 2.75 gives 13.75, stored as 13.
        indicator.setDivider((int) (5 * getResources().getDisplayMetrics().scaledDensity));
        indicator.setViewPager(viewPager);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });
    }

    private void submitReport() {
        if(reports != null){
            // The button stays disabled while the upload runs so taps cannot send duplicates. Only
            // onFailure and onError enable it again.
            nextBtn.setEnabled(false);
            FinishRequest requestString = FinishRequest.createFinishRequest(trainingId, dayIndex, exerciseTotalTime, reports, joinId);
            // Sets finished to 1 after createFinishRequest, overriding whatever value it chose.
            requestString.finished = 1;
            if(getFragmentManager() != null){
                List<Fragment> fragmentList = getFragmentManager().getFragments();
                if(fragmentList != null && !fragmentList.isEmpty()){
                    // The first non-null TrainingFinishFirstFragment found supplies jyUids. If
                    // none is attached, jyUids keeps the value createFinishRequest gave it.
                    for(Fragment fragment : fragmentList){
                        if(fragment != null && fragment instanceof TrainingFinishFirstFragment){
                            requestString.jyUids = ((TrainingFinishFirstFragment) fragment).getJyUids();
                            break;
                        }
                    }
                }
            }
            // fastjson serializes the whole request object into the single form field
            // "reportJson".
            RequestBody body = new FormBody.Builder().add("reportJson",
                    JSON.toJSONString(requestString)).build();
            Request request = new Request.Builder().url(HiApplication.apiHost + "/report/addFinish.do")
                    .post(body).build();
            new NetClient.Builder(this).mode(0).build().enqueue(request, new ResponseCallback<TrainingFinishResponse>() {
                @Override
                public void onResponse(int i, TrainingFinishResponse response) throws Exception {
                    // The text changes before the activity check, so it shows even when the
                    // fragment is already detached.
                    nextBtn.setText("上传完成");
                    Activity activity = getActivity();
                    // When detached, the method returns with no navigation and the button stays
                    // disabled.
                    if (activity == null)
                        return;
                    EventBus.getDefault().post(new TrainingReportEvent());
                    MainActivity_.intent(activity).start();
                    HiApplication.reportId = response.obj.id;
                    PersonalPrefs_ userPrefs = new PersonalPrefs_(activity);
                    // getOr(1) treats an unset flag as 1, so the photo creation screen opens only
                    // when the flag is explicitly 0.
                    if(userPrefs.photoCreateFlag().getOr(1) == 0)
                        CreateActivity_.intent(activity).start();
                    getActivity().finish();
                }

                @Override
                public void onStart() {
                    nextBtn.setText("上传数据中...");
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Re-enabling the button lets the user retry the same upload. onError does the
                    // same after the base handling.
                    nextBtn.setText("重新上传");
                    nextBtn.setEnabled(true);
                }

                @Override
                public void onError(int code, String message) throws Exception {
                    super.onError(code, message);
                    nextBtn.setText("重新上传");
                    nextBtn.setEnabled(true);
                }
            });
        }

    }
}
