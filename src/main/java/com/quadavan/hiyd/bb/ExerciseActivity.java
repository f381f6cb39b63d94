/*
 * Shows one exercise from a list passed in with the launching intent. It fetches that exercise's
 * details from the server and fills labels, images, a horizontal picture strip and a looping
 * video. onAfterViews prepares the player and loads the starting index. requestData sends the
 * detail request and updates the counter and arrow buttons, and its callback hands the parsed
 * result to setExercise. The previous and next handlers move exerciseIndex, the shared position,
 * and call requestData again, while orientationUtils is shared by the player callbacks, the
 * fullscreen button, back handling and teardown.
 */
package com.quadavan.hiyd.bb;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.resp.Exercise;
import com.quadavan.hiyd.bb.resp.ExerciseInfo;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Request;

@EActivity(R.layout.bb_activity_exercise)
public class ExerciseActivity  extends ToolbarBaseActivity{
    @ViewById
    View trainingClose;
    @ViewById
    NestedScrollView scrollView;
    @ViewById
    TextView name;
    @ViewById
    TextView step;
    @ViewById
    TextView breath;
    @ViewById
    TextView feel;
    @ViewById
    TextView qa;
    @ViewById
    TextView trainingPoints;
    @ViewById
    TextView equipments;
    @ViewById
    TextView stepLabel;
    @ViewById
    TextView breathLabel;
    @ViewById
    TextView feelLabel;
    @ViewById
    TextView qaLabel;
    @ViewById
    TextView pointLabel;
    @ViewById
    ImageView muscleFront;
    @ViewById
    ImageView muscleBack;
    @ViewById
    RecyclerView recyclerView;

    @ViewById
    TextView training_progress;
    @ViewById
    TextView training_progress_total;
    @ViewById
    View previousBtn;
    @ViewById
    View nextBtn;

    @ViewById
    AspectGSYVideoPlayer video;

    /**
     * Created in onAfterViews with rotation disabled; onPrepared enables it and onDestroy releases
     * its listener.
     */
    private OrientationUtils orientationUtils;


    /**
     * Filled from the intent extras before the views are bound, and stays null when the extra is
     * absent, a case requestData and both click handlers tolerate.
     */
    @Extra
    ArrayList<Exercise> exercises;
    /**
     * Position in exercises currently shown; 0 when no extra is given, and clamped to the list
     * bounds by the previous and next handlers.
     */
    @Extra
    int exerciseIndex;

    @AfterViews
    void onAfterViews() {
        // Rotation handling starts off, so turning the device does nothing until onPrepared
        // enables it for a loaded video.
        orientationUtils = new OrientationUtils(this, video);
        orientationUtils.setEnable(false);
        video.getBackButton().setVisibility(View.GONE);
        video.getTitleTextView().setVisibility(View.GONE);
        // The fullscreen button first lets orientationUtils resolve the orientation for the click,
        // then enlarges the player to fullscreen.
        video.getFullscreenButton().setOnClickListener(view -> {
            if (orientationUtils != null) {
                orientationUtils.resolveByClick();
            }
            video.startWindowFullscreen(view.getContext(), true, true);
        });
        // Loads whatever index the intent supplied, or 0 if none was given.
        requestData(exerciseIndex);
    }


    /**
     * Sends the detail request for exercises[index], then updates the counter and arrows
     * independently of that request. A null list or an out-of-range index throws inside the try
     * and leaves exercise_id null, so no request is sent, but the counter still shows index+1.
     */
    private void requestData(int index) {
        String exercise_id =null;
        try {
            exercise_id = exercises.get(index).exercise_id;
        }catch (Exception e){
            e.printStackTrace();
        }
        if(exercise_id!=null){
            // The id becomes a query parameter, e.g. id "42" gives .../BbApi/DZDetail?id=42.
            HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M+"/BbApi/DZDetail").newBuilder()
                    .addQueryParameter("id",exercise_id);
            Request request = new Request.Builder()
                    .url(builder.build())
                    .build();
            OKHttp okHttp = new OKHttp.Builder(this)
                    .cacheType(2)
                    .build();
            // The parsed ExerciseInfo goes straight to setExercise, which replaces the screen
            // content.
            okHttp.enqueue(request,new ResponseCallback<ExerciseInfo>() {
                @Override
                public void onResponse(int code, ExerciseInfo result) throws Exception {
                    setExercise(result);
                }
            });
        }

        // The counter is one-based: index 0 shows "1".
        training_progress.setText(String.valueOf(index+1));

        // With a null list, size() throws and the total text keeps its previous value.
        try {
            training_progress_total.setText(String.valueOf(exercises.size()));
        }catch (Exception e){
            e.printStackTrace();
        }

        // With three exercises: index 0 hides previous and shows next, index 1 shows both, and
        // index 2 shows previous and hides next. INVISIBLE, unlike GONE, keeps each button's space
        // in the layout.
        if(index==0){
            previousBtn.setVisibility(View.INVISIBLE);
        }else{
            previousBtn.setVisibility(View.VISIBLE);
        }

        try {
            if(index==exercises.size() - 1){
                nextBtn.setVisibility(View.INVISIBLE);
            }else{
                nextBtn.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
            nextBtn.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Replaces the screen's content with the fetched exercise and restarts the video for its URL;
     * the four text views take the category, difficulty and muscle names, and qa takes the
     * description.
     */
    private void setExercise(ExerciseInfo exercise){
        name.setText(exercise.name);
        step.setText(exercise.category_name);
        breath.setText(exercise.difficulty_name);
        feel.setText(exercise.muscle_name);
        // Each name gets a trailing space, e.g. "Core" and "Legs" give "Core Legs ". When the list
        // is null, the text view keeps whatever it showed before.
        if(exercise.trainingPoints !=null){
            StringBuilder stringBuilder = new StringBuilder();
            for(ExerciseInfo.TrainingPointsBean trainingPointsBean:exercise.trainingPoints){
                stringBuilder.append(trainingPointsBean.name).append(" ");
            }
            trainingPoints.setText(stringBuilder);
        }
        if(exercise.equipments !=null){
            StringBuilder stringBuilder = new StringBuilder();
            for(ExerciseInfo.EquipmentsBean bean:exercise.equipments){
                stringBuilder.append(bean.name).append(" ");
            }
            equipments.setText(stringBuilder);
        }

        qa.setText(exercise.description);

        {
            // Only the front muscle image is loaded here, from muscle_pic.
            Glide.with(this)
                    .load(exercise.muscle_pic)
                    .into(muscleFront);
        }

        {//运动要点
            recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false));
            // Each picture entry becomes an Item, with its url as pic and its name as val. The
            // anonymous adapter captures this list, so every loaded exercise gets a new adapter.
            if(exercise.exe_explain_pic !=null && !exercise.exe_explain_pic.isEmpty()){
                pointLabel.setVisibility(View.VISIBLE);
                ArrayList<Item> items = new ArrayList<>();
                for(int i=0;i<exercise.exe_explain_pic.size();i++){
                    Item item = new Item();
                    item.pic = exercise.exe_explain_pic.get(i).url;
                    item.val = exercise.exe_explain_pic.get(i).name;
                    items.add(item);
                }
                RefreshAdapter<Item,ItemViewHolder> adapter = new RefreshAdapter<Item,ItemViewHolder>() {
                    @Override
                    public com.quadavan.hiyd.bb.ExerciseActivity.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.training_layout_main_point, parent, false));
                    }

                    @Override
                    public void onBindViewHolder(com.quadavan.hiyd.bb.ExerciseActivity.ItemViewHolder holder, int position) {
                        ExerciseActivity.Item item = items.get(position);
                        holder.training_desc.setText(item.val);
                        Glide.with(holder.itemView).load(item.pic).into(holder.pic);
                    }
                };
                adapter.setItems(items,true);

                recyclerView.setAdapter(adapter);
            }else{
                // Hiding the label and clearing the adapter removes the previous exercise's
                // pictures when the new one has none.
                pointLabel.setVisibility(View.GONE);
                recyclerView.setAdapter(null);
            }
        }

        // Scrolls the page back to the top 200 ms after the content is replaced, so moving between
        // exercises starts at the top.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0,0);
            }
        },200);

        {//视频初始化
            // Builds the player for this exercise's video_url with caching while playing and
            // looping. build(video) applies the options to the existing player, and startPlayLogic
            // begins playback.
            new GSYVideoOptionBuilder()
                    .setUrl(exercise.video_url)
                    .setCacheWithPlay(true)
                    .setLooping(true)
                    .setShowFullAnimation(false)
                    .setVideoAllCallBack(new GSYSampleCallBack() {
                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                            // Rotation becomes active only once a video is ready to play.
                            orientationUtils.setEnable(true);
                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                            if (orientationUtils != null) {
                                orientationUtils.backToProtVideo();
                            }
                            // Quitting fullscreen returns orientationUtils through backToProtVideo
                            // and removes the window fullscreen flag that onEnterFullscreen added.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    }).build(video);
            video.startPlayLogic();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (video != null) {
            // Forwards rotation changes to the player along with orientationUtils.
            video.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    @Click
    void close(){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first resets orientation. If the player was in fullscreen, backFromWindowFull
        // leaves it and the press is consumed without finishing the activity.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases all players and the orientation listener when the screen is destroyed.
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are forwarded to the shared GSYVideoManager, so playback follows the
        // activity's lifecycle.
        GSYVideoManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Click
    void previousBtn(View v){
        if(exercises ==null){
            return;
        }
        // Decrements, then clamps at 0: index 0 stays 0 and index 2 becomes 1.
        exerciseIndex = Math.max(0,--exerciseIndex);
        requestData(exerciseIndex);
    }
    @Click
    void nextBtn(View v){
        if(exercises ==null){
            return;
        }
        // Increments, then clamps at size-1: with three exercises, index 2 stays 2 and index 0
        // becomes 1. The screen reloads even when the index does not change.
        exerciseIndex = Math.min(exercises.size() -1,++exerciseIndex);
        requestData(exerciseIndex);
    }

    /**
     * One entry of the picture strip: pic is an image URL and val is the caption shown with it.
     */
    public static class Item{
        String pic;
        String val;
    }

    /**
     * Looks up the image and caption views once per inflated training_layout_main_point row, so
     * binding only sets values.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{

        ImageView pic;
        TextView training_desc;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.pic);
            training_desc = itemView.findViewById(R.id.training_desc);
        }
    }
}
