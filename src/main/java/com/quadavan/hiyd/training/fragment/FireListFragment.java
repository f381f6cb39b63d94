/*
 * Shows a RecyclerView list of calorie items passed as fragment arguments, followed, when present,
 * by a titled section of the user's own records. Each row carries a view type (0 calorie item, 1
 * section title, 2 user record) that selects the holder in ListAdapter and decides which rows get
 * a divider. Tapping a calorie row hands it to the host given through setHost. Long-pressing a
 * user record asks for confirmation, deletes it through AddFireModel, removes its row and posts
 * RefreshSummarizeEvent. Rows are filled once, on the first onResume that finds list non-null.
 */
package com.quadavan.hiyd.training.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.CalorieItem;
import com.quadavan.hiyd.training.db.remote.UserTakeExecriseItem;
import com.quadavan.hiyd.training.event.RefreshSummarizeEvent;
import com.quadavan.hiyd.training.framework.model.AddFireModel;
import com.quadavan.hiyd.training.framework.view.IAddFireView;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EFragment(R.layout.training_fragment_firelist)
public class FireListFragment extends BaseFragment{
    @FragmentArg("myRecords")
    ArrayList<UserTakeExecriseItem> myRecords;
    @FragmentArg("list")
    ArrayList<CalorieItem> list;
    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Receiver of calorie-row taps; set by setHost and cleared in onDestroy.
     */
    IAddFireView mHost;
    /**
     * Guards onResume so the rows are built only once per fragment instance.
     */
    boolean isStart = false;
    @AfterViews
    public void doAfterViews(){

        // Starts with no items; onResume supplies them later through resetItems.
        recyclerView.setAdapter(this.new ListAdapter(null));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildLayoutPosition(view);
                // Adds 20 dp below the last item only, leaving space under the end of the list.
                if(pos>=state.getItemCount()-1)
                    outRect.bottom = UIUtils.dip2px(20);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();

                Paint paint = new Paint();
                paint.setColor(0xffdfdfdf);
                paint.setStrokeWidth(UIUtils.dip2px(0.5f));
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    BaseViewHolder holder = (BaseViewHolder) parent.getChildViewHolder(child);
                    // Draws a 0.5 dp grey line along the bottom of calorie and user-record rows;
                    // the type-1 title row gets none.
                    if(holder==null || holder.getItemViewType()==0 || holder.getItemViewType()==2)
                        c.drawLine(child.getLeft() ,child.getBottom(),
                                child.getRight() ,child.getBottom(),paint);
                }
            }
        });
    }
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isStart){
            // When list is null, isStart stays false, so a later resume tries again.
            if(list!=null){
                isStart = true;
                List<ViewItemData> renders = new ArrayList<ViewItemData>();
                // Example: 3 calorie items and 2 records give 6 rows of types 0,0,0,1,2,2; with no
                // records only the three type-0 rows appear.
                for(CalorieItem item:list){
                    renders.add(new ViewItemData(0,item));
                }
                if(myRecords!=null && !myRecords.isEmpty()){
                    // The title row carries an empty string; its holder sets fixed text regardless
                    // of the data.
                    renders.add(new ViewItemData(1, ""));
                    for(UserTakeExecriseItem item:myRecords){
                        renders.add(new ViewItemData(2, item));
                    }
                }
                ((ListAdapter)recyclerView.getAdapter()).resetItems(renders);
            }
        }


    }
    public void setHost(IAddFireView host){
        mHost = host;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHost=null;
    }

    public class ListAdapter extends BaseListAdapter{
        public ListAdapter(ArrayList items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 0 and 2 share the same row layout but bind different item classes; any other
            // type returns null.
            switch (viewType){
                case 0:
                    return new ItemHolder(getActivity(),R.layout.training_item_firelist,parent);
                case 2:
                    return new MyItemHolder(getActivity(),R.layout.training_item_firelist,parent);
                case 1:
                    return new BaseViewHolder<String>(parent.getContext(),R.layout.training_item_title_1,parent) {
                        @Override
                        public void initView() {

                        }

                        @Override
                        public void toView(String object) {
                            TextView title = (TextView) itemView.findViewById(R.id.item_title);
                            // Fixed heading meaning "my added records".
                            title.setText("我的添加记录");
                        }
                    };
                default:
                    return null;
            }
        }
    }


    class ItemHolder extends BaseViewHolder<CalorieItem>{
        TextView name,desc;
        public ItemHolder(Context context, int resid, ViewGroup parent) {
            super(context, resid, parent);
            // The holder itself is the click listener, so taps reach its onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void initView() {
            name = (TextView) itemView.findViewById(R.id.name);
            desc = (TextView) itemView.findViewById(R.id.desc);
        }

        @Override
        public void toView(CalorieItem object) {
            name.setText(object.exerciseName);
            // Shows kilocalories and minutes, for example 120千卡/30min for calorie 120 and time 30.
            desc.setText(String.format("%d千卡/%dmin",object.calorie,object.time));

        }

        @Override
        public void onClick(View v) {
            // Passes this row's calorie item to the host set through setHost.
            mHost.openModifyCalorie(itemValue);
        }
    }
    class MyItemHolder extends BaseViewHolder<UserTakeExecriseItem> implements View.OnLongClickListener{
        TextView name,desc;
        public MyItemHolder(Context context, int resid, ViewGroup parent) {
            super(context, resid, parent);
        }

        @Override
        public void initView() {
            // User-record rows react to long presses only.
            itemView.setOnLongClickListener(this);
            name = (TextView) itemView.findViewById(R.id.name);
            desc = (TextView) itemView.findViewById(R.id.desc);
        }

        @Override
        public void toView(UserTakeExecriseItem object) {
            name.setText(object.name);
            // A zero or negative minute count shows calories alone, for example 80千卡.
            if(object.minute>0){
                desc.setText(String.format("%d千卡/%dmin", object.calorie, object.minute));
            }else{
                desc.setText(String.format("%d千卡", object.calorie));
            }
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            // The dialog title asks to delete this record; the positive button confirms, the
            // negative one just closes the dialog.
            new AlertDialog.Builder(getActivity()).setTitle("删除该条记录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Position is read when confirming, not when long-pressing; NO_POSITION means
                    // the row is no longer in the adapter, so nothing is deleted.
                    int clickPos = getAdapterPosition();
                    if(clickPos == RecyclerView.NO_POSITION) return;
                    // The row object is kept instead of its index because the list may change
                    // while the delete request is pending.
                    final Object rowData = ((ListAdapter)recyclerView.getAdapter()).getItems().get(clickPos);
                    new AddFireModel().delOtherExercise(v.getContext(), new ResponseCallback<Void>() {

                        @Override
                        public void onResponse(int statusCode, Void object) throws Exception {
                            // Finds the row again by equals through indexOf; if it is already
                            // gone, nothing is removed but the event is still posted.
                            int pos = ((ListAdapter)recyclerView.getAdapter()).getItems().indexOf(rowData);
                            if(pos >= 0){
                                ((ListAdapter)recyclerView.getAdapter()).getItems().remove(pos);
                                recyclerView.getAdapter().notifyItemRemoved(pos);
                            }
                            // Lets subscribers of RefreshSummarizeEvent react to the deletion.
                            EventBus.getDefault().post(new RefreshSummarizeEvent());
                        }
                    },itemValue.id);
                }
            }).setNegativeButton("取消",null).show();
            // Returning true consumes the long press.
            return true;
        }
    }
}
