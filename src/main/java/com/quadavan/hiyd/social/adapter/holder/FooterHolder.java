/*
 * Shows the list footer either as a spinner or as a text tip, and lets the adapter start loading
 * the next page through OnLoadMoreListener whenever the spinner is shown.
 */
package com.quadavan.hiyd.social.adapter.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;

public class FooterHolder extends RecyclerView.ViewHolder {
    private TextView footerTips;
    private ProgressBar progressBar;
    public FooterHolder(View itemView) {
        super(itemView);
        footerTips =  itemView.findViewById(R.id.footer_tips);
        footerTips.setText("");
        progressBar = itemView.findViewById(R.id.footer_progress);
    }

    /**
     * When isCompleted is true the spinner shows and the listener, if set, is called at once
     * during binding; false shows the tip instead and calls nothing.
     */
    public void bindData(boolean isCompleted,OnLoadMoreListener listener) {
        if (isCompleted) {
            progressBar.setVisibility(View.VISIBLE);
            footerTips.setVisibility(View.GONE);
            if (listener!=null){
                listener.onLoadMore();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            footerTips.setVisibility(View.VISIBLE);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
