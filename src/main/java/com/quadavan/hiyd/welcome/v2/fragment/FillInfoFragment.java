/*
 * Collects a user's body profile (gender, age, weight, height and a body-shape page that stands
 * for a fat rate) and writes it into an OkHttp form. After views are bound, onAfterViews wires the
 * gender RadioGroup so that each change rebuilds the three rulers and the shape pager. Each change
 * also pushes the new gender to any SelectTagFragment held by the same FragmentManager.
 * setRulerData and setupShape take their starting values from UserPrefs_ unless register is set,
 * in which case gender-based defaults are used instead. fillParams reads the current ruler and
 * pager positions back out when the form is sent.
 */
package com.quadavan.hiyd.welcome.v2.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.welcome.view.RulerWheel;
import com.quadavan.library.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.welcome_fragment_fill_info)
public class FillInfoFragment extends BaseFragment {

    @ViewById
    protected TextView ageValue;
    @ViewById
    protected TextView weightValue;
    @ViewById
    protected TextView heightValue;
    @ViewById
    protected TextView fatValue;
    @ViewById
    protected RulerWheel ageRulerView;
    @ViewById
    protected RulerWheel weightRulerView;
    @ViewById
    protected RulerWheel heightRulerView;
    @ViewById
    protected ViewPager view_pager;
    @ViewById
    protected View view_pager_layout;
    @ViewById
    RadioGroup gender;

    @FragmentArg
    int defaultGender;

    @FragmentArg
    boolean hiddenTop;

    @FragmentArg
    boolean register;

    @Pref
    UserPrefs_ prefs_;

    @AfterViews
    void onAfterViews() {
        // The listener is set before the default check below so that gender.check fires it. Each
        // change reloads the ruler defaults for the new gender, which matters when register is
        // true, and swaps the shape images.
        gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setRulerData();
                setupShape(checkedId == R.id.gender2 ? 2 : 1);
                //update select tag fragment
                FragmentManager manager = getFragmentManager();
                if (manager == null) {
                    return;
                }
                List<Fragment> fragments = manager.getFragments();
                // Keeps a sibling SelectTagFragment's gender-filtered tags in step with this
                // choice. SelectTagFragment does the reverse lookup when its tag data arrives, so
                // whichever of the two finishes second syncs the pair.
                for (Fragment fragment : fragments) {
                    if (fragment == null) {
                        continue;
                    }
                    if (!(fragment instanceof SelectTagFragment)) {
                        continue;
                    }
                    ((SelectTagFragment) fragment).selectedGender(checkedId == R.id.gender2 ? 2 : 1);
                }
            }
        });
        // A preset gender is checked for the user: 2 selects gender2 and any other nonzero value
        // selects gender1. The group is then hidden with INVISIBLE, which keeps its layout space.
        // A value of 0 leaves the choice to the user.
        if (defaultGender != 0) {
            gender.check(defaultGender == 2 ? R.id.gender2 : R.id.gender1);
            gender.setVisibility(View.INVISIBLE);
        }
        // Runs even when the listener has already done this work, so the rulers and pager are set
        // up when no gender is checked; in that case setupShape falls back to the gender1 images.
        setRulerData();
        setupShape(gender.getCheckedRadioButtonId() == R.id.gender2 ? 2 : 1);
    }

    /**
     * Rebuilds all three rulers from scratch on every call, replacing their data and scroll
     * listeners. Each listener only copies the wheel's newly selected string into its TextView.
     */
    private void setRulerData() {
        List<String> data = new ArrayList<String>();
        // Ages 10 to 110 inclusive, 101 entries.
        for (int i = 10; i <= 110; i++) {
            data.add(i + "");
        }
        ageRulerView.setData(data);
        ageRulerView.setScrollingListener(new RulerWheel.OnWheelScrollListener<String>() {
            @Override
            public void onScrollingStarted(RulerWheel picker) {

            }

            @Override
            public void onChanged(RulerWheel picker, String oldVal, String newVal) {
                ageValue.setText(newVal);
            }

            @Override
            public void onScrollingFinished(RulerWheel picker) {

            }
        });
        long birthday = prefs_.birthday().get();
        long age = 25;
        // A zero birthday means none is stored, so age stays at 25. Otherwise whole years are
        // counted using 365-day years and truncated: 9,500 days elapsed gives 9500 / 365 = 26.03,
        // so 26.
        if (birthday != 0) {
            long now = System.currentTimeMillis();
            age = (now - birthday) / (365L * 24 * 60 * 60 * 1000);
        }
        ageRulerView.setSelectedValue(String.valueOf(age));
        ageValue.setText(String.valueOf(age));

        data = new ArrayList<String>();
        // Ten entries per kilogram from 20 to 200: the integer itself, then i + 0.1 through i +
        // 0.9 built with double arithmetic, for 1,810 entries in all.
        for (int i = 20; i <= 200; i++) {
            data.add(i + "");
            for (int f = 1; f < 10; f++) {
                double v = (i + f * 0.1);
                data.add(v + "");
            }
        }
        weightRulerView.setData(data);
        weightRulerView.setScrollingListener(new RulerWheel.OnWheelScrollListener<String>() {
            @Override
            public void onScrollingStarted(RulerWheel picker) {

            }

            @Override
            public void onChanged(RulerWheel picker, String oldVal, String newVal) {
                weightValue.setText(newVal);
            }

            @Override
            public void onScrollingFinished(RulerWheel picker) {

            }
        });
        float weight;
        // During registration, stored values are ignored and the weight depends only on gender: 55
        // for gender 2, otherwise 60.
        if (register) {
            weight = getGender() == 2 ? 55 : 60;
        } else {
            weight = prefs_.weight().getOr(getGender() == 2 ? 55f : 60f);
        }
        // String.valueOf(60f) gives "60.0", so removing ".0" yields "60", which matches the
        // ruler's integer entry. A value such as 55.5 is left as "55.5".
        weightRulerView.setSelectedValue(String.valueOf(weight).replace(".0", ""));
        weightValue.setText(String.valueOf(weight).replace(".0", ""));

        data = new ArrayList<String>();
        // Heights 20 to 240 inclusive, whole numbers only.
        for (int i = 20; i <= 240; i++) {
            data.add(i + "");
        }
        heightRulerView.setData(data);
        heightRulerView.setScrollingListener(new RulerWheel.OnWheelScrollListener<String>() {
            @Override
            public void onScrollingStarted(RulerWheel picker) {

            }

            @Override
            public void onChanged(RulerWheel picker, String oldVal, String newVal) {
                heightValue.setText(newVal);
            }

            @Override
            public void onScrollingFinished(RulerWheel picker) {

            }
        });
        float height;
        if (register) {
            height = getGender() == 2 ? 160 : 170;
        } else {
            height = prefs_.height().getOr(getGender() == 2 ? 160f : 170f);
        }
        heightRulerView.setSelectedValue(String.valueOf(height).replace(".0", ""));
        heightValue.setText(String.valueOf(height).replace(".0", ""));
    }

    /**
     * Returns 1 both for gender1 and when nothing is checked. isSelectedGender tells these cases
     * apart, since RadioGroup reports -1 when there is no selection.
     */
    public int getGender() {
        return gender.getCheckedRadioButtonId() == R.id.gender2 ? 2 : 1;
    }

    public boolean isSelectedGender(){
        return gender.getCheckedRadioButtonId() != -1;
    }

    /**
     * Values are sent as the rulers' selected strings. fatRate maps pager page 0..8 to 5..45 in
     * steps of 5, the inverse of how setupShape turns a stored fatRate into a page.
     */
    public void fillParams(FormBody.Builder params) {
        params.add("age", ageRulerView.getSelectedValue());
        params.add("gender", String.valueOf(gender.getCheckedRadioButtonId() == R.id.gender2 ? 2 : 1));
        params.add("weight", weightRulerView.getSelectedValue());
        params.add("height", heightRulerView.getSelectedValue());
        params.add("fatRate", String.valueOf((view_pager.getCurrentItem() + 1) * 5));
    }

    /**
     * Nine body-shape image ids for the current gender. setupShape replaces them, and the pager
     * adapter it installs reads them.
     */
    protected int[] fatRes;

    private void setupShape(int gender) {
        if (gender == 2) {
            fatRes = new int[]{R.mipmap.ic_female_0, R.mipmap.ic_female_1, R.mipmap.ic_female_2, R.mipmap.ic_female_3,
                    R.mipmap.ic_female_4, R.mipmap.ic_female_5, R.mipmap.ic_female_6, R.mipmap.ic_female_7, R.mipmap.ic_female_8};
        } else {
            fatRes = new int[]{R.mipmap.ic_male_0, R.mipmap.ic_male_1, R.mipmap.ic_male_2, R.mipmap.ic_male_3,
                    R.mipmap.ic_male_4, R.mipmap.ic_male_5, R.mipmap.ic_male_6, R.mipmap.ic_male_7, R.mipmap.ic_male_8};
        }
        view_pager.setPageMargin(0);
        // A new adapter is set on every call so the pager reloads its images for the new gender.
        // Each page is a plain ImageView, created and removed on demand.
        view_pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return fatRes.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == (View) o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setImageResource(fatRes[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        view_pager.setOffscreenPageLimit(5);
        int index = 3;
        // Page 3 (fat rate 20) is the default. A stored rate maps back to a page as rate / 5 - 1,
        // so a stored 30 opens page 5.
        if (!register && prefs_.fatRate().exists()) {
            index = prefs_.fatRate().get() / 5 - 1;
        }
        view_pager.setCurrentItem(index);
    }
}
