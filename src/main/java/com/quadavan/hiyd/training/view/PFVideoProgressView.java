/*
 * Draws a segmented progress bar for a run of items. It shows total equal grey segments split by 1
 * px white gaps; segments before index are fully blue, segment index is filled to progress out of
 * 100, and later segments stay empty. Segment width comes from UIUtils.screenWidth, not from the
 * view's own width. setProgress sets all three values and redraws.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.quadavan.library.util.UIUtils;

public class PFVideoProgressView extends View {

    public static final int COLOR_LIGHT = 0xfe26a9fc;
    public static final int COLOR_DRAK = 0x66e8e8e8;
    public static final int COLOR_GAP = 0xfeffffff;
    int progressMax  = 100;
    int progress = 0;
    int total = 1;
    int index = 0;

    public PFVideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        UIUtils.init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = UIUtils.screenWidth;
        Paint pt = new Paint();
        int divider = 1;
        // For width 1080 and 4 segments each segment is (1080 - 3) / 4 = 269 px wide.
        int perWidth = (width - (total - 1) * divider) / total;

        Rect drakRect = new Rect(0, 0, perWidth, height);
        Rect gapRect = new Rect(0, 0, divider, height);

        for(int i = 0; i < total; i++){
            if(i > 0){
                //间隔线
                pt.setColor(COLOR_GAP);
                // The gap starts at x=0, so its first move of one segment width puts it right
                // after segment 0, and each later move adds one segment and one gap.
                gapRect.offset(perWidth + (i == 1 ? 0 :divider), 0);
                canvas.drawRect(gapRect, pt);
                drakRect.offset(perWidth + divider, 0);
            }
            pt.setColor(COLOR_DRAK);
            canvas.drawRect(drakRect, pt);

            // This clamp writes back to the field, so a value above 100 stays at 100 until
            // setProgress changes it.
            if(progress > progressMax){
                progress = progressMax;
            }
            int current = 0;
            if(index > i){
                current = progressMax;
            }else if(index == i){
                current = progress;
            }
            pt.setColor(COLOR_LIGHT);
            Rect lightRect = new Rect(drakRect);
            // The fill width is perWidth scaled by current/100, so 269 px at progress 50 gives
            // 134.
            lightRect.right = lightRect.left + (perWidth * current / progressMax);
            canvas.drawRect(lightRect, pt);
        }
    }

    public void setProgress(int total, int index, int progress) {
        this.progress = progress;
        this.total = total;
        this.index = index;
        invalidate();
    }
}
