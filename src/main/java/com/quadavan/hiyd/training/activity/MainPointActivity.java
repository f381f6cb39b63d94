/*
 * Shows the details of one exercise, chosen by exerciseGroupIndex from exerciseGroups, with
 * previous and next navigation. getExercise turns the index into exerciseGroup and exercise, and
 * setExerciseInfo fills the video, texts, muscle pictures and key-point list from them. Both
 * startup and each navigation step run getExercise before setExerciseInfo, because the second only
 * reads the fields set by the first. Text sections, pictures and the key-point list are hidden
 * when the exercise has no data for them.
 */
package com.quadavan.hiyd.training.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.framework.ExerciseGroupUtils;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.log.ClickLog;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;

public class MainPointActivity extends BaseActivity {
    /**
     * Exercise groups to navigate; onDestroy sets it to null, after which navigation returns
     * early.
     */
    ArrayList<ExerciseGroup> exerciseGroups;

    TextView name;
    RecyclerView recyclerView;
    TextView training_progress, training_progress_total;
    TextView step, breath, feel, qa;
    View previousBtn, nextBtn, trainingClose;
    TextView stepLabel,breathLabel, feelLabel, qaLabel,pointLabel;
    ImageView muscleFront, muscleBack;
    TextureVideoView training_video_small;
    NestedScrollView scrollView;

    /**
     * Current group and exercise, derived from exerciseGroupIndex by getExercise; setExerciseInfo
     * does nothing while either is null.
     */
    ExerciseGroup exerciseGroup;
    Exercise exercise;
    int exerciseGroupIndex;

    /**
     * Resolves the exercise as soon as extras are available, ahead of onAfterViews, which displays
     * it.
     */
    void onAfterExtras() {
        getExercise();
    }

    void onAfterViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final int screenWidth = UIUtils.screenWidth;
        final int screenHeight = UIUtils.screenHeight;
        // The video is sized 16:9 on the shorter screen side: for 1080 pixels the height is 1080 /
        // 1280 * 720 = 607.5, truncated to 607.
        int minScreenWH = Math.min(screenWidth, screenHeight);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(minScreenWH, (int) (minScreenWH*1.0f/1280f*720f));
        training_video_small.setLayoutParams(layoutParams);
        setExerciseInfo();
    }

    void close() {
        onBackPressed();
    }

    void previousBtn(View view) {
        if (exerciseGroups == null)
            return;
        // ExerciseGroupUtils picks the new index; the screen is then reloaded in the same order as
        // at startup.
        exerciseGroupIndex = ExerciseGroupUtils.getPreviousExerciseGroupIndex(exerciseGroups, exerciseGroupIndex);
        getExercise();
        setExerciseInfo();
    }

    void nextBtn(View view) {
        if (exerciseGroups == null)
            return;
        exerciseGroupIndex = ExerciseGroupUtils.getNextExerciseGroupIndex(exerciseGroups, exerciseGroupIndex);

        getExercise();
        setExerciseInfo();
    }

    /**
     * An index outside the list throws inside the try, and exerciseGroup then keeps whatever value
     * it had; the activity finishes only when exerciseGroup is null.
     */
    void getExercise() {
        if (exerciseGroups != null) {
            try {
                exerciseGroup = exerciseGroups.get(exerciseGroupIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (exerciseGroup == null) {
                finish();
                return;
            }
            exercise = exerciseGroup.getExercise();
            if (exercise != null) {
                try {
                    // Logs the viewed exercise with its id, the user's gender and name, and
                    // ignores any failure while formatting or logging.
                    ClickLog.e("training_mainpoints",String.format("id=%d&gender=%d&exerciseName=%s",exercise.id, HiApplication.USER_GENDER,exercise.name));
                }catch (Exception e){

                }
            }
        }
    }

    void setExerciseInfo() {
        if (exerciseGroup == null || exercise == null)
            return;
        // Pauses the current video before switching it to the new exercise.
        training_video_small.pause();
        training_video_small.playExercise(exercise);
        name.setText(exercise.name);
        // Each text block is hidden together with its label when empty, so no heading is shown
        // without content.
        if (TextUtils.isEmpty(exercise.step)) {
            step.setVisibility(View.GONE);
            stepLabel.setVisibility(View.GONE);
        } else {
            step.setText(exercise.step);
            step.setVisibility(View.VISIBLE);
            stepLabel.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(exercise.breath)) {
            breath.setVisibility(View.GONE);
            breathLabel.setVisibility(View.GONE);
        } else {
            breath.setText(exercise.breath);
            breath.setVisibility(View.VISIBLE);
            breathLabel.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(exercise.feel)) {
            feel.setVisibility(View.GONE);
            feelLabel.setVisibility(View.GONE);
        } else {
            feel.setText(exercise.feel);
            feel.setVisibility(View.VISIBLE);
            feelLabel.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(exercise.qa)) {
            qa.setVisibility(View.GONE);
            qaLabel.setVisibility(View.GONE);
        } else {
            qa.setText(exercise.qa);
            qa.setVisibility(View.VISIBLE);
            qaLabel.setVisibility(View.VISIBLE);
        }
        // Each muscle image is shown only when its URL is non-empty; with no musclePic both are
        // hidden.
        if (exercise.musclePic != null) {
            if (!TextUtils.isEmpty(exercise.musclePic.getFront())) {
                muscleFront.setVisibility(View.VISIBLE);
                Glide.with(this).load(exercise.musclePic.getFront()).into(muscleFront);
            } else {
                muscleFront.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(exercise.musclePic.getBack())) {
                muscleBack.setVisibility(View.VISIBLE);
                Glide.with(this).load(exercise.musclePic.getBack()).into(muscleBack);
            } else {
                muscleBack.setVisibility(View.GONE);
            }
        } else {
            muscleFront.setVisibility(View.GONE);
            muscleBack.setVisibility(View.GONE);
        }
        // Without explanation pictures the list adapter is removed and the key-point label is
        // hidden.
        if (exercise.getExplainPics() == null || exercise.getExplainPics().isEmpty()) {
            pointLabel.setVisibility(View.GONE);
            recyclerView.setAdapter(null);
        } else {
            pointLabel.setVisibility(View.VISIBLE);
            ArrayList<Item> items = new ArrayList<>();
            // Pictures drive the list length and mainPoints is paired by index; with 3 pictures
            // and 2 points the third item keeps a null text.
            for (int i = 0; i < exercise.getExplainPics().size(); i++) {
                Item item = new Item();
                item.pic = exercise.getExplainPics().get(i).url;
                try {
                    item.val = exercise.mainPoints.get(i);
                } catch (Exception e) {
                    // ignore
                }
                items.add(item);
            }
            RefreshAdapter<Item, ItemViewHolder> refreshAdapter = new RefreshAdapter<Item, ItemViewHolder>() {
                @Override
                public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.training_layout_main_point, parent, false));
                }

                @Override
                public void onBindViewHolder(ItemViewHolder holder, final int position) {
                    final Item item = items.get(position);
                    holder.training_desc.setText(item.val);
                    Glide.with(holder.itemView).load(item.pic).into(holder.pic);
                }
            };
            refreshAdapter.setItems(items,true);
            recyclerView.setAdapter(refreshAdapter);
        }
        // Returns the scroll view to the top 200 ms after the content changes, so a new exercise
        // starts at its beginning.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 200);
        // actionIndex is shown one-based; the total comes from ExerciseGroupUtils rather than the
        // list size.
        training_progress.setText(String.valueOf(exerciseGroup.actionIndex + 1));
        training_progress_total.setText(String.valueOf(ExerciseGroupUtils.getExerciseGroupSize(exerciseGroups)));

        // Hides the previous button at the first index and the next button at the last index of
        // exerciseGroups.
        if (exerciseGroupIndex == 0)
            previousBtn.setVisibility(View.INVISIBLE);
        else
            previousBtn.setVisibility(View.VISIBLE);
        if (exerciseGroupIndex == exerciseGroups.size() - 1)
            nextBtn.setVisibility(View.INVISIBLE);
        else
            nextBtn.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exerciseGroups = null;
    }


    /**
     * One key-point row: picture URL and its text.
     */
    public static class Item {
        String pic;
        String val;
    }

    /**
     * Holds the picture and text views of a key-point row from training_layout_main_point.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;
        TextView training_desc;

        public ItemViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            training_desc = (TextView) itemView.findViewById(R.id.training_desc);
        }
    }
}
