/*
 * A tip dialog placed just below an anchor view, with a white triangle pointing at the anchor and
 * a message in which the current training tag is coloured. setDesc fills the text, and
 * showAsDropDown positions the window and triangle from the anchor's screen location before
 * showing. Pressing OK stores 1 under lijiqudongTips in TipsPrefs and then dismisses.
 */
package com.quadavan.hiyd.training.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.prefs.TipsPrefs_;
import com.quadavan.hiyd.training.view.MoveTriangle;
import com.quadavan.library.util.UIUtils;

public class PopLijiqudongTips extends Dialog {

    MoveTriangle triangle;
    TextView desc;

    public PopLijiqudongTips(Context context) {
        super(context, R.style.BaseDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        View contentView = LayoutInflater.from(context).inflate(R.layout.training_layout_pop_lijiqudong_tips, null);
        LinearLayoutCompat.LayoutParams contentViewLayoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, contentViewLayoutParams);

        // These attributes are edited in place, and showAsDropDown later passes them to
        // setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // The width leaves 56dp on each side, and showAsDropDown sets x to the same 56dp, so the
        // tip is centred horizontally.
        lp.width = UIUtils.screenWidth - UIUtils.dip2px(56) * 2;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        triangle = (MoveTriangle) contentView.findViewById(R.id.triangle);
        triangle.setColor(Color.WHITE);

        desc = (TextView) contentView.findViewById(R.id.desc);

        contentView.findViewById(R.id.ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the tip as acknowledged by storing 1 under lijiqudongTips,
                        // applied before the dialog closes.
                        TipsPrefs_.TipsPrefsEditor_ editor = new TipsPrefs_(view.getContext()).edit();
                        editor.lijiqudongTips().put(1);
                        editor.apply();
                        dismiss();
                    }
                });
    }

    public void setDesc(String tags) {
        // String.valueOf turns a null argument into the text "null", so the span arithmetic below
        // never sees null.
        tags = String.valueOf(tags);
        String tit1 = "当前训练内容为";
        String tit2 = "，如需更改请点击切换按钮.";
        SpannableString word = new SpannableString(String.format("%s%s%s", tit1, tags, tit2));
        // The span covers exactly the tag. tit1 has 7 characters, so a two-character tag is
        // coloured from index 7 to 9.
        word.setSpan(new ForegroundColorSpan(0xFFE64534), tit1.length(), tit1.length() + tags.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        desc.setText(word);
    }

    public void showAsDropDown(View anchor){
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // This second call overwrites location, so the screen coordinates are the ones used.
        anchor.getLocationOnScreen(location);
        // Triangle x is relative to the window, which starts 56dp from the left. If dip2px(56)
        // returns 168 and dip2px(8) returns 24, an anchor at x 300 puts the triangle at 300 - 168
        // + 24 = 156.
        triangle.setX(location[0] - UIUtils.dip2px(56) + UIUtils.dip2px(8));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // With TOP gravity, y is measured from the top, so the window starts 8dp below the
        // anchor's top edge.
        lp.y = location[1] + UIUtils.dip2px(8);
        lp.x = UIUtils.dip2px(56);
        getWindow().setAttributes(lp);

        show();
    }

}
