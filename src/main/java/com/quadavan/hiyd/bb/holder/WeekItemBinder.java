/*
 * Binds each Phase.WeeksBean to a collapsible week header row. A week index of -1 marks a fixed
 * comments header that has no arrow and ignores taps. Any other index shows a numbered week title
 * whose arrow turns 90 degrees while the week is expanded. Tapping a week flips the expand flag on
 * the bean, turns the arrow and posts a WeekEvent carrying the week index.
 */
package com.quadavan.hiyd.bb.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.event.WeekEvent;
import com.quadavan.hiyd.bb.resp.Phase;

import de.greenrobot.event.EventBus;

import me.drakeet.multitype.ItemViewBinder;

public class WeekItemBinder extends ItemViewBinder<Phase.WeeksBean, WeekItemBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new ViewHolder(layoutInflater.inflate(R.layout.bb_item_detail_week, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder viewHolder, @NonNull Phase.WeeksBean weeksBean) {
        viewHolder.bind(weeksBean);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View arrow;
        TextView title;
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.title);
            arrow = itemView.findViewById(R.id.arrow);
        }

        void bind(Phase.WeeksBean info) {
            // The bean is kept as the row's tag, so onClick toggles the same object the adapter
            // holds.
            itemView.setTag(info);
            if (info.getWeekIdx() == -1) {
                arrow.setVisibility(View.INVISIBLE);
                title.setText("评论区");
            } else {
                arrow.setVisibility(View.VISIBLE);
                // For example, week index 3 shows 第3周.
                title.setText(String.format("第%d周", info.getWeekIdx()));
                arrow.setRotation(info.expand ? 90 : 0);
                if (info.expand)
                    show(info);
            }
        }

        private void show(Phase.WeeksBean info) {
            arrow.setRotation(info.expand ? 90 : 0);
        }

        @Override
        public void onClick(View v) {
            Phase.WeeksBean info = (Phase.WeeksBean) v.getTag();
            if(info == null) return;
            if (info.getWeekIdx() == -1) return;
            // The flag lives on the bean, so the state survives view recycling and bind reapplies
            // it.
            info.expand = !info.expand;
            show(info);
            EventBus.getDefault().post(new WeekEvent(info.getWeekIdx()));
        }
    }
}
