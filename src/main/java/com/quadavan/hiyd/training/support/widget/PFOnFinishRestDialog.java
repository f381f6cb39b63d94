/*
 * A full-screen rest dialog that counts down from 120 seconds, showing the remaining seconds and
 * playing audio cues at set seconds. It also offers a wheel of scores from 1 to 150 and passes
 * each selection to the host. open stores the host, builds the tick handler once, posts the first
 * tick, preselects "30" and shows the dialog. Either the go_next button or the tick that reaches 0
 * dismisses the dialog. The dismiss listener then cancels pending ticks, calls the host's
 * tryStartTest and clears the host through onDestroy.
 */
package com.quadavan.hiyd.training.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.framework.view.IPFFinishView;
import com.quadavan.hiyd.training.player.PFMedia;
import com.quadavan.hiyd.training.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class PFOnFinishRestDialog extends Dialog {

    /**
     * Seconds value the next tick displays. open sets it to 120 and each tick lowers it by one, so
     * the display runs from 120 down to 1, and the tick that finds 0 dismisses the dialog about
     * 121 seconds after open.
     */
    int beginSecond;
    /**
     * Null whenever no countdown is set up. open builds handler and runnable only while it is
     * null, and both dismissal and onDestroy set it back to null.
     */
    Handler handler;
    Runnable runnable;
    TextView go_next;
    TextView read_second;
    WheelView wheelView;
    IPFFinishView mHost;

    public PFOnFinishRestDialog(Context context) {
        super(context, R.style.BaseFullDialog);
        setContentView(R.layout.training_fragment_physicalfitness_phase_finish);
        Window window = getWindow();
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager m = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p  = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Pending ticks are removed first so the runnable cannot fire on a dismissed
                // dialog.
                if(handler != null) {
                    handler.removeCallbacks(runnable);
                    runnable = null;
                    handler = null;
                }
                // mHost is read without a null check here, so the dialog must first be shown
                // through open, which sets mHost, before it is dismissed.
                mHost.tryStartTest();
                // Runs after tryStartTest and clears mHost, so later wheel selections no longer
                // reach the host.
                onDestroy();
            }
        });

        go_next = (TextView) findViewById(R.id.go_next);
        go_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        read_second = (TextView) findViewById(R.id.read_second);
        wheelView = (WheelView) findViewById(R.id.wheelView);
        wheelView.setTextSize(24);
        wheelView.setItems(getScoreList());
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScrolled, int selectedIndex, String item) {
                // Guarded because onDestroy clears mHost after dismissal.
                if(mHost != null)
                    mHost.saveTestRecord(item);
            }
        });
    }

    /**
     * The items are the strings "1" to "150" in order, so setSelectedItem("30") in open matches
     * the thirtieth item by its text.
     */
    List<String> getScoreList() {
        List<String> scoreList = new ArrayList<>(150);
        for(int i = 1; i <= 150; i++) {
            scoreList.add(String.valueOf(i));
        }
        return scoreList;
    }

    public void open(IPFFinishView mHost, final PFMedia pfMedia) {
        this.mHost = mHost;
        if(handler == null) {
            beginSecond = 120;
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    if(beginSecond == 0) {
                        dismiss();
                    } else {
                        // Each audio index is tied to the value about to be shown: 4 with 119, 5
                        // with 11, and 12 to 16 with 5 down to 1, so each of the last five seconds
                        // has its own audio.
                        if(beginSecond == 119) {
                            pfMedia.playAudios(new int[]{4});
                        } else if(beginSecond == 11) {
                            pfMedia.playAudios(new int[]{5});
                        } else if(beginSecond == 1) {
                            pfMedia.playAudios(new int[]{16});
                        } else if(beginSecond == 2) {
                            pfMedia.playAudios(new int[]{15});
                        } else if(beginSecond == 3) {
                            pfMedia.playAudios(new int[]{14});
                        } else if(beginSecond == 4) {
                            pfMedia.playAudios(new int[]{13});
                        } else if(beginSecond == 5) {
                            pfMedia.playAudios(new int[]{12});
                        }
                        read_second.setText(String.valueOf(beginSecond));
                        beginSecond -= 1;
                        // Reposts itself one second later, and this chain stops only at 0 or when
                        // the callbacks are removed.
                        handler.postDelayed(this, 1 * 1000);
                    }
                }
            };
        }
        // The first tick runs one second after open and shows 120.
        handler.postDelayed(runnable, 1 * 1000);

        wheelView.setSelectedItem("30");

        show();
    }

    public void onDestroy() {
        mHost = null;
        if(handler != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
            handler = null;
        }
    }

}
