/*
 * An image carousel that loops and turns its pages by itself. It pairs a ViewPager with a dot
 * indicator. setData sizes the indicator and installs an adapter. With more than one item, the
 * adapter reports a near-endless page count and maps each page back to an item by modulo. A
 * handler runnable advances one page every delayTime ms while the view is attached, and touches
 * pause it. The viewpager and indicator fields must be filled by a subclass before doAfterViews
 * runs, and setRatio, setMatchParent and setData depend on that.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.quadavan.library.util.UIUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CommonBannerView extends FrameLayout {

    protected ViewPager viewpager;

    protected CommonBannerIndicatorView indicator;

    protected ViewGroup viewGroup;

    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * Auto-advance interval in milliseconds.
     */
    int delayTime = 4000;

    public CommonBannerView(Context context) {
        super(context);
    }

    public CommonBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wires the indicator to page changes and swaps in a slower scroller. It also keeps the
     * pager's parent for the layout setters.
     */
    protected void doAfterViews() {

        indicator.setDivider((int) (getResources().getDisplayMetrics().scaledDensity * 5));

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Pages run far past the item count, so the page index is reduced to the real item
                // index first.
                int position = ((PicAdapter) viewpager.getAdapter()).getRPosition(index);
                indicator.updateView(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        try {
            // Replaces the pager's private scroller by reflection. If the field lookup fails, the
            // exception is printed and the default scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // slow down page switching, capped at 500 ms
            Scroller scroller = new Scroller(viewpager.getContext(), new AccelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // Triples the duration but caps long ones. For example, 250 ms becomes 750 ms,
                    // while 400 ms would become 1200 ms, which is over 1000, so 500 ms is used.
                    super.startScroll(startX, startY, dx, dy, duration * 3 > 1000 ? 500 : duration * 3);
                }
            };
            field.set(viewpager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewGroup = (ViewGroup)viewpager.getParent();
    }

    public void setRatio(float ratio){
        // The height is a fraction of the screen width. For example, 1080 * 0.5 gives 540 px.
        int h = (int) (UIUtils.screenWidth*ratio);
        viewGroup.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, h));
    }

    public void setMatchParent(){
        viewGroup.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * The adapter must be attached before resetItems, because resetItems moves the pager's current
     * item.
     */
    public void setData(List<DataItem> items, OnBannerClick onBannerClick) {
        mBannerClick = onBannerClick;
        indicator.setSize(items.size());
        PicAdapter adapter = new PicAdapter();
        viewpager.setAdapter(adapter);
        adapter.resetItems(items);
    }

    /**
     * The index passed in is the real item index, not the page index. Subclasses can override this
     * to supply other page views.
     */
    public View instantiateView(ViewGroup container, DataItem dataItem, int index) {

        ImageView imageView = new ImageView(container.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(scaleType);
        Glide.with(imageView).load(dataItem.pic).into(imageView);

        return imageView;
    }

    OnBannerClick mBannerClick;

    public static interface OnBannerClick {
        public void onClick(DataItem dataItem);
    }

    public static class DataItem {
        public long id;
        public String pic;
        public String key;

        public DataItem(long id, String pic, String key) {
            this.id = id;
            this.pic = pic;
            this.key = key;
        }
    }

    /**
     * Serves items in a loop: getCount may be Integer.MAX_VALUE, while getRCount is the real
     * number of items.
     */
    class PicAdapter extends PagerAdapter {
        List<DataItem> items = new ArrayList<DataItem>();

        int itemCount = 0;

        public PicAdapter() {
        }

        public void resetItems(List<DataItem> items) {
            if(items == null) return;
            this.items = items;
            itemCount = items.size();

            if (itemCount > 1) {
                itemCount = Integer.MAX_VALUE;
                this.notifyDataSetChanged();
                // Starts at a multiple of the item count, so the first page shows item 0 and there
                // are many pages to the left. With 3 items, page 120000 % 3 = 0.
                viewpager.setCurrentItem(40000 * getRCount());
            } else {
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        public int getRCount() {
            return items.size();
        }

        public int getRPosition(int position) {
            // For example, page 120004 with 3 items maps to item 1.
            return position % getRCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int realPosition = getRPosition(position);
            DataItem dataItem = items.get(realPosition);

            View view = instantiateView(container, dataItem, realPosition);
            container.addView(view);

            // The listener is attached only if a click callback was set before the page was built.
            if (mBannerClick != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the item list at click time, using the index captured when the
                        // page was created.
                        mBannerClick.onClick(items.get(realPosition));
                    }
                });
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object.
            return arg0 == arg1;
        }

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            handler.removeCallbacks(runnable); //停止自动切换
	            break;
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
	            handler.removeCallbacks(runnable);
	            handler.postDelayed(runnable, delayTime); //恢复自动切换
	            break;
	        }
        }catch (Exception e) {
        	e.printStackTrace();
		}

        // The event is still passed on, so the pager scrolls normally while auto-advance is
        // paused.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Created on the constructing thread and bound to that thread's Looper.
     */
    Handler handler = new Handler();

    void autoRunSwitch() {
        try {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, delayTime); //恢复自动切换
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Reschedules itself only while there are at least two items, so with fewer the chain
            // ends after one run.
            PicAdapter picAdapter = (PicAdapter)viewpager.getAdapter();
            if (picAdapter != null && picAdapter.getRCount() > 1) {
                viewpager.setCurrentItem(viewpager.getCurrentItem() + 1, true);
                handler.postDelayed(this, delayTime);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null && runnable != null) {
            // Stops auto-advance so no page switches are posted after the view leaves the window.
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        autoRunSwitch();
    }
}
