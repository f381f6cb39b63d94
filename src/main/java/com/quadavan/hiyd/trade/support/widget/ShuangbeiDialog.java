/*
 * Builds a centered dialog with no title bar that tells the user about tomorrow's double-gold
 * reward and offers a sign switch that starts on. The constructor inflates the layout, fills four
 * text views (one with an inline icon), wires the ok view, and then calls setNotify. So
 * constructing the dialog, even without showing it, already stores the reward status and schedules
 * the reminder alarm. Tapping ok posts a SignEvent built from the switch state to the default
 * EventBus and closes the dialog.
 */
package com.quadavan.hiyd.trade.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.settings.base.SettingsUtils;
import com.quadavan.hiyd.settings.pref.DoubleExpr_;
import com.quadavan.hiyd.trade.event.SignEvent;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ShuangbeiDialog extends Dialog {
    TextView goldText;
    SwitchCompat signSwitch;

    public ShuangbeiDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.trade_layout_shuangbei_gold_dialog, null);
        setContentView(view, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

        // These attributes are edited on the window's live attribute object; width is set to the
        // full screen width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = UIUtils.screenWidth;
        params.height = LinearLayoutCompat.LayoutParams.WRAP_CONTENT;

        goldText = (TextView) view.findViewById(R.id.text2);
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text3 = (TextView) view.findViewById(R.id.text3);
        TextView text4 = (TextView) view.findViewById(R.id.text4);
        signSwitch = (SwitchCompat) view.findViewById(R.id.signSwitch);
        // The X at index 2 is only a placeholder; the ImageSpan set over range [2,3) draws the
        // icon in its place.
        SpannableString ss = new SpannableString("完成X中的训练、跑步、步行任务");
        Drawable drawable = getContext().getResources().getDrawable(R.mipmap.icon_moveup);
        // Bounds must be set before the drawable goes into the span, or the ImageSpan has no size;
        // 24dp is converted to pixels for the current density.
        drawable.setBounds(0, 0, UIUtils.dip2px(24), UIUtils.dip2px(24));
        ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        ss.setSpan(imageSpan, 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text1.setText(ss);

        Calendar calendar = Calendar.getInstance();
        // Adds one day to now, so the text names tomorrow; for example, on 3-31 it shows 4-1,
        // because Calendar rolls over the month.
        calendar.add(Calendar.DATE, 1);
        text3.setText(String.format("使用时间：明天（%s 00:00-24:00）逾期失效", new SimpleDateFormat("M-d").format(calendar.getTime())));

        text4.setText("使用规则：完成训练、跑步、步行任务，可获得双倍金币奖励");

        signSwitch.setChecked(true);

        final View ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same switch value goes both to the event's constructor and to isToast, so
                // the toast flag always follows the switch.
                final SignEvent event = new SignEvent(signSwitch.isChecked());
                event.isToast = signSwitch.isChecked();
                EventBus.getDefault().post(event);
                dismiss();
            }
        });

        setNotify();
    }

    /**
     * Writes status 1 to the DoubleExpr_ preferences with apply(), which saves asynchronously, and
     * then asks SettingsUtils to start the double-reward alarm.
     */
    void setNotify() {
        new DoubleExpr_(getContext()).edit().status().put(1).apply();
        SettingsUtils.tryStartDoubleExprAlarmNotify(getContext());
    }
}
