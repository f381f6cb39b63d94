/*
 * Runs one keyword search over three tabbed result pages. onAfterViews builds one SearchFragment
 * per tab, puts them in a ViewPager with tabs, and sends the keyboard's search action to submit.
 * submit trims and checks the text, hides the keyboard and passes the keyword to setSearchKeyword.
 * setSearchKeyword stores the keyword, syncs the box and hands the keyword to the page currently
 * shown. The fragments array is shared between these steps and the pager adapter, which rewrites
 * its entries as pages are instantiated.
 */
package com.quadavan.hiyd.social;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.social.fragment.search.CircleFragment_;
import com.quadavan.hiyd.social.fragment.search.PostFragment_;
import com.quadavan.hiyd.social.fragment.search.SearchFragment;
import com.quadavan.hiyd.social.fragment.search.UserFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

/**
 * Social search: one keyword box over three result tabs (posts, users, circles). The keyword is
 * kept here; the visible tab searches it at once, the others when they are shown.
 */
@EActivity(R.layout.social_activity_search)
public class SearchActivity extends ToolbarBaseActivity {

    /**
     * Tab labels by page index. The order must match the fragments array, because getPageTitle and
     * getItem use the same position for both.
     */
    private static final String[] TITLES = {"帖子", "用户", "圈子"};

    @ViewById
    EditText search;
    @ViewById(R.id.tab_layout)
    TabLayout tabLayout;
    @ViewById(R.id.view_pager)
    ViewPager viewPager;
    @SystemService
    InputMethodManager inputMethodManager;

    /**
     * The last accepted keyword. It stays null until the first search or history pick, and
     * getSearchKeyword returns it as is.
     */
    private String searchKeyword;
    /**
     * One fragment per page, indexed by pager position. instantiateItem overwrites entries, so
     * each entry holds the instance the FragmentManager actually shows, not necessarily the one
     * built in onAfterViews.
     */
    private SearchFragment[] fragments;

    /**
     * Each tab keeps its own history, by its type 0, 1 or 2.
     */
    @AfterViews
    void onAfterViews() {
        fragments = new SearchFragment[]{
                PostFragment_.builder().type(0).build(),
                UserFragment_.builder().type(1).build(),
                CircleFragment_.builder().type(2).build()
        };
        // With three pages the limit is 2, so all tabs stay created and keep their state while the
        // user switches between them.
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter may return a fragment the FragmentManager already holds,
                // for example after recreation, instead of calling getItem. Storing whatever comes
                // back keeps setSearchKeyword talking to the attached instance.
                Object item = super.instantiateItem(container, position);
                fragments[position] = (SearchFragment) item;
                return item;
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        // Creates one tab per page, labelled from getPageTitle, and keeps tab and page selection
        // in step.
        tabLayout.setupWithViewPager(viewPager);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits. Returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submit();
                    return true;
                }
                return false;
            }
        });
    }

    @Click
    void submit() {
        String keyword = search.getText().toString().trim();
        // Input that is empty or only whitespace, such as "   ", is ignored. The keyboard stays up
        // and the stored keyword is unchanged.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(search.getWindowToken(), 0);
        setSearchKeyword(keyword);
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    /**
     * A keyword typed or picked from a tab's history: shown in the box and searched by the
     * visible tab.
     */
    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
        // Skips setText when the box already shows the keyword. A typed " yoga " is trimmed to
        // "yoga" and differs, so the box becomes "yoga" with the cursor after its 4 characters.
        if (!keyword.equals(search.getText().toString())) {
            search.setText(keyword);
            search.setSelection(keyword.length());
        }
        // Only the page the pager currently shows receives the keyword here.
        fragments[viewPager.getCurrentItem()].setKeyword(keyword);
    }
}
