/*
 * Turns TrainingPosts.Post results into rows drawn by TrainingPostHolder, and serves as
 * RefreshPtrHelper's data store. setItems converts each post by type: fitness-test posts keep the
 * user and total score, course posts the user and creation time, each wrapped in a ViewItemData.
 * Passing clear replaces the rows, otherwise new ones are appended.
 */
package com.quadavan.hiyd.training.support.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.PFTestPostRecord;
import com.quadavan.hiyd.training.db.local.TrainingPostRecord;
import com.quadavan.hiyd.training.db.remote.TrainingPosts;
import com.quadavan.hiyd.training.support.holder.TrainingPostHolder;
import com.quadavan.library.helper.RefreshPtrHelper;

import java.util.ArrayList;
import java.util.List;

public class TrainingPostAdapter extends BaseListAdapter implements RefreshPtrHelper.DataStore {

    public static final int TYPE_PF = 1;
    public static final int TYPE_COURSE = 2;
    /**
     * Chooses how setItems converts posts; rows already added keep the record type they were built
     * with, so set it before loading.
     */
    public int type = TYPE_COURSE;

    public TrainingPostAdapter(List items) {
        super(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TrainingPostHolder(viewGroup.getContext(), R.layout.training_item_pf_test_score, viewGroup);
    }

    @Override
    public void setItems(List items, boolean clear) {
        if (mItems != null) {
            if (clear)
                mItems.clear();

            List<ViewItemData> data = new ArrayList<>();
            // Every item must be a TrainingPosts.Post or the cast fails; if type matches neither
            // constant, no rows are built and nothing is added.
            for (Object item : items) {
                if (type == TYPE_PF) {
                    PFTestPostRecord record = new PFTestPostRecord();
                    TrainingPosts.Post post = (TrainingPosts.Post) item;
                    record.user = post.user;
                    record.score = post.totalScore;
                    data.add(new ViewItemData(0, record));
                } else if (type == TYPE_COURSE) {
                    TrainingPostRecord record = new TrainingPostRecord();
                    TrainingPosts.Post post = (TrainingPosts.Post) item;
                    record.user = post.user;
                    record.createTime = post.createTime;
                    data.add(new ViewItemData(0, record));
                }
            }
            if (!data.isEmpty())
                mItems.addAll(data);
        }
    }

    @Override
    public void clear() {
        if (mItems != null) {
            mItems.clear();
        }
    }

    @Override
    public int getCount() {
        // RefreshPtrHelper reads the row count from the adapter's item count.
        return getItemCount();
    }
}
