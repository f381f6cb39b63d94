/*
 * Runs a timed rest screen between fitness tests: a 120-second countdown drives a circular
 * progress bar, a seconds label and voice prompts, while a small video view cycles through the
 * relax exercise groups. doAfterViews is the entry point once the widgets are bound. It fills a 1
 * to 150 score wheel whose selection is shown in num and saved through the host, opens the first
 * video, shows step1 and starts the countdown. The countdown lives in handler and runnable, which
 * onPause tears down and onResume rebuilds from the kept beginSecond. When the count reaches zero,
 * or the user taps goNext1, the host's tryStartTest is called.
 */
package com.quadavan.hiyd.training.fragment;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.framework.view.IPFFinishView;
import com.quadavan.hiyd.training.player.PFMedia;
import com.quadavan.hiyd.training.view.WheelView;
import com.quadavan.library.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PFOnFinishRestFragment extends BaseFragment {
    View step1;
    View step2;
    View edit;
    WheelView wheelView;
    TextView goNext;
    TextView goNext1;
    TextView readSecond;
    TextView label;
    TextView num;
    TextView trainingProgress;
    TextureVideoView trainingVideoSmall;
    CircularProgressBar trainingProgressBar;

    Handler handler;
    Runnable runnable;
    int beginSecond;
    int totalSecond = 120;

    ArrayList<ExerciseGroup> relaxGroups;

    int videoIndex = 0;
    long currentRelaxStartTime;
    int currentSecondLength;


    void doAfterViews() {
        wheelView.setTextSize(24);
        wheelView.setItems(getScoreList());
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                if (num != null)
                    num.setText(item);
                if (mHost != null)
                    mHost.saveTestRecord(item);
            }
        });
        // openVideo indexes relaxGroups directly, so it is only called when at least one group
        // exists.
        if (getRelaxGroupSize() > 0) {
            openVideo(0);
        }
        edit();
        start();
    }

    void openVideo(int index) {
        currentRelaxStartTime = SystemClock.uptimeMillis();
        videoIndex = index;
        // Indexes past the end wrap to the first group, so the relax videos cycle endlessly; e.g.
        // with 3 groups, openVideo(3) plays group 0.
        if (index > (getRelaxGroupSize() - 1)) {
            videoIndex = 0;
        }
        trainingVideoSmall.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                long currentTime = SystemClock.uptimeMillis();
                // Loop the current exercise until its duration has passed, then move on
                if ((currentTime - currentRelaxStartTime) > (currentSecondLength * 1000)) {
                    // A group with pergroup 30 and a 12-second clip plays three times: at 12 s and
                    // 24 s it restarts, and at 36 s (over 30000 ms) it advances.
                    openVideo(videoIndex + 1);
                } else {
                    trainingVideoSmall.start();

                }
            }
        });

        ExerciseGroup currentExerciseGroup = relaxGroups.get(videoIndex);
        if (currentExerciseGroup != null) {
            // Any exception while reading the group or its video file path is printed and skipped,
            // leaving the previous video path in the view.
            try {
                currentSecondLength = currentExerciseGroup.pergroup;
                label.setText(currentExerciseGroup.name);
                String localPath = currentExerciseGroup.getExercise().getVideoFile().getLocalPath();
                trainingVideoSmall.setVideoPath(localPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    int getRelaxGroupSize() {
        return relaxGroups == null ? 0 : relaxGroups.size();
    }

    /**
     * Switches from the score-entry step to the confirmation step; edit switches back, and these
     * two methods keep only one step visible.
     */
    void goNext() {
        step1.setVisibility(View.INVISIBLE);
        step2.setVisibility(View.VISIBLE);
    }

    void goNext1() {
        // Starts the next test immediately and removes this fragment; the removal runs onPause,
        // which stops the countdown.
        mHost.tryStartTest();
        closeFragment();
    }

    void edit() {
        step2.setVisibility(View.INVISIBLE);
        step1.setVisibility(View.VISIBLE);
    }


    IPFFinishView mHost;
    PFMedia pfMedia;

    /**
     * Must be called before the countdown starts, since the countdown runnable calls pfMedia and
     * mHost without null checks.
     */
    public void setHost(IPFFinishView host, PFMedia pfMedia) {
        this.mHost = host;
        this.pfMedia = pfMedia;
    }

    public void start() {
        // A null handler means no countdown is running, so only then is the count reset to 120 and
        // started; the wheel is set to 30 either way.
        if (handler == null) {
            beginSecond = totalSecond;
            myResume();
        }
        wheelView.setSelectedItem("30");
    }

    public void myResume() {
        // The runnable is built once per handler and reposts itself every second; onPause nulls
        // both, so the next call creates fresh ones that continue from the current beginSecond.
        if (handler == null) {
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Voice prompts at fixed points of the countdown
                    if (beginSecond == 0) {
                        // At zero the host starts the test and the runnable returns without
                        // reposting, which ends the countdown; the display is not updated for this
                        // tick.
                        mHost.tryStartTest();
                        return;
                    } else if (beginSecond == 119) {
                        pfMedia.playAudios(new int[]{4});
                    } else if (beginSecond == 11) {
                        pfMedia.playAudios(new int[]{5});
                    }else {
                        // Prompts 12 to 16 cover the last five seconds in reverse order, e.g.
                        // beginSecond 3 plays prompt 14.
                        int secondLastPlay = beginSecond;
                        if (secondLastPlay == 1)
                            pfMedia.playAudios(new int[]{16});
                        else if (secondLastPlay == 2)
                            pfMedia.playAudios(new int[]{15});
                        else if (secondLastPlay == 3)
                            pfMedia.playAudios(new int[]{14});
                        else if (secondLastPlay == 4)
                            pfMedia.playAudios(new int[]{13});
                        else if (secondLastPlay == 5)
                            pfMedia.playAudios(new int[]{12});
                    }
                    // Percentage elapsed by integer division, e.g. beginSecond 45 gives (120 - 45)
                    // * 100 / 120 = 62.
                    trainingProgressBar.setProgress((totalSecond - beginSecond) * 100 / totalSecond);
                    trainingProgress.setText(String.valueOf(beginSecond));
                    setReadSecond();
                    // The count drops after the display, so the labels show this second's value
                    // and the next tick sees one less.
                    beginSecond--;
                    handler.postDelayed(this, 1000);
                }
            };
        }
        handler.post(runnable);
    }

    void setReadSecond() {
        String beginSecondText = String.valueOf(beginSecond);
        // Formats the remaining seconds into the readSecond prompt text.
        SpannableString msp = new SpannableString(String.format("%s 秒后开始下一项测试", beginSecondText));
        readSecond.setText(msp);
    }


    List<String> getScoreList() {
        // Scores are the strings "1" to "150" in order; start selects "30" among them.
        List<String> list = new ArrayList<>(150);
        for (int i = 1; i <= 150; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }


    public void closeFragment() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, where commit would throw.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Host references are dropped on destroy so the fragment no longer holds the host or the
        // media player wrapper.
        mHost = null;
        pfMedia = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (trainingVideoSmall != null)
            trainingVideoSmall.resume();
        // Restarts the countdown only once it has ticked; before the first tick the runnable
        // posted by start is still pending, and posting it again would run two loops.
        if (beginSecond != totalSecond) {
            myResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (trainingVideoSmall != null) {
            trainingVideoSmall.stopPlayback();
        }
        if (handler != null) {
            // Nulling handler and runnable makes myResume build new ones on resume and tells start
            // that no countdown is running.
            handler.removeCallbacks(runnable);
            runnable = null;
            handler = null;
        }
    }

}
