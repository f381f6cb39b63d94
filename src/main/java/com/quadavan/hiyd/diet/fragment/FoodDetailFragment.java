/*
 * Shows one food's detail page. It fetches the food by id, then fills the header, a calorie
 * summary and one tab per serving unit, and links to nutrition, same-group and ingredient pages.
 * loadData requests the detail, and renderBody stores the reply in mFood and draws it. Selecting a
 * tab calls renderYingyang with that tab's HeatDetail, which fills the four nutrient boxes and the
 * gusuan image. The click handlers do nothing until a reply has set mFood.
 */
package com.quadavan.hiyd.diet.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.PageActivity;
import com.quadavan.hiyd.common.activity.PageActivity_;
import com.quadavan.hiyd.common.fragment.ToolbarFragment;
import com.quadavan.hiyd.diet.db.remote.FoodDetail;
import com.quadavan.hiyd.training.base.AmahUtils;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import okhttp3.HttpUrl;
import okhttp3.Request;

@EFragment(R.layout.diet_food_detail)
public class FoodDetailFragment extends ToolbarFragment {
    /**
     * Opens the fragment inside PageActivity with an empty title, which renderBody later replaces
     * with the food name. The foodId key matches the foodId argument field.
     */
    public static void launch(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("foodId", id);
        PageActivity.launchActivity(context, "",  FoodDetailFragment_.class.getName(), bundle);
    }

    @FragmentArg
    String foodId;
    @ViewById
    TabLayout tabLayout;
    @ViewById
    TextView kcal, protein, carbohydrate, fat, desc;
    @ViewById
    TextView moreCategory, fitDesc, fitTips, name;
    @ViewById
    View zuofaLayout;
    @ViewById
    View gusuanLayout;
    @ViewById
    ImageView gusuanImage, image;
    /**
     * Last rendered reply. It is null until the first response arrives.
     */
    FoodDetail  mFood;

    @AfterViews
    void doAfterViews() {
        loadData();
        // Colors are ARGB: gray for unselected tabs and red for the selected one.
        tabLayout.setTabTextColors(0xFF8A8A8A, 0xFFE74C3C);
        // Each tab's tag holds the HeatDetail it was built from, so a selection renders that
        // unit's values.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FoodDetail.HeatDetail heat = (FoodDetail.HeatDetail) tab.getTag();
                renderYingyang(heat);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    void loadData() {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(HiApplication.DOMAIN_M + "/appFood/detail").newBuilder();
        urlBuilder.addQueryParameter("id", foodId);
        Request request = new Request.Builder().url(urlBuilder.build()).build();
        OKHttp okHttp = new OKHttp.Builder(this)
                .cacheType(4)
                .build();
        okHttp.enqueue(request, new ResponseCallback<FoodDetail>() {
            @Override
            public void onResponse(int i, FoodDetail data) throws Exception {
                renderBody(data);
            }
        });
    }

    void renderBody(FoodDetail data) {
        // Cleared first so a later reply does not add its tabs twice.
        tabLayout.removeAllTabs();
        mFood = data;
        Glide.with(this).load(data.info_icon).into(image);
        name.setText(data.info_name);
        ((PageActivity_)getActivity()).setTitleName(data.info_name);
        // With no heat details, the summary, tabs and appraisal are all left unset, while the
        // advice, group name and ingredient section are still filled.
        if (AmahUtils.isNotEmpty(data.info_heat_detail)) {
            // The summary uses only the first unit. String.valueOf turns a null value into the
            // text null.
            String option = String.valueOf(data.info_heat_detail.get(0).info_heat_value);
            String tip = "";
            if (data.part_eat == 1) {
                tip = "(可食用部分)";
            }
            String dw = String.valueOf(data.info_heat_detail.get(0).unit);

            // For example, value 52, unit 100g and part_eat 0 give the value, the calorie unit,
            // /100g and a trailing space. Only the two digits are colored red.
            String format = String.format("%s千卡/%s %s", option, dw, tip);
            SpannableString spannableString = new SpannableString(format);
            spannableString.setSpan(new ForegroundColorSpan(0xFFE74C3C), 0, option.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The tip is measured back from the end of the text. When the tip is empty, both tip
            // spans have zero length and change nothing.
            spannableString.setSpan(new RelativeSizeSpan(0.8F), spannableString.length() - tip.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(0xFF8A8A8A), spannableString.length() - tip.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            desc.setText(spannableString);
            // Adding the first tab to the empty layout selects it. That fires the listener from
            // doAfterViews and renders the first unit's nutrients.
            for (FoodDetail.HeatDetail heatDetail : data.info_heat_detail) {
                // The unit text goes through Html.fromHtml, so any markup in it is rendered rather
                // than shown literally.
                TabLayout.Tab tab = tabLayout.newTab().setText(Html.fromHtml(heatDetail.unit));
                tab.setTag(heatDetail);
                tabLayout.addTab(tab);
            }
            fitDesc.setText(data.info_appraisal);
        }
        fitTips.setText("减肥人群：" + data.info_advice);
        moreCategory.setText(data.info_group_name);

        if (AmahUtils.isNotEmpty(data.info_introduce)) {
            // The ingredient section is shown only when there is at least one introduce group.
            zuofaLayout.setVisibility(View.VISIBLE);
        } else {
            zuofaLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the box at each index i with values[i], then its unit, then titles[i] on the line
     * below. The first box uses kcal and the other three use g. For a heat value of 52, the two
     * digits are drawn black, bold and 1.5 times the size, and the unit and title keep the view's
     * own style.
     */
    void renderYingyang(FoodDetail.HeatDetail heatDetail) {
        String titles[] = new String[]{"热量", "蛋白质", "碳水物", "脂肪"};
        String values[] = new String[]{
                String.valueOf(heatDetail.info_heat_value),
                String.valueOf(heatDetail.info_protein),
                String.valueOf(heatDetail.info_carbohydrate),
                String.valueOf(heatDetail.info_fat)
        };
        TextView views[] = new TextView[]{
                kcal, carbohydrate, protein, fat
        };
        for (int i = 0; i < titles.length; i++) {
            String dw = "g";
            if (i == 0) {
                dw = "kcal";
            }
            String format = String.format("%s%s\n%s", values[i], dw, titles[i]);
            SpannableString spannableString = new SpannableString(format);
            spannableString.setSpan(new ForegroundColorSpan(0xFF000000), 0, values[i].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, values[i].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, values[i].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            views[i].setText(spannableString);
        }

        // A null or empty img hides the gusuan section. Otherwise the image is loaded into it.
        if (TextUtils.isEmpty(heatDetail.img)) {
            gusuanLayout.setVisibility(View.GONE);
        } else {
            gusuanLayout.setVisibility(View.VISIBLE);
            Glide.with(this).load(heatDetail.img).into(gusuanImage);
        }
    }

    @Click
    void moreYingyang() {
        // Each link hands part of mFood to the next page, so before a reply arrives these clicks
        // do nothing.
        if (mFood != null) {
            FoodNutritionFragment.launch(getContext(), mFood.info_nutrition, mFood.info_name);
        }
    }

    @Click
    void moreCategory() {
        if (mFood != null) {
            FoodListByCateFragment.launch(getContext(), mFood.info_group_id, mFood.info_group_name);
        }
    }

    @Click
    void moreYuanliao() {
        if (mFood != null) {
            FoodIntroduceFragment.launch(getContext(), mFood.info_introduce, mFood.info_name);
        }
    }

}
