/*
 * Banner carousel for diet covers, declared with the common_banner_view layout. For each page,
 * instantiateView turns a Cover into a diet_item_banner view: it loads detail.bg_url into the
 * image with Glide, shows detail.value as the label, and puts detail.name into a description
 * sentence. Paging and the indicator are handled by CommonBannerView.
 */
package com.quadavan.hiyd.diet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.diet.model.GetFoodsResponse;
import com.quadavan.hiyd.training.view.CommonBannerView;

import org.androidannotations.annotations.EViewGroup;

import java.util.List;

@EViewGroup(R.layout.common_banner_view)
public class BannerView extends CommonBannerView {

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View instantiateView(ViewGroup container, DataItem data, int position) {
        // The cast expects every item given to this banner to be a Cover; any other DataItem
        // throws ClassCastException, and a Cover whose detail is null fails on the lines below.
        Cover cover = (Cover) data;
        // Inflating with a null parent means the root's layout params from XML are not applied;
        // the returned view is left for the caller to place in the container.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.diet_item_banner, null);
        ImageView imageView = view.findViewById(R.id.imageView);

        Glide.with(imageView).load(cover.detail.bg_url).into(imageView);
        TextView label = view.findViewById(R.id.label);
        label.setText(cover.detail.value);

        TextView desc = view.findViewById(R.id.desc);
        // The detail name fills the %s in a fixed sentence about recommended daily intake.
        desc.setText(String.format("建议每天摄入的%s", cover.detail.name));


        return view;
    }

    /**
     * Besides detail, a Cover carries stringDesc and coverFoods, but instantiateView reads only
     * detail.
     */
    public static class Cover extends CommonBannerView.DataItem {

        public GetFoodsResponse.Info.Detail detail;

        public int stringDesc;

        public List<GetFoodsResponse.CoverFoods.CoverFood> coverFoods;

        public Cover(long id, String title, String desc) {
            super(id, title, desc);
        }

        public Cover(long id, String title, String desc, int stringDesc, GetFoodsResponse.Info.Detail detail, List<GetFoodsResponse.CoverFoods.CoverFood> coverFoods) {
            super(id, title, desc);
            this.stringDesc = stringDesc;
            this.detail = detail;
            this.coverFoods = coverFoods;
        }
    }

}
