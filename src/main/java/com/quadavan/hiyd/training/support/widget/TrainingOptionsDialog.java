/*
 * A centred options dialog that cannot be cancelled and offers three actions. Each button
 * dismisses the dialog, sends a form POST to /course/setShowUpgrade.do with the course id and
 * showUpdate=0 while ignoring the response, then posts its own EventBus event:
 * TrainingChooseDayEvent(1), TrainingOptionsLevelEvent or TrainingOptionsChooseEvent. initData
 * supplies the course id and sets the second button's label and visibility, and it should run
 * before the user can click.
 */
package com.quadavan.hiyd.training.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.event.TrainingChooseDayEvent;
import com.quadavan.hiyd.training.event.TrainingOptionsChooseEvent;
import com.quadavan.hiyd.training.event.TrainingOptionsLevelEvent;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TrainingOptionsDialog extends Dialog {

    TextView btn1, btn2, btn3;

    /**
     * Course id sent with every button click. It stays 0 until initData sets it.
     */
    long mCid = 0;

    public TrainingOptionsDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View contentView = LayoutInflater.from(context).inflate(R.layout.training_layout_training_index_options_tips, null);
        LinearLayoutCompat.LayoutParams contentViewLayoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, contentViewLayoutParams);

        btn1 = (TextView) contentView.findViewById(R.id.btn1);
        btn2 = (TextView) contentView.findViewById(R.id.btn2);
        btn3 = (TextView) contentView.findViewById(R.id.btn3);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = UIUtils.screenWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Neither the back key nor a touch outside closes the dialog, so from the dialog itself
        // the three buttons are the ways out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        init();
    }

    void init() {
        btn1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The order is the same for all three buttons: close, report to the
                        // server, then post the event.
                        dismiss();
                        clickNotify();
                        EventBus.getDefault().post(new TrainingChooseDayEvent(1));
                    }
                });

        btn2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        clickNotify();
                        EventBus.getDefault().post(new TrainingOptionsLevelEvent());
                    }
                });

        btn3.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        clickNotify();
                        EventBus.getDefault().post(new TrainingOptionsChooseEvent());
                    }
                });
    }

    /**
     * Builds a new OKHttp client on each call and enqueues the POST asynchronously. The empty
     * onResponse discards the result, so the click flow never waits on the network.
     */
    void clickNotify(){
        RequestBody body = new FormBody.Builder()
                .add("cid", String.valueOf(mCid))
                .add("showUpdate", "0")
                .build();
        Request request = new Request.Builder()
                .url(HiApplication.DOMAIN + "/course/setShowUpgrade.do")
                .post(body)
                .build();
        OKHttp okHttp = new OKHttp.Builder(getContext()).cacheType(0).build();
        okHttp.enqueue(request, new ResponseCallback<Void>() {
            @Override
            public void onResponse(int code, Void result) throws Exception {

            }
        });
    }

    public void initData(long cid, int level, boolean show) {
        this.mCid = cid;
        // The label shows the next level, so level 2 gives "升级难度到 H3". GONE removes the button
        // from the layout, not just from sight.
        btn2.setText("升级难度到 H" + (level + 1));
        btn2.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
