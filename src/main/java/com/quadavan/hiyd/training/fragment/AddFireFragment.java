/*
 * Screen for choosing an exercise's calorie entry, either by category tabs or by searching.
 * doAfterViews creates the presenter, toolbar, tab listener, search view and both dialogs, then
 * asks the presenter to load tabs. renderToRecycleView turns each category into a tab whose icon
 * Glide loads, adds that category's exercises to the tips pool the search filters, and builds a
 * ViewPager with one FireListFragment per category. Choosing a suggestion opens
 * ModifyCalorieDialog; commits go to the presenter, and onCommitCalorieDone closes both dialogs,
 * posts AddFireFinishEvent and finishes the activity.
 */
package com.quadavan.hiyd.training.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.CalorieBigItem;
import com.quadavan.hiyd.training.db.remote.CalorieItem;
import com.quadavan.hiyd.training.db.remote.UserTakeExecriseItem;
import com.quadavan.hiyd.training.event.AddFireFinishEvent;
import com.quadavan.hiyd.training.framework.presenter.AddFirePresenter;
import com.quadavan.hiyd.training.framework.view.IAddFireView;
import com.quadavan.hiyd.training.support.widget.AddCalorieDialog;
import com.quadavan.hiyd.training.support.widget.ModifyCalorieDialog;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.activity.PageFrameActivity;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@OptionsMenu(R.menu.menu_search)
@EFragment
public class AddFireFragment extends BaseFragment implements IAddFireView {

    @ViewById(R.id.container)
    ViewPager viewPager;

    @ViewById(R.id.background)
    ImageView background;

    @ViewById(R.id.tabs)
    TabLayout tabLayout;
    @ViewById(R.id.user_define)
    View userDefine;
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.root)
    View root;
    @ViewById(R.id.custom_title_name)
    View customTitleName;
    /**
     * Text color of each search suggestion row built in TipsAdapter.getView.
     */
    @ColorRes(R.color.text_s2)
    int textColorS2;


    /**
     * Created in doAfterViews, then destroyed and set to null in onDestroy. The pager adapter
     * reads page count and page data from it, and getPresenter returns it.
     */
    AddFirePresenter presenter;

    /**
     * Pool of exercises that the search filter scans. Every call to renderToRecycleView appends
     * each category's exercises to it.
     */
    List<CalorieItem> tips = new ArrayList<CalorieItem>();
    /**
     * Suggestions currently shown in the dropdown. publishResults replaces this list, and the item
     * click listener indexes into it by the tapped position.
     */
    List<CalorieItem> mItems = new ArrayList<>();
    /**
     * Filled from the fragment arguments. lanugh passes it under the same key as an intent extra,
     * and every pager page receives it as "myRecords".
     */
    @FragmentArg
    ArrayList<UserTakeExecriseItem> myExecriseItems;
    /**
     * Both dialogs are created in doAfterViews, and each gets this fragment as host right before
     * it opens.
     */
    ModifyCalorieDialog modifyCalorieDialog;
    AddCalorieDialog addCalorieDialog;

    /**
     * Order matters here: setupToolbar inflates the menu that intiSearchView looks up, and
     * loadTabs runs last so the tabs, pager and dialogs already exist if the presenter renders
     * back at once.
     */
    public void doAfterViews() {
        // Keeps the hosting activity in portrait, either way up as the user's rotation setting
        // allows.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        presenter = new AddFirePresenter(getContext(), this);
        setupToolbar();
        initTabs();
        intiSearchView();
        modifyCalorieDialog = new ModifyCalorieDialog(getContext());
        addCalorieDialog = new AddCalorieDialog(getContext());
        presenter.loadTabs();
    }


    void setupToolbar() {
        // Inflating menu_search onto this toolbar is what gives intiSearchView the R.id.search
        // item to find.
        toolbar.inflateMenu(R.menu.menu_search);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The navigation icon hands off to the activity's normal back handling.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Called at the end of each renderToRecycleView, so the page count from
     * presenter.getBigItemCount matches the tabs just built.
     */
    void initViewPager() {
        viewPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager()));
        // Keeps up to 4 pages alive on each side of the current one. With 5 categories, standing
        // on page 0 keeps pages 1 to 4 created, so all five stay in memory.
        viewPager.setOffscreenPageLimit(4);
    }


    /**
     * Opens this screen inside PageFrameActivity, naming the generated AddFireFragment_ class and
     * passing the user's exercise records as a serializable extra.
     */
    public static void lanugh(Context context, ArrayList<UserTakeExecriseItem> myExecriseItems) {
        Intent intent = new Intent(context, PageFrameActivity.class);
        intent.putExtra("fragmentClassName", AddFireFragment_.class.getName());
        intent.putExtra("myExecriseItems", myExecriseItems);
        context.startActivity(intent);
    }

    void initTabs() {
        // Keeps the selected tab's icon in its own colors and tints the others gray. Only
        // selecting a tab here moves the pager.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                if (tab == null)
                    return;
                BitmapDrawable icon = (BitmapDrawable) tab.getIcon();
                if (icon != null) {
                    icon.clearColorFilter();
                }
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab == null)
                    return;
                BitmapDrawable icon = (BitmapDrawable) tab.getIcon();
                if (icon != null) {
                    // SRC_IN keeps the icon's alpha shape but fills it with solid gray 0xFF9C9A9C.
                    icon.setColorFilter(0xFF9C9A9C, PorterDuff.Mode.SRC_IN);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab == null)
                    return;
                BitmapDrawable icon = (BitmapDrawable) tab.getIcon();
                if (icon != null) {
                    icon.clearColorFilter();
                }
            }
        });
    }

    /**
     * Does nothing if the toolbar view is absent. Otherwise it wires the SearchView from the
     * toolbar's menu to the tips pool through TipsAdapter.
     */
    void intiSearchView() {
        if (toolbar == null)
            return;
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.search));
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        // Suggestions are filtered as soon as one character is typed.
        textView.setThreshold(1);
        textView.setCursorVisible(true);
        // Reflection sets TextView's private mCursorDrawableRes field to bg_white so the caret
        // uses that drawable. If the field cannot be found or set, the exception is swallowed and
        // the default caret stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(textView, R.drawable.bg_white);
        } catch (Exception e) {
        }
        // Submitting is consumed with no action. The suggestions come from the TipsAdapter filter
        // on the text view, not from these callbacks.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return !TextUtils.isEmpty(newText);
            }
        });
        // Returning false lets SearchView do its default close, clearing the text and collapsing,
        // after the title is shown again.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                customTitleName.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // INVISIBLE hides the title while it keeps its layout space, so the toolbar does not
        // reflow when search opens.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customTitleName.setVisibility(View.INVISIBLE);
            }
        });
        // The dropdown is as wide as its anchor.
        textView.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setDropDownBackgroundResource(R.color.cardview_light_background);
        // Because TipsAdapter is Filterable, the auto-complete view runs its filter on the typed
        // text and then shows whatever mItems holds.
        textView.setAdapter(new TipsAdapter());
        textView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Position matches mItems, because that list is exactly what the dropdown is
                // showing.
                openModifyCalorie(mItems.get(position));
            }
        });
    }


    /**
     * Each viewItemData.value must be a CalorieBigItem, since it is cast without a check. Old tabs
     * are removed first, but tips keeps growing.
     */
    @Override
    public void renderToRecycleView(List<ViewItemData> viewItemDatas) {
        tabLayout.removeAllTabs();
        for (final ViewItemData viewItemData : viewItemDatas) {
            CalorieBigItem calorieBigItem = (CalorieBigItem) viewItemData.value;
            final TabLayout.Tab tab = tabLayout.newTab().setText(calorieBigItem.categoryName);
            tab.setCustomView(R.layout.training_item_addfire_tab);
            // The icon loads asynchronously, so the tab is added before its icon arrives.
            Glide.with(tabLayout).load(calorieBigItem.categoryIcon).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // Skips the update if the fragment has lost its activity before the load
                    // finished.
                    if (getActivity() == null)
                        return;
                    if (resource != null) {
                        // The first tab is selected by default, so it alone starts untinted,
                        // matching what the select listener would show.
                        if (tabLayout.getTabAt(0) == tab) {
                            resource.clearColorFilter();
                        } else {
                            resource.setColorFilter(0xFF9C9A9C, PorterDuff.Mode.SRC_IN);
                        }
                    }
                    tab.setIcon(resource);
                }
            });
            tabLayout.addTab(tab);
            // A category with null exercises still gets a tab, but adds no search tips.
            if (calorieBigItem.exercises != null)
                for (CalorieItem item : calorieBigItem.exercises) {
                    tips.add(item);
                }
        }
        // The pager is built only after all tabs exist, so tab positions and page positions line
        // up.
        initViewPager();
    }

    @Override
    public void openModifyCalorie(CalorieItem calorieItem) {
        // The host is set before each open so the dialog reports back to this fragment.
        modifyCalorieDialog.setHost(this);
        modifyCalorieDialog.openPop(calorieItem);
    }

    @Override
    public void addCalorieItem() {
        addCalorieDialog.setHost(this);
        addCalorieDialog.openPop();
    }

    @Override
    public void commitCalorie(CalorieItem calorieItem) {
        // The presenter saves the entry. Completion is reported through onCommitCalorieDone, the
        // IAddFireView callback.
        presenter.doFinishOtherExercise(calorieItem);
    }

    @Override
    public void onCommitCalorieDone() {
        // Both dialogs are dismissed because either one may be the one that is open.
        modifyCalorieDialog.dismiss();
        addCalorieDialog.dismiss();
        // The event is posted before finish() so subscribers learn of the new entry even as this
        // screen closes.
        EventBus.getDefault().post(new AddFireFinishEvent());
        getActivity().finish();
    }

    @Override
    public void renderBackground(String pic) {
        // Glide.with(this) ties the load to this fragment's lifecycle.
        Glide.with(this).load(pic).into(background);
    }

    @Override
    public AddFirePresenter getPresenter() {
        return presenter;
    }

    /**
     * Once this runs, getPresenter returns null, and the pager adapter can no longer reach page
     * data.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        modifyCalorieDialog = null;
        addCalorieDialog = null;
        presenter.onDestroy();
        presenter = null;
    }

    /**
     * Each page is a new FireListFragment_ that gets its category's items as "list", the user's
     * records as "myRecords", and this fragment as host.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when that page's fragment is not already in
            // the manager, so these arguments are fixed at first creation.
            FireListFragment fragment = new FireListFragment_();
            Bundle bundle = new Bundle();
            // The cast requires presenter.getCalorieItems to return an ArrayList at runtime.
            bundle.putSerializable("list", (ArrayList<CalorieItem>) presenter.getCalorieItems(position));
            bundle.putSerializable("myRecords", myExecriseItems);
            fragment.setArguments(bundle);
            fragment.setHost(AddFireFragment.this);
            return fragment;
        }

        @Override
        public int getCount() {
            return presenter.getBigItemCount();
        }
    }

    /**
     * Drop-down adapter over mItems. Each row is a new TextView showing exerciseName in
     * textColorS2 at 14sp with 8dp padding on all sides.
     */
    private class TipsAdapter extends BaseAdapter implements Filterable {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids carry no meaning here.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setTextColor(textColorS2);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setText(mItems.get(position).exerciseName);
            // Converts 8dp to pixels for the row padding.
            int dp = UIUtils.dip2px(8);
            view.setPadding(dp, dp, dp, dp);
            return view;
        }

        @Override
        public Filter getFilter() {
            // Keeps each tip whose exerciseName contains the typed text as a case-sensitive
            // substring and skips tips with a null name. Typing "run" matches "running" and
            // "rerun" but not "Run".
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List l = new ArrayList();
                    for (CalorieItem item : tips) {
                        if (item.exerciseName != null && item.exerciseName.contains(constraint.toString())) {
                            l.add(item);
                        }
                    }
                    results.values = l;
                    results.count = l.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // Swaps in the filtered list, keeping the old one if values are null, then
                    // refreshes the dropdown.
                    if (results.values != null)
                        mItems = (List) results.values;
                    notifyDataSetChanged();
                }
            };
        }
    }
}
