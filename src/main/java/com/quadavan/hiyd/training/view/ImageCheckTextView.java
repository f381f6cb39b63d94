/*
 * A text view with a checked flag: when checked, its text colour turns transparent and draw()
 * paints a bitmap centred over the view; when unchecked, the text shows in a fixed grey.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 提供一个有状态的TextView，在checked状态时透出指定图片
 */
public class ImageCheckTextView extends TextView {

    private Bitmap bitmap;

    private boolean checked;

    public ImageCheckTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageResId(int resId) {
        // Decodes the resource at full size on every call. It must be called before the view is
        // drawn while checked, because draw() uses the bitmap whenever checked is true.
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            setTextColor(Color.TRANSPARENT);
        } else {
            setTextColor(0xFFA2A4AE);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (checked) {
            // Centres the image. For example, a 200 px wide view with an 80 px bitmap gives left =
            // 60.
            int left = (getWidth() - bitmap.getWidth()) / 2;
            int top = (getHeight() - bitmap.getHeight()) / 2;
            canvas.drawBitmap(bitmap, left, top, null);
        }
    }
}
