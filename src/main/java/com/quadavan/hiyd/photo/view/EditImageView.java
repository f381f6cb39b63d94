/*
 * Shows a zoomable image in a square view and paints marks over it: a logo in the bottom-right
 * corner and a column of text tags in the bottom-left. setData renders each tag string onto a
 * stretched nine-patch bitmap and loads the logo. onDraw then calls overDrawData, which anchors
 * the marks to the part of the image currently visible, while overDrawDataScaled lays them out
 * over a whole canvas of a given size. Both size the marks by the drawn width divided by the
 * screen width. Disabling the view swallows its touches, and re-enabling it recentres the image.
 */
package com.quadavan.hiyd.photo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.quadavan.hiyd.R;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;

public class EditImageView extends SubsamplingScaleImageView {

    public EditImageView(Context context, AttributeSet set) {
        super(context, set);
    }
    private Bitmap logo;
    /**
     * Rendered tag bitmaps, in the order of the strings given to setData; null until setData is
     * first called.
     */
    private ArrayList<Bitmap> labels;
    public void setData(ArrayList<String> labelTmp) {
        // Tag bitmaps from an earlier call are recycled before they are replaced.
        if(labels != null){
            for (Bitmap bitmap :labels){
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            labels.clear();
        }
        labels = new ArrayList<>();
        for (String tag :labelTmp){
            Paint tagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tagPaint.setColor(Color.WHITE);
            tagPaint.setTextSize(UIUtils.dip2px(14));
            Rect textBound = new Rect();
            tagPaint.getTextBounds(tag, 0, tag.length(), textBound);
            int textWidth = textBound.width();
            int textHeight = textBound.height();

            // The width adds 30dp of padding to the text; the text itself starts 20dp in.
            int tagWidth = textWidth + UIUtils.dip2px(30);
            Bitmap tagDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.mark_label);
            int tagHeight = tagDrawable.getHeight();

            // The resource's nine-patch chunk lets it stretch to tagWidth, while the height stays
            // the bitmap's own.
            NinePatch bmpDr = new NinePatch(tagDrawable, tagDrawable.getNinePatchChunk(), null);
            Bitmap bitmap = Bitmap.createBitmap(tagWidth, tagHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            bmpDr.draw(canvas, new Rect(0, 0, tagWidth, tagHeight));
            // Centres the text bounds vertically and lifts them 2dp. With tagHeight 90, textHeight
            // 40 and 2dp = 6, the baseline is 40 + 25 - 6 = 59.
            canvas.drawText(tag, UIUtils.dip2px(20), textHeight + (tagHeight - textHeight)/2 - UIUtils.dip2px(2), tagPaint);
            canvas.save();

            labels.add(bitmap);
        }

        logo = BitmapFactory.decodeResource(getResources(), R.drawable.mark_logo);
    }

    /**
     * True once setData has run, even for an empty tag list.
     */
    public boolean isDrawMark(){
        return labels != null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The returned spec is used for both dimensions, so the view is measured as a square.
        widthMeasureSpec = CropImageViewLayout.getSquaredMeasureSpec(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While disabled, touches are consumed without panning or zooming, and the parent is
        // allowed to intercept them.
        if(!isEnabled()){
            getParent().requestDisallowInterceptTouchEvent(false);
            return true;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Re-enabling animates to the current scale centred on the image's middle, for example
        // (2000, 1500) for a 4000x3000 source; this is skipped until the image is ready.
        if(enabled && isReady()) {
            PointF center = new PointF(getSWidth() / 2, getSHeight() / 2);
            animateScaleAndCenter(getScale(), center).withDuration(200).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once the logo is gone, overDrawData draws nothing, tags included.
        if(logo != null && !logo.isRecycled()){
            logo.recycle();
        }
        logo = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!isReady()){
            return;
        }
        overDrawData(canvas, getWidth(), getHeight());
    }

    public void overDrawData(Canvas canvas, int width, int height) {
        Paint rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        if(logo == null || logo.isRecycled()){
            return;
        }

        // Maps the view's corners to the source, clamps them to the image bounds and maps them
        // back. This gives the visible image rectangle, which is the image's own edges when zoomed
        // out.
        PointF point1 = viewToSourceCoord(0, 0);
        float x = point1.x < 0 ? 0 : point1.x;
        float y = point1.y < 0 ? 0 : point1.y;
        PointF point = sourceToViewCoord(x, y);
        float offset1X = point.x;
        float offset1Y = point.y;

        point1 = viewToSourceCoord(width, height);
        x = point1.x > getSWidth() ? getSWidth() : point1.x;
        y = point1.y > getSHeight() ? getSHeight() : point1.y;
        point = sourceToViewCoord(x, y);
        float offset2X = point.x;
        float offset2Y = point.y;

        // Mark size follows the visible image width: 540 pixels on a 1080-pixel screen gives 0.5,
        // so a 200x100 logo is drawn at 100x50, inset 5dp.
        float scale = ((offset2X - offset1X) * 1.f) / UIUtils.screenWidth;

        float xDis = UIUtils.dip2px(10) * scale;
        float yDis = UIUtils.dip2px(10) * scale;
        float right = offset2X - xDis;
        float bottom = offset2Y - yDis;
        Rect src = new Rect(0, 0, logo.getWidth(), logo.getHeight());

        float left = right - logo.getWidth() * scale;
        float top = bottom - logo.getHeight() * scale;
        RectF dst = new RectF(left, top, right, bottom);
        canvas.drawBitmap(logo, src, dst, rectPaint);

        //内部的自定义矩形
        //坐标为比例，相对应到真实大小时候都需要乘以scale,
        if(labels != null){
            if(!labels.isEmpty()) {
                // Tags are stacked upward from the image bottom. With two tags of height 60, a
                // 10dp gap of 30 pixels, scale 1 and a bottom of 1000, the last tag spans 910 to
                // 970 and the first spans 820 to 880.
                for (int i = labels.size() - 1; i >= 0; i--) {
                    Bitmap bitmap = labels.get(i);
                    right = offset1X + xDis;
                    bottom = offset2Y - (labels.size() - i) * (UIUtils.dip2px(10) + bitmap.getHeight()) * scale;
                    src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    dst = new RectF(right, bottom, right + bitmap.getWidth() * scale, bottom + bitmap.getHeight() * scale);
                    canvas.drawBitmap(bitmap, src, dst, rectPaint);
                }
            }
        }
    }

    public void overDrawDataScaled(Canvas canvas, int width, int height){
        Paint rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        if(logo == null || logo.isRecycled()){
            return;
        }

        // The same geometry as overDrawData, with the visible image taken as the whole canvas,
        // from (0, 0) to (width, height).
        float scale = 1.f * width / UIUtils.screenWidth;
        float l = logo.getWidth() * scale;
        float h = logo.getHeight() * scale;

        //logo： 右下角坐标与截图View保持一样
        float right = width;
        float bottom = height;

        float xDis = UIUtils.dip2px(10) * scale;
        float yDis = UIUtils.dip2px(10) * scale;
        right = right - xDis;
        bottom = bottom - yDis;
        float left = right - l;
        float top = bottom - h;
        RectF dst = new RectF(left, top, left + l, top + h);
        Rect src = new Rect(0, 0, logo.getWidth(), logo.getHeight());
        canvas.drawBitmap(logo, src, dst, rectPaint);

        //内部的自定义矩形
        //坐标为比例，相对应到真实大小时候都需要乘以scale,
        if(labels != null){
            if(!labels.isEmpty()) {
                for (int i = labels.size() - 1; i >= 0; i--) {
                    Bitmap bitmap = labels.get(i);
                    right = 0 + xDis;
                    bottom = height - (labels.size() - i) * (UIUtils.dip2px(10) + bitmap.getHeight()) * scale;
                    src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    dst = new RectF(right, bottom, right + bitmap.getWidth() * scale, bottom + bitmap.getHeight() * scale);
                    canvas.drawBitmap(bitmap, src, dst, rectPaint);
                }
            }
        }
    }

}
