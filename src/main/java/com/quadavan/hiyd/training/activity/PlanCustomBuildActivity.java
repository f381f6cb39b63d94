/*
 * Collects age, height, weight and a body-fat choice as the first step of building a custom plan.
 * When isLoop is set, onAfterViews skips straight to the second step. Otherwise it fills a pager
 * with nine gender-specific body images and shows the stored age, height and weight. Tapping a row
 * opens onEditClick, a dialog that checks the entry against PersonalInfoFillActivity's ranges.
 * onClickNext posts the four values to the server and then opens the second step for a result; a
 * RESULT_OK from that step closes this screen. The subclass fills the view fields and userPrefs
 * before onAfterViews runs.
 */
package com.quadavan.hiyd.training.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.PersonalInfoFillActivity;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 自定义计划信息填写
 */

public class PlanCustomBuildActivity extends ToolbarBaseActivity {

    /**
     * Row containers. onEditClick requires each row to be a ViewGroup whose child at index 1 is
     * the matching value TextView.
     */
    View age;
    View height;
    View weight;
    TextView ageTv;
    TextView heightTv;
    TextView weightTv;
    ViewPager view_pager;
    View view_pager_layout;
    UserPrefs_ userPrefs;

    /**
     * When true, this screen never shows its form and hands the user straight to the second step.
     */
    boolean isLoop;

    void onAfterViews(){
        if(isLoop) {
            // isLoop is forwarded to the second step, and finish removes this screen from the back
            // stack.
            PlanCustomBuildSecondActivity_.intent(getActivity()).isLoop(isLoop).start();
            finish();
        } else {
            final int[] fatRes;
            // A stored gender of 2, or no stored gender at all, selects the female images; any
            // other value selects the male images.
            if (userPrefs.gender().getOr(2) == 2) {
                fatRes = new int[]{
                        R.mipmap.ic_female_0,
                        R.mipmap.ic_female_1,
                        R.mipmap.ic_female_2,
                        R.mipmap.ic_female_3,
                        R.mipmap.ic_female_4,
                        R.mipmap.ic_female_5,
                        R.mipmap.ic_female_6,
                        R.mipmap.ic_female_7,
                        R.mipmap.ic_female_8,
                };
            } else {
                fatRes = new int[]{
                        R.mipmap.ic_male_0,
                        R.mipmap.ic_male_1,
                        R.mipmap.ic_male_2,
                        R.mipmap.ic_male_3,
                        R.mipmap.ic_male_4,
                        R.mipmap.ic_male_5,
                        R.mipmap.ic_male_6,
                        R.mipmap.ic_male_7,
                        R.mipmap.ic_male_8,
                };
            }

            view_pager.setPageMargin(0);
            view_pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return fatRes.length;
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    // Each page key is the ImageView itself, as returned by instantiateItem.
                    return view == (View) o;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ImageView iv = new ImageView(container.getContext());
                    iv.setImageResource(fatRes[position]);
                    container.addView(iv);
                    return iv;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            // Up to five pages on each side of the current page stay attached, so most of the nine
            // images remain in memory.
            view_pager.setOffscreenPageLimit(5);
            // Page index i stands for a fat rate of (i+1)*5, the same formula onClickNext uses.
            // The default index 3 means 20, and a stored 25 gives 25/5-1 = 4. Integer division
            // drops remainders, so 23 also gives 3. ViewPager clamps an index outside 0–8.
            int defaultIndex = 3;
            if (userPrefs.fatRate().exists()) {
                defaultIndex = userPrefs.fatRate().get() / 5 - 1;
            }
            view_pager.setCurrentItem(defaultIndex);

            // All three rows share one listener, and onEditClick works out which row was tapped
            // from the clicked view.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEditClick(v);
                }
            };
            age.setOnClickListener(onClickListener);
            height.setOnClickListener(onClickListener);
            weight.setOnClickListener(onClickListener);

            // Age is the elapsed milliseconds divided by a 365-day year, truncated; for example,
            // 10,950 elapsed days gives 30.
            long time = userPrefs.birthday().get();
            long v = System.currentTimeMillis() - time;
            long y = v / (365L * 24 * 3600 * 1000);
            ageTv.setText(String.valueOf(y));

            // Height defaults to 170 and is shown without decimals; weight defaults to 60 and is
            // shown with one decimal.
            float height = userPrefs.height().getOr(170F);
            heightTv.setText(String.format("%.0f", height));

            float weight = userPrefs.weight().getOr(60F);
            weightTv.setText(String.format("%.1f", weight));
        }
    }

    public void onEditClick(View v){
        View content = LayoutInflater.from(v.getContext()).inflate(R.layout.personal_layout_edit_fill_info,null);
        final EditText editText = (EditText) content.findViewById(R.id.val);
        TextView unitTv = (TextView) content.findViewById(R.id.unit);
        final TextView error = (TextView) content.findViewById(R.id.error);
        String title = "";
        String unit = "";
        // The tapped row's second child is the value TextView. Its id chooses the input mode, and
        // the same view later receives the accepted value.
        final TextView son = (TextView) ((ViewGroup)v).getChildAt(1);
        switch (son.getId()){
            case  R.id.ageTv:
                // Age and height accept up to three digits only. Weight keeps the layout's own
                // input settings, so it can take a decimal.
                editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                title = "输入你的年龄";
                // The tag is matched later against ValidData.tag to find the allowed range.
                editText.setTag("age");
                break;
            case R.id.heightTv:
                editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                title = "输入你的身高";
                unit = "cm";
                editText.setTag("height");
                break;
            case  R.id.weightTv:
                title = "输入你的体重";
                unit = "kg";
                editText.setTag("weight");
                break;
        }
        unitTv.setText(unit);
        // Both buttons get null listeners. The positive button's handler is replaced after show(),
        // since getButton returns null before the dialog is shown. That replacement stops an
        // invalid entry from dismissing the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(content)
                .setPositiveButton("确定",null)
                .setNegativeButton("取消",null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tag = (String) editText.getTag();
                String number = editText.getText().toString();
                float value = 0;
                try {
                    // Text that cannot be parsed leaves value at 0, and 0 then goes through the
                    // same range check.
                    value = Float.parseFloat(number);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                List<PersonalInfoFillActivity.ValidData> datas = PersonalInfoFillActivity.createValidDatas();
                for (PersonalInfoFillActivity.ValidData data : datas) {
                    if (data.tag == tag) {
                        // An out-of-range value shows the field's title and description and keeps
                        // the dialog open.
                        if (value < data.min || value > data.max) {
                            error.setText(String.format("%s输入错误 %s", data.title, data.desc));
                            error.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }

                // The typed text is stored as it was entered, not the parsed float, so onClickNext
                // sends exactly what the user typed.
                son.setText(String.format("%s", editText.getText().toString()));
                dialog.dismiss();
            }
        });
        // The keyboard is requested 200 ms after the dialog is shown.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, 0);
            }
        } , 200);

    }

    public void onClickNext(final View v){
        // A non-null tag on the button marks a request in flight. Further taps are ignored until
        // onFinish clears the tag.
        if(v.getTag()!=null)
            return;
        v.setTag("1");
        showProgressDialog("请稍候");
        FormBody.Builder builder = AuthApi.createRequestBody();
        builder.add("age",ageTv.getText().toString());
        builder.add("weight",weightTv.getText().toString());
        builder.add("height",heightTv.getText().toString());
        // Converts the pager position back into a fat rate: index 3 sends 20, and the last index,
        // 8, sends 45.
        builder.add("fatRate",String.valueOf((view_pager.getCurrentItem()+1)*5));
        Request request = new Request.Builder().url(HiApplication.DOMAIN + "/user/updateBaseInfo.do").post(builder.build()).build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request,new ResponseCallback<Void>() {
            @Override
            public void onResponse(int code, Void entry) throws Exception {
                // The second step opens with request code 1, and its result code decides in
                // onActivityResult whether this screen closes.
                PlanCustomBuildSecondActivity_.intent(getActivity()).startForResult(1);
                AuthApi.refreshUser();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clearing the tag makes the button respond to taps again.
                v.setTag(null);
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts; only RESULT_OK closes this screen.
        if(resultCode == Activity.RESULT_OK)
            finish();
    }
}
