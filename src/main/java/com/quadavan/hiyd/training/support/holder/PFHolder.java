/*
 * Shows a physical fitness test entry card and handles its taps. toView fills the card with a
 * fixed duration and description, a participant count taken from pioneer, the picture and the
 * name. A tap opens the test activity with the item's id and the item itself. A long press opens a
 * quit-training dialog, and confirming it calls the presenter's joinOrQuitTest.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.activity.PhysicalFitnessActivity_;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.db.remote.PFEnter;
import com.quadavan.hiyd.training.framework.presenter.PhysicalFitnessPresenter;

public class PFHolder extends BaseViewHolder<PFEnter.PFEnterSub> implements View.OnLongClickListener {

    TextView name, desc, durationDesc, joinCnt;
    ImageView image;

    public PFHolder(Context content, int layout, ViewGroup parent) {
        super(content, layout, parent);
    }

    @Override
    public void initView() {
        // The holder itself receives both taps and long presses, so onClick and onLongClick read
        // itemValue from the most recent bind.
        itemView.setOnClickListener(this);
        itemView.setLongClickable(true);
        itemView.setOnLongClickListener(this);
        image = (ImageView) itemView.findViewById(R.id.image);
        name = (TextView) itemView.findViewById(R.id.name);
        desc = (TextView) itemView.findViewById(R.id.desc);
        durationDesc = (TextView) itemView.findViewById(R.id.duration_desc);
        joinCnt = (TextView) itemView.findViewById(R.id.join_cnt);
    }

    @Override
    public void toView(PFEnter.PFEnterSub item) {
        durationDesc.setText("15分钟");
        desc.setText("5项测试了解自己的身体状况");
        // Example: pioneer 1200 gives "1200人参与", that is, 1200 people joined.
        joinCnt.setText(String.format("%d人参与", item.pioneer));
        Glide.with(itemView).load(item.pic).into(image);
        name.setText(item.name);
    }

    @Override
    public void onClick(View v) {
        // A tap on a card with no bound item does nothing.
        if (itemValue == null) return;
        PhysicalFitnessActivity_.intent(v.getContext()).cid(itemValue.id).enterSub(itemValue).start();
    }

    @Override
    public boolean onLongClick(final View v) {
        // Returns true even when nothing is bound, so the long press is consumed and no click
        // follows it.
        if (itemValue == null) return true;
        new AlertDialog.Builder(v.getContext()).setTitle("退出训练")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new presenter is built on each confirmation, with null as its second
                        // argument and 0 as the first argument of joinOrQuitTest; the completion
                        // runnable is empty, so the card is not updated afterwards.
                        new PhysicalFitnessPresenter(v.getContext(),null).joinOrQuitTest(0, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }).setNegativeButton("取消",null).show();
        return true;
    }
}
