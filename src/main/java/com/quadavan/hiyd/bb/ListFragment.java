/*
 * Shows a pageable list of courses filtered by three server-defined criteria. After its views are
 * bound, it fetches the filter definitions, turns each known menu key into a weighted checkbox in
 * filterLayout, and hands paging to ptrHelper, which calls back onRefresh to request a page using
 * the current tpoint, course_difficulty and target values. Checking a box opens a shared drop-down
 * of options for that key. Picking an option stores its id in the matching field, relabels the box
 * and reloads the list from the top. Dismissing the drop-down unchecks every box.
 */
package com.quadavan.hiyd.bb;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.event.JoinEvent;
import com.quadavan.hiyd.bb.holder.CourseItemBinder;
import com.quadavan.hiyd.bb.resp.Course;
import com.quadavan.hiyd.bb.resp.Courses;
import com.quadavan.hiyd.bb.resp.Types;
import com.quadavan.hiyd.diet.base.PagePhpPtrHelper;
import com.quadavan.hiyd.social.fragment.BaseListFragment;
import com.quadavan.hiyd.training.view.DrawableCenterCheckBox;
import com.quadavan.hiyd.training.view.WordWrapView;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.recyclerview.ItemOffsetDecoration;
import com.quadavan.library.util.CollectionUtils;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

@EFragment(R.layout.bb_fragment_list)
public class ListFragment extends BaseListFragment implements RefreshPtrHelper.Listener{
    /**
     * Null until onAfterViews runs; the filter click and join event paths skip reloading while it
     * is null.
     */
    private PagePhpPtrHelper ptrHelper;

    @ViewById(R.id.filter_layout)
    LinearLayout filterLayout;

    /**
     * Created on the first openFiterMenu call and reused afterwards; filterWrapLayout is the
     * option container inside it, emptied and refilled on each showFilterMenu call.
     */
    PopupWindow filterMenu;
    WordWrapView filterWrapLayout;
    /**
     * Filter definitions from the Types request; null until that response arrives, and
     * showFilterMenu does nothing while it is null.
     */
    private Types types;

    /**
     * Current filter ids sent with every list request; each starts at 0, and picking a header
     * option sets it back to 0.
     */
    private int tpoint, course_difficulty, target;

    @AfterViews
    void onAfterViews() {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/BbApi/Types").newBuilder();
        Request request = new Request.Builder().url(builder.build()).build();
        OKHttp.Builder okHttpBuilder = new OKHttp.Builder(this);
        OKHttp okHttp = okHttpBuilder.cacheType(3).build();
        okHttp.enqueue(request, new ResponseCallback<Types>() {
            @Override
            public void onResponse(int code, Types data) throws Exception {
                types = data;
                if (data.menu != null) {
                    LayoutInflater layoutInflater = LayoutInflater.from(filterLayout.getContext());
                    // Buttons are added in this fixed order rather than the map's order, and a key
                    // missing from menu gets no button; each box's tag holds its key, so later
                    // code can find the box and knows which option list to show.
                    for (String key : new String[]{"course_target", "course_tpoint", "course_diffculty"}) {
                        for (Map.Entry<String, Object> entry : data.menu.entrySet()) {
                            if (entry.getKey().equals(key)) {
                                DrawableCenterCheckBox view = (DrawableCenterCheckBox) layoutInflater.inflate(R.layout.bb_view_filter, null);
                                view.setText(String.valueOf(entry.getValue()));
                                view.setTag(entry.getKey());
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                                params.weight = 1;
                                filterLayout.addView(view,params);
                            }
                        }
                    }
                    // Must run after all boxes are added, because it wires listeners by walking
                    // the current children.
                    initCourseFilterLayout();
                }
            }
        });

        // Serves both as the RecyclerView adapter and as the data store that ptrHelper fills with
        // pages.
        TypeAdapter adapter = new TypeAdapter();
        adapter.register(Course.class, new CourseItemBinder());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        int padding = UIUtils.dip2px(5);
        // padding << 1 doubles the pixel value of 5dp.
        recyclerView.addItemDecoration(new ItemOffsetDecoration(padding << 1, 0, padding << 1, padding, 0, padding, 0,0,false));

        // This fragment is passed as the listener, so refreshes started by ptrHelper arrive in
        // onRefresh.
        ptrHelper = new PagePhpPtrHelper(ptrFrameLayout, recyclerView, adapter, this) {};
        ptrHelper.attach();
    }

    @Override
    public void onRefresh(String page, boolean showProgress) {
        if (showProgress)
            statefulLayout.showProgress();
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/BbApi/List").newBuilder()
                .addQueryParameter("tpoint", String.valueOf(tpoint))
                .addQueryParameter("course_difficulty", String.valueOf(course_difficulty))
                .addQueryParameter("target", String.valueOf(target))
                .addQueryParameter("page", page);
        Request request = new Request.Builder().url(builder.build()).build();
        OKHttp.Builder okHttpBuilder = new OKHttp.Builder(this);
        OKHttp okHttp = okHttpBuilder.cacheType(3).build();
        okHttp.enqueue(request, new ResponsePageCallBack<Courses, PagePhpPtrHelper>(ptrHelper,statefulLayout) {
        });
    }

    @Override
    protected void onLazyLoad() {
    }

    /**
     * Each child is cast to AppCompatCheckBox, so every view in filterLayout must be one; only
     * checking opens the menu, and unchecking does nothing here.
     */
    private void initCourseFilterLayout() {
        int childCount = filterLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            AppCompatCheckBox view = (AppCompatCheckBox) filterLayout.getChildAt(i);
            view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        openFiterMenu(buttonView);
                }
            });
        }
    }

    /**
     * Runs from the popup's dismiss listener; unchecking a box fires its listener with false,
     * which does nothing, so this cannot reopen the menu.
     */
    void onCourseFilterMenuHide() {
        int childCount = filterLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            AppCompatCheckBox view = (AppCompatCheckBox) filterLayout.getChildAt(i);
            view.setChecked(false);
        }
    }

    /**
     * The popup is built once, focusable and with a background drawable, and its dismiss listener
     * unchecks the filter boxes.
     */
    public void openFiterMenu(final View vw) {
        if(filterMenu == null){
            filterMenu = new PopupWindow();
            filterMenu.setFocusable(true);
            filterMenu.setBackgroundDrawable(new BitmapDrawable());

            LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
            View contentView = mLayoutInflater.inflate(R.layout.training_layout_course_filter, null);
            filterMenu.setContentView(contentView);
            filterMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            filterMenu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            filterMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onCourseFilterMenuHide();
                }
            });

            filterWrapLayout = (WordWrapView) contentView.findViewById(R.id.wrapLayout);
        }

        // A box without a tag, or a tap while the menu is already showing, opens nothing.
        if(vw.getTag() != null && !filterMenu.isShowing()){
            showFilterMenu(String.valueOf(vw.getTag()));
        }
    }

    /**
     * Builds the option list for one key: a header entry with id 0 comes first, then the server
     * items for that key, so choosing the header clears that filter. Missing types or items, an
     * empty or unknown key, or a missing wrap layout end the call without showing anything.
     */
    private void showFilterMenu(final String type) {
        if (types == null) return;
        if (types.items == null) return;

        if (TextUtils.isEmpty(type)) return;
        final List<Types.ItemsBean.ItemBeam> items = new ArrayList<>();
        if ("course_diffculty".equals(type)) {
            items.add(new Types.ItemsBean.ItemBeam(0,"强度"));
            if (!CollectionUtils.isEmpty(types.items.course_diffculty))
                items.addAll(types.items.course_diffculty);
        } else if ("course_tpoint".equals(type)) {
            items.add(new Types.ItemsBean.ItemBeam(0,"部位"));
            if (!CollectionUtils.isEmpty(types.items.course_tpoint))
                items.addAll(types.items.course_tpoint);
        } else if ("course_target".equals(type)) {
            items.add(new Types.ItemsBean.ItemBeam(0,"目标"));
            if (!CollectionUtils.isEmpty(types.items.course_target))
                items.addAll(types.items.course_target);
        }

        // Only an unrecognised type leaves items empty, because each known type adds its header
        // first.
        if (CollectionUtils.isEmpty(items)) return;
        if (filterWrapLayout == null) return;
        filterWrapLayout.removeAllViews();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Types.ItemsBean.ItemBeam item = (Types.ItemsBean.ItemBeam)v.getTag();
                // Dismissing first runs onCourseFilterMenuHide, so the boxes are unchecked before
                // the new label is set.
                if (filterMenu != null)
                    filterMenu.dismiss();

                if ("course_diffculty".equals(type)) {
                    course_difficulty = item.getId();
                    setFilterLayoutLayout("course_diffculty", item.getName());
                } else if ("course_tpoint".equals(type)) {
                    tpoint = item.getId();
                    setFilterLayoutLayout("course_tpoint", item.getName());
                } else if ("course_target".equals(type)) {
                    target = item.getId();
                    setFilterLayoutLayout("course_target", item.getName());
                }

                // Server items are the same objects held in types.items, so their _isSelected
                // marks persist between openings; the header entry is rebuilt on each call and
                // always starts unchecked.
                for (Types.ItemsBean.ItemBeam _item : items)
                    _item._isSelected = false;

                item._isSelected = true;

                // Scrolls to the top and shows progress before reloading, so the reloaded list is
                // seen from its start.
                if (ptrHelper != null) {
                    recyclerView.scrollToPosition(0);
                    statefulLayout.showProgress();
                    ptrHelper.onRefresh();
                }
            }
        };

        LayoutInflater mLayoutInflater = LayoutInflater.from(filterWrapLayout.getContext());
        for (Types.ItemsBean.ItemBeam item : items) {
            View convertView = mLayoutInflater.inflate(R.layout.training_item_training_type_filter, null);
            convertView.setOnClickListener(listener);
            convertView.setTag(item);

            CheckedTextView checkedText = convertView.findViewById(R.id.type);
            checkedText.setText(item.getName());
            checkedText.setChecked(item._isSelected);

            filterWrapLayout.addView(convertView);
        }
        // Anchored under the whole filter row rather than under the tapped box.
        filterMenu.showAsDropDown(filterLayout);
    }

    private void setFilterLayoutLayout(final String type, final String text) {
        // Finds the box by the key tag set in onAfterViews; if no box has that tag, nothing
        // changes.
        TextView view = (TextView) filterLayout.findViewWithTag(type);
        if (view != null)
            view.setText(text);
    }

    /**
     * Reloads the list when a JoinEvent arrives; the adapter check skips it while onAfterViews has
     * not yet set one.
     */
    public void onEventMainThread(JoinEvent event) {
        if(recyclerView.getAdapter() == null) return;
        if(ptrHelper != null)
            ptrHelper.onRefresh();
    }
}
