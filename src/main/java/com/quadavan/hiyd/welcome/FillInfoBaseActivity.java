/*
 * Shared screen logic for entering age, weight, height and body fat. Three ruler wheels copy their
 * selections into labels, and a horizontal list of nine gender-specific avatars acts as a body-fat
 * scale read at the centre line under the arrow. applyGender builds that list, with each avatar
 * scaled to an 80 dp height, and sets the fat range and default; scrolling then recomputes fat
 * from whichever avatar straddles the centre. setupRulers must run after the views are bound, and
 * applyGender waits until the arrow's parent is measured, because the list's end padding depends
 * on that width.
 */
package com.quadavan.hiyd.welcome;

import android.animation.ValueAnimator;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eyeem.recyclerviewtools.OnItemClickListener;
import com.eyeem.recyclerviewtools.adapter.WrapAdapter;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.welcome.view.ArrowView;
import com.quadavan.hiyd.welcome.view.RulerWheel;
import com.quadavan.library.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.UiThread;

public abstract class FillInfoBaseActivity extends ToolbarBaseActivity {

    protected TextView heightValueView;
    protected RulerWheel heightRuler;

    protected TextView ageValueView;
    protected RulerWheel ageRuler;

    protected TextView weightValueView;
    protected RulerWheel weightRuler;

    protected TextView fatValueView;
    protected RecyclerView fatRecycler;
    protected ArrowView arrowView;

    protected int[] avatarResIds;

    /**
     * columnViewWidth is the measured width of the arrow's parent and resWidth the scaled avatar
     * width in px. fatMin and fatMax are the gender's percentage range, and fat is the current
     * value. defaultFav is a preset fat value, where 0 means use fatMin + 12.
     */
    protected int columnViewWidth, resWidth, fatMin, fatMax, fat, defaultGender, defaultFav;

    protected void setupRulers() {
        // Ages run from 10 to 110, one entry per year, giving 101 values. The default 25 is
        // selected and also written to the label.
        List<String> data = new ArrayList<>();
        for (int i = 10; i <= 110; i++) {
            data.add(i + "");
        }
        ageRuler.setData(data);
        ageRuler.setScrollingListener(new RulerWheel.OnWheelScrollListener<String>() {
            @Override
            public void onChanged(RulerWheel rulerWheel, String oldValue, String newValue) {
                ageValueView.setText(newValue);
            }

            @Override
            public void onScrollingStarted(RulerWheel rulerWheel) {
            }

            @Override
            public void onScrollingFinished(RulerWheel rulerWheel) {

            }
        });
        ageRuler.setSelectedValue("25");
        ageValueView.setText("25");

        data = new ArrayList<>();
        // Weights run from 20 to 200 with nine tenth-steps after each whole number, giving 181 ×
        // 10 = 1810 entries. The decimal strings come from double arithmetic.
        for (int i = 20; i <= 200; i++) {
            data.add(i + "");
            for (int j = 1; j < 10; j++) {
                data.add((i + j * 0.1) + "");
            }
        }
        weightRuler.setData(data);
        weightRuler.setScrollingListener(new RulerWheel.OnWheelScrollListener<String>() {
            @Override
            public void onChanged(RulerWheel rulerWheel, String oldValue, String newValue) {
                weightValueView.setText(newValue);
            }

            @Override
            public void onScrollingStarted(RulerWheel rulerWheel) {

            }

            @Override
            public void onScrollingFinished(RulerWheel rulerWheel) {

            }
        });

        weightRuler.setSelectedValue("60");
        weightValueView.setText("60");

        data = new ArrayList<>();
        // Heights run from 20 to 240, giving 221 entries, with 170 as the default.
        for (int i = 20; i <= 240; i++) {
            data.add(i + "");
        }
        heightRuler.setData(data);
        heightRuler.setScrollingListener(new RulerWheel.OnWheelScrollListener<String>() {
            @Override
            public void onChanged(RulerWheel rulerWheel, String oldValue, String newValue) {
                heightValueView.setText(newValue);
            }

            @Override
            public void onScrollingStarted(RulerWheel rulerWheel) {

            }

            @Override
            public void onScrollingFinished(RulerWheel rulerWheel) {

            }
        });

        heightRuler.setSelectedValue("170");
        heightValueView.setText("170");

        final ViewGroup arrowViewParent = (ViewGroup) arrowView.getParent();
        // columnViewWidth stays 0 until the parent is laid out. Once it is positive, the listener
        // removes itself, so applyGender runs once here with the width it needs to pad the first
        // and last avatars.
        arrowViewParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                columnViewWidth = arrowViewParent.getWidth();
                if (columnViewWidth > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        arrowViewParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        arrowViewParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    applyGender(defaultGender);
                }
            }
        });

        fatRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fat is recomputed on every scroll step and again when scrolling settles.
                updateFatFromScroll(recyclerView);
            }

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateFatFromScroll(recyclerView);
                }
            }
        });

        fatRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The initial scroll target is defaultFav, or fatMin + 12 when none is set, which
                // matches the fat value applyGender displays.
                int favValue = defaultFav;
                if (favValue == 0) favValue = fatMin + 12;

                // Each avatar spans 5 percentage points, so the offset is (value − fatMin) ×
                // resWidth / 5. For fatMin 7, value 19 and resWidth 100, that is 12 × 20 = 240 px.
                int favPosition = (int) ((favValue - fatMin) * (resWidth * 1.0f / 5f));
                // Layout changes recur, so scrolledToInitial limits this scroll to once per
                // applyGender. A zero offset, such as before resWidth is known, waits for a later
                // layout.
                if (favPosition > 0 && !scrolledToInitial) {
                    scrolledToInitial = true;
                    // Animates from 0 to the offset plus half the arrow's width over 10 ms. Each
                    // step feeds scrollBy only the difference from the previous value, so the
                    // total movement equals the end value.
                    ValueAnimator animator = ValueAnimator.ofInt(0, favPosition + arrowView.getWidth() / 2);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        int lastValue = 0;

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int newValue = (int) animation.getAnimatedValue();
                            fatRecycler.scrollBy(newValue - lastValue, 0);
                            lastValue = newValue;
                        }
                    });
                    animator.setDuration(10);
                    animator.start();
                }
            }
        });
    }

    @UiThread
    protected void updateFatValue(int value) {
        // Stores the value that submitInfo sends and shows it with a percent sign.
        fat = value;
        fatValueView.setText(fat + "%");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the list's adapter after the activity is destroyed.
        fatRecycler.setAdapter(null);
    }

    private boolean scrolledToInitial;

    protected void applyGender(int gender) {
        // Resetting the flag lets the layout listener scroll the new list to its default position.
        scrolledToInitial = false;
        if (gender == 2) {
            avatarResIds = new int[]{R.mipmap.ic_female_0,R.mipmap.ic_female_1,R.mipmap.ic_female_2,R.mipmap.ic_female_3,R.mipmap.ic_female_4,R.mipmap.ic_female_5,R.mipmap.ic_female_6,R.mipmap.ic_female_7,R.mipmap.ic_female_8};
            // Female avatars cover 7–51 % and the other set 4–49 %. Nine images at 5 points each
            // span 45, so the reading would reach 7 + 45 = 52 at most, which is clamped to fatMax
            // 51.
            fatMin = 7;
            fatMax = 51;
        } else {
            avatarResIds = new int[]{R.mipmap.ic_male_0,R.mipmap.ic_male_1,R.mipmap.ic_male_2,R.mipmap.ic_male_3,R.mipmap.ic_male_4,R.mipmap.ic_male_5,R.mipmap.ic_male_6,R.mipmap.ic_male_7,R.mipmap.ic_male_8};

            fatMin = 4;
            fatMax = 49;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the bounds of the second avatar, without decoding its pixels. Its size is
        // then used for every item.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), avatarResIds[1], options);
        resWidth = options.outWidth;
        int resHeight = DensityUtils.dpToPx(80.0f);
        // Scales the width to an 80 dp height while keeping the aspect ratio. For example, a
        // 120×240 image with 80 dp = 160 px gives 160 / 240 × 120 = 80 px.
        resWidth = (int) (resHeight * 1.0f / options.outHeight * resWidth);
        Log.d("test", "resWidth: " + resWidth + " total: " + columnViewWidth);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView iv = new ImageView(parent.getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // The first item gets left padding of half the column minus 2 dp, and the last
                // item the same on the right. This widens them so either end of the strip can
                // reach the centre line, while inner items are exactly resWidth wide.
                if (viewType == 1) {
                    //first
                    iv.setPadding(columnViewWidth / 2 - DensityUtils.dpToPx(2.0f), 0, 0, 0);
                    iv.setLayoutParams(new RecyclerView.LayoutParams(columnViewWidth / 2 - DensityUtils.dpToPx(2.0f) + resWidth, resHeight));
                } else if (viewType == 2) {
                    //last
                    iv.setPadding(0, 0, columnViewWidth / 2 - DensityUtils.dpToPx(2.0f), 0);
                    iv.setLayoutParams(new RecyclerView.LayoutParams(columnViewWidth / 2 - DensityUtils.dpToPx(2.0f) + resWidth, resHeight));
                } else {
                    iv.setPadding(0, 0, 0, 0);
                    iv.setLayoutParams(new RecyclerView.LayoutParams(resWidth, resHeight));
                }
                return new RecyclerView.ViewHolder(iv) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ImageView iv = (ImageView) holder.itemView;
                iv.setImageResource(avatarResIds[position]);
                // updateFatFromScroll reads this position tag to know which 5-point band a child
                // covers.
                iv.setTag(position);
            }

            @Override
            public int getItemViewType(int position) {
                // Type 1 marks the first item and type 2 the last. With a single item, that item
                // is type 1.
                if (position == 0) {
                    return 1;
                } else if (position == getItemCount() - 1) {
                    return 2;
                } else {
                    return 0;
                }
            }

            @Override
            public int getItemCount() {
                return avatarResIds == null ? 0 : avatarResIds.length;
            }
        };
        // Wrapped so an item click listener can be attached; the attached handler does nothing.
        WrapAdapter wrapAdapter = new WrapAdapter(adapter);
        wrapAdapter.setOnItemClickListener(fatRecycler, new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder) {

            }
        });
        // Replacing the adapter discards the previous gender's avatars.
        fatRecycler.setAdapter(wrapAdapter);

        // Shows the default fat value immediately, before any scroll computes one.
        if (defaultFav != 0) {
            fat = defaultFav;
        } else {
            fat = fatMin + 12;
        }
        fatValueView.setText(fat + "%");
    }

    // 根据位于中线上的图片及其5个分段计算体脂率
    private void updateFatFromScroll(RecyclerView recyclerView) {
        // The centre line is half of columnViewWidth, the measured width of the arrow's parent.
        int centerViewX = columnViewWidth / 2;
        int cnt = recyclerView.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = recyclerView.getChildAt(i);
            int position = (Integer) child.getTag();
            int left = child.getLeft();
            int right = child.getRight();

            // On the end items, the padding is excluded so only the image area counts.
            if (position == 0) {
                //first
                left += child.getPaddingLeft();
            }
            if (position == avatarResIds.length - 1) {
                //last
                right -= child.getPaddingRight();
            }

            // Only the child that straddles the centre line sets the value. If no child does, fat
            // is left unchanged.
            if (left < centerViewX && right > centerViewX) {
                // The image is split into five sections, and j is the first section boundary at or
                // past centre − 1. The value is fatMin + 5 × position + j, minus 1 except on the
                // last image, capped at fatMax. Example: fatMin 7, position 2, left 300, right
                // 400, centre 360 gives section 20, base 17, and j = 3 at 360, so the value is 20
                // − 1 = 19.
                int section = (right - left) / 5;
                int base = fatMin + position * 5;
                for (int j = 0; j <= 5; j++) {
                    // j = 5 always matches, so the loop always returns by then.
                    if (j == 5 || section * j + left >= centerViewX - 1) {
                        int value = base + j;
                        if (position != avatarResIds.length - 1) {
                            value--;
                        }
                        updateFatValue(Math.min(value, fatMax));
                        return;
                    }
                }
                return;
            }
        }
    }
}
