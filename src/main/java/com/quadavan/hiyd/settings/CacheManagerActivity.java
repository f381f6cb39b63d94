/*
 * Lists cache usage per course, with a leading row for the app's cache and files directories, and
 * lets the user clear one row at a time. loadData runs off the main thread: it reads all courses
 * and sums resource sizes per course with a raw SQL join. It then passes the list to notifyAdapter
 * on the UI thread, which inserts the directory row first. Data reloads after view setup, on
 * resume and on a ResourceClearEvent. Clearing the directory row wipes local files and Glide's
 * disk cache and then refreshes only that row; clearing a course hands its id to ResourceService_.
 */
package com.quadavan.hiyd.settings;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.github.magiepooh.recycleritemdecoration.VerticalItemDecoration;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.DatabaseHelper;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.training.ResourceService_;
import com.quadavan.hiyd.training.db.entity.Course;
import com.quadavan.hiyd.training.db.entity.Resource;
import com.quadavan.hiyd.training.event.ResourceClearEvent;
import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.recyclerview.OnItemClickListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.widget.StatefulLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

import java.sql.SQLException;
import java.util.List;

@EActivity(R.layout.settings_activity_cache)
public class CacheManagerActivity extends ToolbarBaseActivity {

    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<Course, Long> courseDao;
    @OrmLiteDao(helper = DatabaseHelper.class)
    RuntimeExceptionDao<Resource, String> resourceDao;
    @ViewById
    StatefulLayout statefulLayout;

    @ViewById
    RecyclerView recyclerView;
    /**
     * Stays null until onAfterViews runs; both UI-thread methods check for null before touching
     * rows.
     */
    private Adapter adapter = null;

    @AfterViews
    void onAfterViews() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Adds a one-pixel bottom gap under every row, in addition to the drawable divider added
        // further down.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 1);
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        adapter = new Adapter();

        WrapAdapter wrapAdapter = new WrapAdapter(adapter);
        wrapAdapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder) {
                try {
                    // The click position is used directly as an index into adapter.items, where
                    // index 0 is the directory row.
                    final Course course = adapter.items.get(position);
                    if (course == null) {
                        return;
                    }
                    new AlertDialog.Builder(getActivity())
                            .setTitle("清空缓存")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Id 0 selects the directory row. Any other id is a course
                                    // whose resources are deleted through ResourceService_, which
                                    // is expected to post a ResourceClearEvent that reloads the
                                    // list.
                                    if (course.id == 0) {
                                        clearCache();
                                    } else {
                                        ResourceService_.intent(getActivity()).delete(course.id).start();
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(wrapAdapter);

        VerticalItemDecoration decoration =
                ItemDecorations.vertical(this)
                        .type(0, R.drawable.setting_divider)
                        .create();
        recyclerView.addItemDecoration(decoration);
        loadData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    public void onEventMainThread(ResourceClearEvent event) {
        loadData();
    }

    @Background
    void loadData() {
        // Each raw row holds [course_id, summed size] as strings, built by joining the
        // course–resource link table to resources by resource name.
        List<Course> courses = courseDao.queryForAll();
        GenericRawResults<String[]> rawResults =
                resourceDao.queryRaw("select cr.course_id, sum(r.size) a from training_course_resource cr " +
                        "join training_resource r  on r.name = cr.resource_id " +
                        "group by cr.course_id");
        if (rawResults != null) {
            for (String[] resultArray : rawResults) {
                // Each row is matched by comparing the course id as text with column 0. For
                // example, the row ["12", "2048"] sets size 2048 on the course with id 12. Courses
                // with no linked resources keep whatever size they already had.
                for(Course course : courses){
                    if(String.valueOf(course.id).equals(resultArray[0])){
                        course.size = Long.parseLong(resultArray[1]);
                        break;
                    }
                }
            }
            // The raw results hold an open cursor, so they are closed once iteration is done.
            try {
                rawResults.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        // No view is touched on this thread; the list is handed to the UI thread.
        notifyAdapter(courses);
    }

    @UiThread
    void notifyAdapter(List<Course> list) {
        int itemCount = 0;
        if(adapter != null){
            adapter.setItems(list, true);
            // The directory row is inserted after setItems so it lands at index 0, ahead of the
            // courses. Its size is the cache directory plus the files directory.
            Course course = new Course();
            course.name = "图片缓存、网络请求";
            course.size = FileUtils.getFolderSize(getCacheDir()) + FileUtils.getFolderSize(getFilesDir());
            adapter.items.add(0, course);
            // The directory row means the count is at least 1 whenever the adapter exists, so the
            // empty state shows only when the adapter is null.
            itemCount = adapter.getCount();
            adapter.notifyDataSetChanged();
        }

        if(itemCount > 0){
            statefulLayout.showContent();
        }else {
            statefulLayout.showEmpty();
        }
    }

    @UiThread
    void showCacheSize(){
        if(null == adapter){
            return;
        }
        long cacheSize = FileUtils.getFolderSize(getCacheDir()) + FileUtils.getFolderSize(getFilesDir());

        // Relies on row 0 being the directory row inserted by notifyAdapter. Only that size is
        // recomputed; the courses are not queried again.
        Course course = adapter.items.get(0);
        course.size = cacheSize;
        adapter.notifyDataSetChanged();
    }

    @Background
    void clearCache(){
        // Empties the files and cache directories, then Glide's disk cache. Glide requires
        // clearDiskCache to run off the main thread, which @Background ensures.
        FileUtils.deleteFolderFile(getFilesDir().getAbsolutePath(), false);
        FileUtils.deleteFolderFile(getCacheDir().getAbsolutePath(), false);
        Glide.get(this).clearDiskCache();
        // showCacheSize hops back to the UI thread to show the new, smaller total.
        showCacheSize();
    }

    /**
     * Binds each Course to its name and a human-readable size. The items list is shared with the
     * click handler and with showCacheSize.
     */
    class Adapter extends RefreshAdapter<Course, ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_cache, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Course course = items.get(position);
            holder.name.setText(course.name);
            holder.size.setText(FileUtils.getFormatSize(course.size));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView size;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            size = (TextView) itemView.findViewById(R.id.size);
        }

    }
}
