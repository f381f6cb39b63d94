/*
 * Turns a course's item list into RecyclerView rows. Phase start, in-video and rest types get
 * fixed holders; other types become action rows whose holder class depends on the host's page
 * type. Each action row's player is registered with one shared ListPlayController, which plays a
 * row's video on tap or scroll and stops it on scroll. Detaching from the RecyclerView destroys
 * the controller and the holders still attached.
 */
package com.quadavan.hiyd.training.support.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.framework.view.ICourseView;
import com.quadavan.hiyd.training.framework.view.IPlanView;
import com.quadavan.hiyd.training.listplayer.controller.ListPlayController;
import com.quadavan.hiyd.training.support.holder.ActionHolder;
import com.quadavan.hiyd.training.support.holder.ActionHolderNormal;
import com.quadavan.hiyd.training.support.holder.ActionHolderPF;
import com.quadavan.hiyd.training.support.holder.InVideoHolder;
import com.quadavan.hiyd.training.support.holder.RestHolder;
import com.quadavan.hiyd.training.support.holder.StartHolder;

import java.util.List;

public class ActionListAdapter extends BaseListAdapter {

    public ListPlayController listPlayController;
    ICourseView mHost;
    /**
     * Copied into each action holder as it is created, so it must be set before rows are built.
     */
    public int parentPosition = -1;
    public ActionListAdapter(List items, ICourseView host) {
        super(items);
        mHost = host;
        listPlayController = new ListPlayController();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        BaseViewHolder holder;
        switch (viewType){
            // Every type other than the start, in-video and rest rows is an action row.
            case IPlanView.ITEM_PHASE_START:{
                holder = new StartHolder(viewGroup.getContext(), R.layout.training_item_training_phase_start, viewGroup);
                break;
            }
            case IPlanView.ITEM_PHASE_INVIDEO:{
                holder = new InVideoHolder(viewGroup.getContext(), R.layout.training_item_training_phase_invideo, viewGroup);
                break;
            }
            case IPlanView.ITEM_PHASE_REST:{
                holder = new RestHolder(viewGroup.getContext(), R.layout.training_item_training_phase_rest, viewGroup);
                break;
            }
            default:{
                // Page types 2 and 5 share ActionHolderNormal and the same cover layout; type 4
                // uses ActionHolderPF with the physical fitness layout.
                if(mHost.getPageType() == 2){
                    holder = new ActionHolderNormal(viewGroup.getContext(), R.layout.training_item_training_phase_cover, viewGroup);
                }else  if(mHost.getPageType() == 4){
                    holder = new ActionHolderPF(viewGroup.getContext(), R.layout.training_item_physicalfitness_phase_cover, viewGroup);
                }
                else if(mHost.getPageType() == 5){
                    holder = new ActionHolderNormal(viewGroup.getContext(), R.layout.training_item_training_phase_cover, viewGroup);
                }
                else {
                    holder = null;
                }
                final ActionHolder myholder = (ActionHolder) holder;
                myholder.parentPosition = parentPosition;
                myholder.setHost(mHost);
                // Taps go through play, so video only starts when the holder has one.
                myholder.setClickPlayListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       play(myholder);
                    }
                });
                // Hands the holder's player to the shared controller at creation; play later
                // selects it with setPlayController.
                listPlayController.onControllerCreate(myholder.playController);
                break;
            }
        }
        return holder;
    }

    /**
     * A null controller is skipped, so this may be called after detach.
     */
    public void resetListPlayController(){
        if(listPlayController != null) {
            listPlayController.resetVisiablePosition(0);
        }
    }

    /**
     * Moves the controller's visible position to the given row and rebinds that row.
     */
    public void changeItem(int position){
        listPlayController.resetVisiablePosition(position);
        notifyItemChanged(position);
    }

    /**
     * Rows without video are ignored; otherwise the holder's player becomes the controller's
     * current one and starts.
     */
    public void play(ActionHolder myholder){
        if(myholder.checkHaveVideo()) {
            listPlayController.setPlayController(myholder.playController);
            listPlayController.play();
        }
    }

    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * 拖动时播放视频
     */
    public void playByScroll(ActionHolder myholder){
        play(myholder);
    }
    /**
     * 拖动时停止视频
     */
    public void stopByScroll(RecyclerView.ViewHolder viewHolder){
        // Start, in-video and rest rows have no player and are ignored.
        if(!(viewHolder instanceof ActionHolder)) return;
        ActionHolder myholder = (ActionHolder) viewHolder;
        if(myholder.checkHaveVideo()) {
            listPlayController.stop();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if(holder instanceof  ActionHolder) {
            ActionHolder actionHolder = (ActionHolder) holder;
            // Each time an action row comes on screen, its holder is reset before the base
            // handling runs.
            actionHolder.reset();
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if(holder instanceof  ActionHolder) {
            ActionHolder actionHolder = (ActionHolder) holder;
            // Stops the row's own player as it leaves the screen, whether or not it is the
            // controller's current one.
            actionHolder.playController.stop();
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Destroyed once and the field nulled, so a second detach skips it.
        if(listPlayController != null){
            listPlayController.onDestroy();
            listPlayController = null;
        }

        // Destroys the holders of the rows currently attached to the recycler view.
        for(int i = 0; i< recyclerView.getChildCount(); i++){
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if(viewHolder instanceof BaseViewHolder){
                ((BaseViewHolder) viewHolder) .onDestroy();
            }
        }
    }
}
