/*
 * Turns a course's item list into RecyclerView rows. Phase start, in-video and rest types get
 * fixed holders, and every other type becomes an ActionNewHolder-typed row whose class depends on
 * the host's page type. Each action row's player is registered with one shared ListPlayController,
 * which plays a row's video on tap or scroll and stops it when a scrolled-away row has video.
 * Detaching from the RecyclerView drops the host, destroys the controller and calls onDestroy on
 * each holder still attached.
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
import com.quadavan.hiyd.training.support.holder.ActionHolderChoose;
import com.quadavan.hiyd.training.support.holder.ActionNewHolder;
import com.quadavan.hiyd.training.support.holder.InVideoHolder;
import com.quadavan.hiyd.training.support.holder.RestNewHolder;
import com.quadavan.hiyd.training.support.holder.StartHolder;

import java.util.List;

public class ActionListNewAdapter extends BaseListAdapter {

    public ListPlayController listPlayController;
    ICourseView mHost;
    /**
     * Copied into each action holder at creation, so it must be set before rows are built.
     */
    public int parentPosition = -1;
    public ActionListNewAdapter(List items, ICourseView host) {
        super(items);
        mHost = host;
        listPlayController = new ListPlayController();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        BaseViewHolder holder;
        // Any view type other than start, in-video and rest is treated as an action row.
        switch (viewType){
            case IPlanView.ITEM_PHASE_START:{
                holder = new StartHolder(viewGroup.getContext(), R.layout.training_item_training_phase_start, viewGroup);
                break;
            }
            case IPlanView.ITEM_PHASE_INVIDEO:{
                holder = new InVideoHolder(viewGroup.getContext(), R.layout.training_item_training_phase_invideo, viewGroup);
                break;
            }
            case IPlanView.ITEM_PHASE_REST:{
                holder = new RestNewHolder(viewGroup.getContext(), R.layout.training_item_training_phase_rest, viewGroup);
                break;
            }
            default:{
                // Page type 1 uses ActionNewHolder and type 3 uses ActionHolderChoose, both on the
                // phase cover layout.
                if(mHost.getPageType() == 1){
                    holder = new ActionNewHolder(viewGroup.getContext(), R.layout.training_item_training_phase_cover, viewGroup);
                }
                else if(mHost.getPageType() == 3){
                    holder = new ActionHolderChoose(viewGroup.getContext(), R.layout.training_item_training_phase_cover, viewGroup);
                }
                else {
                    holder = null;
                }
                final ActionNewHolder myholder = (ActionNewHolder) holder;
                myholder.parentPosition = parentPosition;
                myholder.setHost(mHost);
                myholder.setClickPlayListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play(myholder);
                    }
                });
                // Registers the holder's player with the shared controller; play later selects it
                // with setPlayController.
                listPlayController.onControllerCreate(myholder.playController);
                break;
            }
        }
        return holder;
    }

    public void resetListPlayController(){
        if(listPlayController != null) {
            listPlayController.resetVisiablePosition(0);
        }
    }


    /**
     * Rows without video are ignored; otherwise the holder's player becomes the controller's
     * current one and starts.
     */
    public void play(ActionNewHolder myholder){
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
    public void playByScroll(ActionNewHolder myholder){
        play(myholder);
    }
    /**
     * 拖动时停止视频
     */
    public void stopByScroll(RecyclerView.ViewHolder viewHolder){
        // Only action rows have a player; other rows are ignored.
        if(!(viewHolder instanceof ActionNewHolder)) return;
        ActionNewHolder myholder = (ActionNewHolder) viewHolder;
        if(myholder.checkHaveVideo()) {
            listPlayController.stop();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if(holder instanceof ActionNewHolder) {
            ActionNewHolder actionHolder = (ActionNewHolder) holder;
            // The holder is reset each time its row comes on screen, before the base handling.
            actionHolder.reset();
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if(holder instanceof ActionNewHolder) {
            ActionNewHolder actionHolder = (ActionNewHolder) holder;
            // Stops the row's own player as it leaves the screen.
            actionHolder.playController.stop();
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The host is dropped first, then the controller is destroyed once; a repeated detach
        // skips the null controller.
        mHost = null;
       if(listPlayController != null){
           listPlayController.onDestroy();
           listPlayController = null;
       }

        // Only rows attached at this moment are visited.
        for(int i = 0; i< recyclerView.getChildCount(); i++){
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if(viewHolder instanceof BaseViewHolder){
                ((BaseViewHolder) viewHolder) .onDestroy();
            }
        }
    }
}
