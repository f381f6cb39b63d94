/*
 * Shows download progress as a red panel with a thin track whose lighter fill grows with progress,
 * plus a centred percentage label. show, setProgress and showToastAndClose hand their view work to
 * post, so that work runs on the UI thread and the methods may be called from a download thread.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

/**
 * Download bar with a percentage label, drawn in the view's local coordinates.
 */
public class TrainingDLProgressView extends View {
	
	int max = 100;
	int progress = 0;

	public TrainingDLProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		UIUtils.init(context);
	}
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The track is 3dp tall, starts 12dp from the top and spans the full width.
		int height = UIUtils.dip2px(3);
		// The canvas is in local coordinates, so the drawing starts at the view's own origin
		// regardless of its offset in its parent.
		int left = 0;
		int right = left + getWidth();
		int top = UIUtils.dip2px(12);
		int bottom = top + height;
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		paint.setColor(0xFFDF4848);
		canvas.drawRect(new Rect(left, 0, right, getHeight()), paint);
		
		paint.setColor(0xFFB52C2C);
		canvas.drawRect(new Rect(left, top, right, bottom), paint);
		
		paint.setColor(0xFFF6B4B4);
		// The fill multiplies before dividing in integers, e.g. progress 40 of max 100 on a 300px
		// track fills 120px.
		canvas.drawRect(new Rect(left, top, left + progress * (right - left) / max, bottom), paint);
		
		paint.setColor(0xEFFFFFFF);
		paint.setTextSize(UIUtils.dip2px(12));
		// The doubled percent sign prints a literal "%", so 40 shows as "正在下载 40%".
		String s = String.format("正在下载 %d%%", progress);
		canvas.drawText(s, (getWidth() - paint.measureText(s)) / 2 , getHeight() - UIUtils.dip2px(12), paint);
	}
	
	public void show() {
		post(new Runnable() {
			@Override
			public void run() {

                setVisibility(View.VISIBLE);
			}
		});
	}

	public void setProgress(int progress) {
		// A repeated value returns early, so no redraw is posted; the field itself is written on
		// the calling thread.
		if(progress == this.progress) return;
		this.progress = progress;
		post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}

    public void showToastAndClose(final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                // A null or empty message skips the toast, but the view is hidden either way.
                if(!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(msg);
                }
                setVisibility(View.GONE);
            }
        });
    }
}
