package com.quadavan.hiyd.message;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.TimeFormatter;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.message.dao.GroupDao;
import com.quadavan.hiyd.message.entity.Group;
import com.quadavan.hiyd.message.entity.Message;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.push.PushClient;
import com.quadavan.library.recyclerview.OnItemClickListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.widget.StatefulLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupListActivity extends ToolbarBaseActivity {
    StatefulLayout statefulLayout;
    RecyclerView recyclerView;

    private Adapter adapter = null;
    GroupDao groupDao;

    void onAfterViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 1);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new Adapter();
        final WrapAdapter wrapAdapter = new WrapAdapter(adapter);
        wrapAdapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder vh) {
                Group group;
                try{
                    group = adapter.items.get(position);
                    MessageListActivity_.intent(getActivity()).extra("groupId", group.id).start();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(wrapAdapter);

        //意见反馈
        Group group = groupDao.createGroup(this, "1");
        group.name = "意见反馈";
        group.icon = "android.resource://"+getPackageName()+"/mipmap/2131558629";
        groupDao.createOrUpdate(group);

        loadData();

        PushClient messageClient = MessageClient_.getInstance_(getApplicationContext());
        if(messageClient != null)
		    messageClient.connect(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    void loadData() {
        List<Group> groups = groupDao.findAndFillUnread(getActivity());
        notifyAdapter(groups);
    }

    void notifyAdapter(List<Group> groups) {
        long count = 0;
        if (adapter != null) {
            adapter.setItems(groups, true);
            count = adapter.getCount();
            adapter.notifyDataSetChanged();
        }

        if (count > 0) {
            statefulLayout.showContent();
        } else {
            statefulLayout.showEmpty();
        }
    }

    public void onEventMainThread(final Message message) {
        Group group = message.group;
        if(group == null) return;
        if(adapter == null) return;

        final ArrayList<Group> items = adapter.items;
        if(items == null) return;
        boolean isMatch = false;
        for(Group item : items){
            if(item.id == group.id) {
                isMatch = true;
                item.updateTime = group.updateTime;
                if(item.message != null && item.message.id != message.id){
                    ++item.unread;
                }
                item.message = message;
                break;
            }
        }

        if(!isMatch){
            group.unread =1;
            group.message = message;
            items.add(group);
        }

        Collections.sort(items, new Comparator<Group>() {
                    @Override
                    public int compare(Group lhs, Group rhs) {
                        return lhs.updateTime > rhs.updateTime ? -1 : 1;
                    }
                });
        adapter.notifyDataSetChanged();
    }

    class Adapter extends RefreshAdapter<Group, GroupListActivity.ViewHolder> {

        @Override
        public GroupListActivity.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupListActivity.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_item_group,
                            parent, false));
        }

        @Override
        public void onBindViewHolder(GroupListActivity.ViewHolder vh, int position) {
            final Group group = this.items.get(position);

            Glide.with(vh.itemView).load(group.icon).apply(RequestOptions.circleCropTransform()).into(vh.portrait);
            vh.name.setText(group.name);

            Message message = group.message;
            if(message != null){
                vh.time.setText(TimeFormatter.format(message.sendTime));
                vh.text.setText(message.title()) ;
            }else{
                vh.time.setText("");
                vh.text.setText("还没有消息");
            }
            if (group.unread > 0) {
                if (group.unread > 99)
                    vh.unread.setText("99");
                else
                    vh.unread.setText(String.valueOf(group.unread));
                vh.unread.setVisibility(View.VISIBLE);
            } else {
                vh.unread.setVisibility(View.GONE);
            }

        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView unread;
        TextView text;
        TextView name;
        TextView time;
        ImageView portrait;

        public ViewHolder(View itemView) {
            super(itemView);
            unread = (TextView) itemView.findViewById(R.id.unread);
            text = (TextView) itemView.findViewById(R.id.text);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            portrait = (ImageView) itemView.findViewById(R.id.portrait);
        }
    }
}
