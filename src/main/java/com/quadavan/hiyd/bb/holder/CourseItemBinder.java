/*
 * Binds a Course into a list row with its image, name, difficulty, targets, training points,
 * participant count and a day line. Joined courses, those with join_status 1, show progress as
 * "第n/m天" with the current day number enlarged and a visible join flag, while other courses show
 * only their total days. The course is kept as the row tag, and a click opens DetailActivity_ with
 * that course.
 */
package com.quadavan.hiyd.bb.holder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.DetailActivity_;
import com.quadavan.hiyd.bb.resp.Course;
import com.quadavan.hiyd.training.view.DifficultyView;
import com.quadavan.library.util.NumberUtils;

import me.drakeet.multitype.ItemViewBinder;

public class CourseItemBinder extends ItemViewBinder<Course, CourseItemBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.bb_item_courselist, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Course item) {
        holder.bind(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        DifficultyView difficultyFlag;
        ImageView image;
        TextView name;
        TextView difficulty;
        TextView equipment;
        TextView durationDesc;
        TextView bodyPart;
        TextView joinCnt;
        ImageView join_flag;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            difficultyFlag = (DifficultyView) itemView.findViewById(R.id.difficulty_flag);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            difficulty = (TextView) itemView.findViewById(R.id.difficulty);
            equipment = (TextView) itemView.findViewById(R.id.equipment);
            durationDesc = (TextView) itemView.findViewById(R.id.duration_desc);
            bodyPart = (TextView) itemView.findViewById(R.id.body_part);
            joinCnt = (TextView) itemView.findViewById(R.id.join_cnt);
            join_flag = (ImageView) itemView.findViewById(R.id.join_flag);
        }

        void bind(Course item) {
            // The tag is read back in onClick to pass the course to the detail screen.
            itemView.setTag(item);
            Glide.with(itemView).load(item.getBg_img()).into(image);
            name.setText(item.getName());
            difficulty.setText(item.getDifficulty_name());
            if (item.getJoin_status() == 1) {
                int joinIndex = item.getJoin_currentIndex();
                // Values below 1 are clamped to 1, but only for the span width; the text itself
                // still shows the raw joinIndex.
                int current = joinIndex < 1 ? 1 : joinIndex;
                String day = String.format("第%d/%s天", joinIndex, item.getDays());
                SpannableString ss = new SpannableString(day);
                // The span starts after the leading "第" and covers as many characters as the
                // clamped day has digits. For example, joinIndex 3 and 21 days give "第3/21天", and
                // indexes 1 to 2 enlarge "3" to 1.6 times its size.
                ss.setSpan(new RelativeSizeSpan(1.6f), 1, String.valueOf(current).length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                durationDesc.setText(ss);
            } else {
                durationDesc.setText(item.getDays() + "天");
            }

            // Difficulty arrives as a string and is parsed to an int here before being passed to
            // the view along with 5.
            difficultyFlag.setValue(5, NumberUtils.parseIntDef(item.getDifficulty()));
            joinCnt.setText(String.format("%s人参与", item.getJoin_num()));
            equipment.setText(item.getTargets());
            bodyPart.setText(item.getTrainingPoints());
            // The join flag is tagged with the course id as a string.
            join_flag.setTag(item.getBb_cid()+"");
            // INVISIBLE rather than GONE keeps the flag's space, so rows lay out the same whether
            // or not the course is joined.
            join_flag.setVisibility(item.getJoin_status() == 1? View.VISIBLE:View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            DetailActivity_.intent(v.getContext()).course((Course) v.getTag()).start();
        }
    }
}
