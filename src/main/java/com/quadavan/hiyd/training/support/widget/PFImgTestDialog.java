/*
 * A full-screen, non-cancelable step of a physical-fitness test that shows one image per
 * flexibility level and lets the user pick one. open stores the host and media player, sets the
 * phase title, fills the list and shows the dialog, then plays an audio cue a second later.
 * Checking an image records its level through the host and unchecks the other visible rows, and
 * selectIdx keeps the selection single for rows bound later. The finish button disables itself and
 * asks the host to start the test. Dismissing or detaching drops the host and media references.
 */
package com.quadavan.hiyd.training.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.PFTest;
import com.quadavan.hiyd.training.db.remote.PhysicalFitness;
import com.quadavan.hiyd.training.framework.view.IPFFinishView;
import com.quadavan.hiyd.training.player.PFMedia;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class PFImgTestDialog extends Dialog{


    /**
     * The adapter position of the chosen image. It starts at 0, so the first row is bound as
     * checked. Binding calls setChecked, so if that row's box was unchecked, the listener fires
     * and its level is recorded through the host.
     */
    int selectIdx = 0;
    TextView phase_title;
    RecyclerView recyclerView;
    TextView finish;
    IPFFinishView mHost;
    PFMedia pfMedia;

    public PFImgTestDialog(Context context) {
        super(context, R.style.BaseFullDialog);
        setContentView(R.layout.training_fragment_physicalfitness_phase_imgtest);
        Window window = this.getWindow();
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager manager = window.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // Back presses and outside touches are both ignored, so the dialog closes only when code
        // dismisses it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDestroy();
            }
        });

        phase_title = findViewById(R.id.phase_title);
        finish = findViewById(R.id.finish);

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button disables itself so that repeated taps do not call tryStartTest again.
                // Nothing in this class enables it again.
                v.setEnabled(false);
                mHost.tryStartTest();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 10dp left gap to every item except the first, which gives spacing only
                // between neighbors.
                int pos = parent.getChildLayoutPosition(view);
                if(pos > 0 && pos < state.getItemCount()){
                    outRect.left = UIUtils.dip2px(10);
                }
            }
        });
    }

    public void open(IPFFinishView host, PFTest test,PFMedia media) {
        this.mHost = host;
        this.pfMedia = media;
        // The index is 0-based, so index 0 is shown as item 1.
        phase_title.setText(String.format("第%d项、%s %s", test.index+1, test.name, test.exerciseName));
        // test.value is cast to a list of Flexibility entries, and each entry is wrapped as view
        // type 0.
        List<PhysicalFitness.Flexibility> flexibilityList = (List<PhysicalFitness.Flexibility>)test.value;
        List<ViewItemData> res = new ArrayList<ViewItemData>();
        for (PhysicalFitness.Flexibility flexibility : flexibilityList) {
            res.add(new ViewItemData( 0,flexibility));
        }
        recyclerView.setAdapter(new ListAdapter(res));
         show();
        // Handler() binds to the calling thread's looper, so open must be called on a looper
        // thread. The runnable uses the captured media parameter rather than the field, so the cue
        // still plays if onDestroy has cleared pfMedia in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                media.playAudios(new int[]{10});
            }
        }, 1000);
    }

    /**
     * The index and level are stored at once. Unchecking the other rows is posted, so it runs
     * after the checkbox callback that called this method has returned.
     */
    void selectImg(final int idx,String level){
        selectIdx = idx;
        mHost.saveTestRecord(level);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<recyclerView.getAdapter().getItemCount();i++){
                    if(idx != i){
                        // off-screen items have no holder; they pick up selectIdx when bound
                        ImgHolder holder = (ImgHolder)recyclerView.findViewHolderForAdapterPosition(i);
                        // Rows without a holder are those not currently on screen. Visible holders
                        // are unchecked directly.
                        if(holder != null){
                            holder.checkbox.setChecked(false);
                        }
                    }
                }
            }
        });
    }


    public class ListAdapter extends BaseListAdapter {
        public ListAdapter(List<? extends ViewItemData> viewItems) {
            super(viewItems);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImgHolder(getContext(), R.layout.training_item_physicalfitness_imgtest, parent);
        }

        @Override
        public long getItemId(int position) {
            // Item ids equal adapter positions.
            return position;
        }
    }

    class ImgHolder extends BaseViewHolder<PhysicalFitness.Flexibility> {
        public CheckBox checkbox;
        ImageView imageView;
        public ImgHolder(Context context, int layoutId, ViewGroup parent) {
            super(context, layoutId, parent);
        }

        @Override
        public void initView() {
            imageView = itemView.findViewById(R.id.imageView);
            checkbox = itemView.findViewById(R.id.checkbox);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a change to checked is acted on. The false callbacks caused by
                    // selectImg unchecking other rows are ignored, so they do not call selectImg
                    // again.
                    if(isChecked) {
                       selectImg(getAdapterPosition(), itemValue.level);
                    }
                }
            });
        }

        @Override
        public void toView(PhysicalFitness.Flexibility flexibility) {
            // Holders are reused, so the checked state is restored from selectIdx on every bind.
            checkbox.setChecked(getAdapterPosition() == selectIdx);
            Glide.with(itemView).load(flexibility.url).into(imageView);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDestroy();
    }

    /**
     * Called from both the dismiss listener and onDetachedFromWindow. Running it twice only sets
     * the same fields to null again.
     */
    public void onDestroy(){
        this.mHost = null;
        this.pfMedia = null;
    }
}
