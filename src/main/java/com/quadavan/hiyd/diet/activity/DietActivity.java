/*
 * Shows the diet screen: a ViewPager of four meal-list pages switched by a RadioGroup, plus a
 * banner of nutrient covers. getFoods loads a GetFoodsResponse into the response field and pushes
 * it to the banner and to every attached ListFragment. changeFoods and changePlan send further
 * requests and refresh the lists from the returned or the stored response. The first time a
 * getFoods request finishes, tracked by a preference, a suggestion overlay fragment is added, and
 * a back press closes it first. Returning from the suggestion screen, or receiving a new intent,
 * reloads the foods.
 */
package com.quadavan.hiyd.diet.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.diet.fragment.DietSuggestFragment;
import com.quadavan.hiyd.diet.fragment.DietSuggestFragment_;
import com.quadavan.hiyd.diet.fragment.FoodDetailFragment;
import com.quadavan.hiyd.diet.fragment.ListFragment;
import com.quadavan.hiyd.diet.fragment.ListFragment_;
import com.quadavan.hiyd.diet.model.GetFoodsResponse;
import com.quadavan.hiyd.diet.view.BannerView;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.view.CommonBannerView;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * AndroidAnnotations injects the layout, the views and the dietIndex extra before onAfterViews
 * runs.
 */
@EActivity(R.layout.diet_activity)
public class DietActivity extends ToolbarBaseActivity {

    @ViewById
    RadioGroup radioGroup;
    @ViewById
    ViewPager mViewPager;
    @ViewById
    BannerView bannerView;

    /**
     * Index of the radio button, and therefore of the page, selected at start; it must be below
     * the group's child count.
     */
    @Extra
    int dietIndex;
    private ListPagerAdapter pagerAdapter;
    /**
     * Latest server response, read by the pager adapter, the suggestion screens and changePlan; it
     * is null until the first load succeeds.
     */
    GetFoodsResponse response;

    @AfterViews
    void onAfterViews() {
        pagerAdapter = new ListPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // Maps the checked button to the page at the same child index, without animation, so
        // buttons and pages must be kept in the same order.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View view = group.findViewById(checkedId);
                if (view != null) {
                    int index = group.indexOfChild(view);
                    mViewPager.setCurrentItem(index, false);
                }
            }
        });
        ((RadioButton) radioGroup.getChildAt(dietIndex)).setChecked(true);
        getFoods();
    }

    /**
     * Requires a loaded response because its current plan is sent along; foodItemId is sent as the
     * time query parameter.
     */
    public void changeFoods(int meal, String foodItemId) {
        if (response == null)
            return;
        if (response.args == null)
            return;
        showProgressDialog("请稍候");
        HttpUrl url = HttpUrl.parse(HiApplication.DOMAIN_M + "/appFood/changeFoods").newBuilder()
                .addQueryParameter("plan", String.valueOf(response.args.plan))
                .addQueryParameter("time", foodItemId).build();
        Request request = new Request.Builder().url(url).build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<GetFoodsResponse>() {
            @Override
            public void onResponse(int code, GetFoodsResponse response) throws Exception {
                // Replaces the stored response, so pages built later and later plan reads both use
                // the changed foods.
                DietActivity.this.response = response;
                refreshList(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }
        });
    }

    public void changePlan(final int plan) {
        showProgressDialog("请稍候");
        HttpUrl url = HttpUrl.parse(HiApplication.DOMAIN_M + "/appFood/changePlan").newBuilder()
                .addQueryParameter("plan", String.valueOf(plan)).build();
        Request request = new Request.Builder().url(url).build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<GetFoodsResponse>() {
            @Override
            public void onResponse(int code, GetFoodsResponse response) throws Exception {
                // Only code 0 counts as success. The returned body is ignored; the stored response
                // gets the new plan and is pushed to the lists again, and refreshList does nothing
                // if nothing was stored.
                if (code == 0) {
                    if (DietActivity.this.response != null) {
                        DietActivity.this.response.args.plan = plan;
                    }
                    refreshList(DietActivity.this.response);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }
        });
    }

    private void getFoods() {
        HttpUrl url = HttpUrl.parse(HiApplication.DOMAIN_M + "/appFood/getFoods").newBuilder().build();
        Request request = new Request.Builder().url(url).build();
        new OKHttp.Builder(this).cacheType(4).build().enqueue(request, new ResponseCallback<GetFoodsResponse>() {
            @Override
            public void onResponse(int code, GetFoodsResponse response) throws Exception {
                DietActivity.this.response = response;
                setBannerItems(response);
                refreshList(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();


                // First-visit check: the preference defaults to 0 and is set to 1 before the
                // overlay is shown, so later getFoods calls skip it. It runs in onFinish rather
                // than onResponse.
                UserPrefs_ prefs = new UserPrefs_(DietActivity.this);
                Integer firstTime = prefs.firstTimeForDiet().getOr(0);
                if (firstTime == 0) {
                    prefs.edit().firstTimeForDiet().put(1).apply();

                    showSuggest();
                }
            }
        });
    }

    /**
     * Sends the random value and plan to each attached ListFragment; pages the adapter creates
     * later read the same values from the response field in getItem.
     */
    private void refreshList(GetFoodsResponse response) {
        if (response == null)
            return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null)
            return;
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.isEmpty())
            return;
        for (Fragment fragment : fragments) {
            // isAdded skips fragments that are not attached, and the instanceof check skips the
            // suggestion overlay, which lives in the same manager.
            if (fragment != null && fragment.isAdded() && fragment instanceof ListFragment) {
                ((ListFragment) fragment).refreshList(response.random, response.args.plan);
            }
        }
    }

    private void setBannerItems(GetFoodsResponse response) {
        if (response == null)
            return;
        GetFoodsResponse.Info info = response.info;
        if (info == null)
            return;
        GetFoodsResponse.CoverFoods coverFoods = response.coverFoods;
        if (coverFoods == null)
            return;
        ArrayList<CommonBannerView.DataItem> items = new ArrayList<>();
        int id = 0;
        // id counts every detail, matched or not, so banner ids are the 1-based position in
        // info.detail, and a detail matching no keyword still uses up an id.
        for (GetFoodsResponse.Info.Detail detail : info.detail) {
            ++id;
            // Each detail is routed by a keyword in its name to one cover-food list and tip string
            // (calorie, protein, carbohydrate, fat). The checks run in order, so a name holding
            // several keywords takes the first matching branch.
            if (detail.name.indexOf("热量") > -1) {
                setBannerCover(id, items, coverFoods.calorie, detail, R.string.tips_calorie);
            } else if (detail.name.indexOf("蛋白质") > -1) {
                setBannerCover(id, items, coverFoods.protein, detail, R.string.tips_protein);
            } else if (detail.name.indexOf("碳水") > -1) {
                setBannerCover(id, items, coverFoods.carbohydrate, detail, R.string.tips_carbohydrate);
            } else if (detail.name.indexOf("脂肪") > -1) {
                setBannerCover(id, items, coverFoods.fat, detail, R.string.tips_fat);
            }
        }
        bannerView.setData(items, new CommonBannerView.OnBannerClick() {
            @Override
            public void onClick(CommonBannerView.DataItem item) {
                showDialog((BannerView.Cover) item);
            }
        });
    }

    private void setBannerCover(int id, List<CommonBannerView.DataItem> items, List<GetFoodsResponse.CoverFoods.CoverFood> coverFoods, GetFoodsResponse.Info.Detail detail, int stringDesc) {
        // A nutrient with no cover foods gets no banner item.
        if (coverFoods == null || coverFoods.isEmpty()) {
            return;
        }
        BannerView.Cover cover = new BannerView.Cover(id, null, null, stringDesc, detail, coverFoods);
        items.add(cover);
    }

    private void showDialog(BannerView.Cover cover) {
        Dialog dialog = new AlertDialog.Builder(this).setView(R.layout.diet_dialog_cover).show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Widens the dialog to the full screen width; this must come after show(), which creates
        // the window.
        lp.width = UIUtils.screenWidth;
        dialog.getWindow().setAttributes(lp);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView desc = (TextView) dialog.findViewById(R.id.desc);
        TextView type = (TextView) dialog.findViewById(R.id.type);
        TextView suggest = (TextView) dialog.findViewById(R.id.suggest);
        if (cover.detail != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("建议您一天的摄入")
                    .append(cover.detail.name)
                    .append(cover.detail.flag);
            // index marks where the value starts, so only the numeric part of the value gets
            // enlarged.
            int index = builder.length();
            builder.append(cover.detail.value);
            if (!TextUtils.isEmpty(cover.detail.value)) {
                int len = cover.detail.value.length();
                // The enlarged span leaves out the unit suffix: one trailing character for values
                // ending in g, two otherwise. With index 20, the value 120g gives span 20 to 23,
                // which covers 120; 50mg gives index+2, which covers 50.
                if(cover.detail.value.endsWith("g")){
                    len = index + len - 1;
                }else {
                    len = index + len - 2;
                }
                builder.setSpan(new RelativeSizeSpan(1.4f), index, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            title.setText(builder);
            desc.setText(cover.stringDesc);
            type.setText(String.format("如何估算%s%s？", cover.detail.value, cover.detail.name));
            suggest.setText(String.format("选取3种食物所含的%s估算，非饮食建议", cover.detail.name));
        }

        if (cover.coverFoods != null && !cover.coverFoods.isEmpty()) {
            ViewGroup foods = (ViewGroup) dialog.findViewById(R.id.foods);
            // Fills one preset child view per cover food, so the layout needs at least as many
            // food slots as the list has entries; unused slots keep their default visibility.
            for (int i = 0; i < cover.coverFoods.size(); i++) {
                GetFoodsResponse.CoverFoods.CoverFood coverFood = cover.coverFoods.get(i);
                ViewGroup food = (ViewGroup) foods.getChildAt(i);
                food.setVisibility(View.VISIBLE);
                ImageView image = (ImageView) food.findViewById(R.id.image);
                TextView name = (TextView) food.findViewById(R.id.name);
                TextView unit = (TextView) food.findViewById(R.id.unit);
                Glide.with(this).load(coverFood.img_url).apply(RequestOptions.circleCropTransform()).into(image);
                name.setText(String.format("%s%s", coverFood.getNeedUnit(), coverFood.name));
                unit.setText(String.format("(%s)", coverFood.unit));
            }
        }
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void showSuggest() {
        // Skips adding a fragment to an activity that is finishing or already destroyed;
        // isDestroyed exists only from API 17.
        if (isFinishing())
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        DietSuggestFragment dietSuggestFragment = DietSuggestFragment_.builder().response(response).build();
        // commitAllowingStateLoss lets the overlay be added from this asynchronous callback even
        // after the activity's state has been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.containerForDialog, dietSuggestFragment).commitAllowingStateLoss();
    }

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_diet;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // Request code 200 ties this launch to the reload in onActivityResult.
            DietSuggestActivity_.intent(this).response(response).startForResult(200);
            return true;
        }
        return super.onMenuItemClick(item);
    }

    public void startActivity4Detail(String foodId) {
        FoodDetailFragment.launch(getActivity(), foodId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getFoods();
    }

    @Override
    public void onBackPressed() {
        // The suggestion overlay takes the back press first, through its own finish(); only when
        // none is attached does the activity handle back.
        Collection<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof DietSuggestFragment) {
                ((DietSuggestFragment) fragment).finish();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                // Any result, cancel included, reloads the foods, because resultCode is not
                // checked.
                getFoods();
                break;
        }
    }

    /**
     * Each page is a new ListFragment seeded from whatever response exists when the page is
     * created; later changes reach it only through refreshList.
     */
    private class ListPagerAdapter extends FragmentStatePagerAdapter {

        public ListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ListFragment_.FragmentBuilder_ builder = ListFragment_.builder();
            if (response != null) {
                builder.random(response.random);
                // Assumes response.args is non-null whenever a response exists.
                builder.dietPlan(response.args.plan);
            }
            builder.type(position);
            return builder.build();
        }

        @Override
        public int getCount() {
            // Fixed page count; each position is passed to its fragment as the type.
            return 4;
        }
    }
}
