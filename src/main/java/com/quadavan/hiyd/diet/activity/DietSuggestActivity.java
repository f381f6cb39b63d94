/*
 * Shows a diet suggestion: the user's avatar and nickname from preferences, then a message, a
 * suggestion and a row of detail cells taken from a GetFoodsResponse. getData picks the source:
 * with userInfo it requests a fresh response built from the body data, target and factor;
 * otherwise it shows a response already held, and finishes when neither exists. handleResponse
 * fills the texts and sets kcal, which the share menu item puts into its message. View fields and
 * userPrefs must be assigned before onAfterViews runs, since it reads both.
 */
package com.quadavan.hiyd.diet.activity;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.diet.model.GetFoodsResponse;
import com.quadavan.hiyd.diet.model.UserInfo;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.UIUtils;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class DietSuggestActivity extends ToolbarBaseActivity {

    /**
     * Layout views, null until they are bound; everything below onAfterViews assumes they are set.
     */
    ImageView avatarImageView;
    TextView nickTextView;
    LinearLayout detailLayout;
    TextView contentTextView;
    TextView suggestTextView;

    UserPrefs_ userPrefs;
    /**
     * userInfo, response, factor and target are the inputs getData chooses between.
     */
    UserInfo userInfo;
    GetFoodsResponse response;
    float factor;
    int target;

    /**
     * Formatted metabolism value, null until a response with args is handled; used in the share
     * text.
     */
    String kcal;
    GetFoodsResponse.Info info;

    void onAfterViews() {
        // Avatar URL from preferences; the placeholder shows while loading and the fallback when
        // the URL is null, with RoundedCorners(200) rounding the image.
        Glide.with(this)
                .load(userPrefs.head().get())
                .placeholder(R.mipmap.icon_edit_portrait)
                .fallback(R.mipmap.icon_edit_portrait)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(200)))
                .into(avatarImageView);
        nickTextView.setText(userPrefs.nick().get());

        getData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the extras straight from the new intent and re-runs onAfterViews to refresh; a
        // missing extra gives null or 0.
        if (intent != null) {
            userInfo = (UserInfo) intent.getSerializableExtra("userInfo");
            response = (GetFoodsResponse) intent.getSerializableExtra("response");
            factor = intent.getFloatExtra("factor", 0f);
            target = intent.getIntExtra("target", 0);
            onAfterViews();
        }
    }

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_share;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.share) {
            // Uses the user id as text when no nickname is stored.
            String nick = userPrefs.nick().getOr(userPrefs.id().get() + "");
            // If no response has set kcal yet, String.format prints "null" in the message.
            Utils.share(DietSuggestActivity.this, nick + "的饮食方案",
                    String.format("%s一天摄入的热量是%s，你也来生成专属的饮食方案吧！", nick, kcal),
                    HiApplication.DOMAIN_M + "/appFood/share?uid=" + userPrefs.id().get(),
                    null);
            return true;
        }
        return super.onMenuItemClick(menuItem);
    }

    void toEditTextView() {
        EditBodyInfoForDietActivity_.intent(this).start();
    }

    void submitButton() {
        DietActivity_.intent(this).start();
        finish();
    }

    void getData() {
        // Fresh request wins over a held response; with neither there is nothing to show, so the
        // activity finishes.
        if (userInfo != null) {
            HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/appFood/ysjsq").newBuilder();
            builder.addQueryParameter("sex", String.valueOf(userInfo.sex));
            builder.addQueryParameter("age", String.valueOf(userInfo.age));
            builder.addQueryParameter("height", String.valueOf(userInfo.height));
            builder.addQueryParameter("weight", String.valueOf(userInfo.weight));
            builder.addQueryParameter("target", String.valueOf(target));
            builder.addQueryParameter("factor", String.valueOf(factor));
            Request request = new Request.Builder().url(builder.build()).build();
            OKHttp okHttp = new OKHttp.Builder(this).cacheType(4).build();
            okHttp.enqueue(request, new ResponseCallback<GetFoodsResponse>() {
                @Override
                public void onResponse(int code, GetFoodsResponse response) throws Exception {
                    DietSuggestActivity.this.handleResponse(response);
                }
            });
        } else if (response != null) {
            handleResponse(response);
        } else {
            finish();
        }
    }

    void handleResponse(GetFoodsResponse response) {
        if (response == null) {
            return;
        }
        if (response.args != null) {
            // For metabolism 1520.37 this gives "1520.4千卡"; when args is null kcal keeps its
            // earlier value.
            kcal = String.format("%.1f千卡", response.args.metabolism);
        }
        info = response.info;
        contentTextView.setText(info.message);
        suggestTextView.setText(info.suggest);
        // Clears old cells so repeated calls, such as after onNewIntent, do not stack duplicates.
        detailLayout.removeAllViews();
        for (int i = 0; i < info.detail.size(); i++) {
            GetFoodsResponse.Info.Detail detail = info.detail.get(i);
            stringFormat(detail.name, detail.flag, detail.value);
        }
    }

    /**
     * Builds one detail cell and appends it to detailLayout.
     */
    void stringFormat(String name, String flag, String value) {
        TextView textView = new TextView(this);
        textView.setTextColor(getResources().getColor(R.color.textColorC));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(UIUtils.dip2px(2f), 0,
                UIUtils.dip2px(2f), 0);

        String pattern = "%s\n%s\n\n%s";
        String text = String.format(pattern, name, flag, value);
        // For name "Fat", flag "g", value "40" the text is "Fat\ng\n\n40"; the last newline sits
        // just before the value, so the span colours the value.
        int index = text.lastIndexOf("\n");
        SpannableStringBuilder ssb= new SpannableStringBuilder(text);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), index, text.length(), 256);
        textView.setText(ssb);
        // Zero width with weight 1 gives each cell an equal share of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        detailLayout.addView(textView, params);
    }
}
