/*
 * Shows the people who joined as a stacked PokerView of users, next to a two-line label: the total
 * check-in count above a smaller, grey "check-ins" caption.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.PokerView;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.db.local.JoinPeoples;
import com.quadavan.hiyd.training.support.adapter.PokerAdapter;
import com.quadavan.library.util.UIUtils;

public class PokerHolder extends BaseViewHolder<JoinPeoples> {

    PokerView pokerView;
    TextView text;

    public PokerHolder(Context context, int layout, ViewGroup parentView) {
        super(context, layout, parentView);
    }

    @Override
    public void initView() {
        pokerView = (PokerView) itemView.findViewById(R.id.pokerView);
        text = (TextView) itemView.findViewById(R.id.text);
        pokerView.setLimit(13);
        pokerView.setDivider(-UIUtils.dip2px(10));

    }

    @Override
    public void toView(JoinPeoples joinPeoples) {
        // A null value leaves whatever was bound before on screen.
        if(joinPeoples == null){
            return;
        }
        pokerView.setAdapter(new PokerAdapter(joinPeoples.users));

        String trainTime = String.valueOf(joinPeoples.totalCard);
        SpannableString text = new SpannableString(String.format("%s\n次打卡",trainTime));
        // Both spans run from the end of the number to the end of the text, so the newline and
        // caption shrink to 0.8 and turn grey while the number keeps full size. For example, a
        // totalCard of 42 gives "42\n次打卡", with spans over index 2 to the end.
        text.setSpan(new RelativeSizeSpan(0.8f),trainTime.length(),text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(0xFF999999),trainTime.length(),text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        this.text.setText(text);

    }
}
