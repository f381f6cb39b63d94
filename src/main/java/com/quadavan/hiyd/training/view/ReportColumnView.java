/*
 * Draws one column of a calorie line chart over the TextView's own bottom-aligned text. It places
 * a dot at a height proportional to current, runs segments to the neighbouring values one
 * view-width to each side, tints the area beneath them, labels the dot in 千卡 and adds axis marks
 * at the bottom. setData stores the values and schedules a redraw, and onDraw derives all geometry
 * from the view size on each pass. A neighbour value of -1 means there is no neighbour on that
 * side, so no segment or area is drawn toward it.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.TextView;

import com.quadavan.library.util.UIUtils;

public class ReportColumnView extends TextView {

  /**
   * Radius of the dot and of the white ring drawn around it when selected; the stroke width of the
   * connecting lines follows.
   */
  private int circle1 = UIUtils.dip2px(4);
  private int circle2 = UIUtils.dip2px(6);
  private int line = UIUtils.dip2px(2);
  /**
   * When type is 1 the values are used directly as pixel heights; any other type scales them by
   * maxCalorie in onDraw.
   */
  int type;
  long maxCalorie;
  long previous;
  long next;
  long current;
  boolean selected;
  private Paint paint;
  private Paint circle2Paint;

  public ReportColumnView(Context context) {
    super(context);
    setTextColor(0xff8a8a8a);
    setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeWidth(line);
    paint.setColor(0xffde4d4e);
    paint.setTextSize(UIUtils.dip2px(12));

    circle2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    circle2Paint.setStyle(Paint.Style.STROKE);
    circle2Paint.setColor(0xffffffff);
    circle2Paint.setStrokeWidth(2);

    setWillNotDraw(false);
  }

  /**
   * Text turns red when selected and grey otherwise; postInvalidate only queues the redraw, so the
   * new values appear on the next frame.
   */
  public void setData(long previous, long current, long next, long maxCalorie, boolean selected, int type) {
    this.type = type;
    this.previous = previous;
    this.current = current;
    this.next = next;
    this.selected = selected;
    this.maxCalorie = maxCalorie;
    if(selected) {
      setTextColor(0xffde4d4e);
    } else {
      setTextColor(0xff8a8a8a);
    }
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int height = UIUtils.dip2px(32);

    int bottom = getHeight() - height;
    // top is used below as the largest allowed height, so the dot never rises above 40dp from the
    // view's top edge and the label keeps room above it.
    int top = bottom - UIUtils.dip2px(40);

    long previousHeight = previous;
    long currentHeight = current;
    long nextHeight = next;
    if (type != 1) {
      // 按最大卡路里等比缩放到可用高度
      if (maxCalorie > 0) {
        // Example: top 200px and maxCalorie 400 give 0.5px per unit, so current 300 plots at
        // 150px; -1 neighbours are left unscaled so the checks below still see them, and
        // maxCalorie 0 skips scaling.
        float abs = (top) * 1.0f / maxCalorie;
        currentHeight = (long) (current * abs);
        if(next != -1) {
          nextHeight = (long) (next * abs);
        }
        if(previous != -1) {
          previousHeight = (long) (previous * abs);
        }
      }
    }
    // Caps every height at top; a -1 marker lies below the cap and passes through unchanged.
    if(currentHeight > top) {
      currentHeight = top;
    }
    if(nextHeight > top) {
      nextHeight = top;
    }
    if(previousHeight > top) {
      previousHeight = top;
    }

    int startX = getWidth() / 2;
    int startY = bottom + 0;
    startY = (int) (startY - currentHeight);

    // The polygon runs along the bottom to the left neighbour's centre, up to its height, to this
    // dot, across to the right neighbour's height and back down; next is drawn on the left and
    // previous on the right.
    Path path = new Path();
    path.moveTo(startX, bottom);
    if(nextHeight != -1) {
      path.lineTo(startX - getWidth(), bottom);
      path.lineTo(startX - getWidth(), bottom - nextHeight);
    }
    path.lineTo(startX, startY);
    if(previousHeight != -1) {
      path.lineTo(startX + getWidth(), bottom - previousHeight);
      path.lineTo(startX + getWidth(), bottom);
    }
    path.close();

    int bgColor = 0xfff6e9e9;
    canvas.save();
    canvas.clipPath(path);
    canvas.drawColor(bgColor);
    canvas.restore();

    canvas.save();
    // Clipping at bottom plus the ring radius keeps a dot at zero height whole while stopping the
    // dot, lines and label from reaching into the 32dp text strip.
    Rect rect = new Rect(0, 0, getWidth(), bottom + circle2);
    canvas.clipRect(rect);
    // 圆点和两侧连线
    drawCircle(canvas, startX, startY, selected);
    if(nextHeight != -1) {
      canvas.drawLine(startX - getWidth(), bottom - nextHeight, startX, startY, paint);
    }
    if(previousHeight != -1) {
      canvas.drawLine(startX, startY, startX + getWidth(), bottom - previousHeight, paint);
    }
    // 千卡数字
    String text = String.format("%d千卡", this.current);
    // The label shows the raw current value, not the scaled height, and is centred horizontally on
    // the dot with its text 4dp above it.
    Rect bounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), bounds);
    int width = bounds.width();
    int height2 = bounds.height();
    // 数字水平居中显示在圆点上方
    canvas.drawText(text, startX - width / 2, startY - height2 -UIUtils.dip2px(4), paint);
    canvas.restore();

    float d = UIUtils.dip2px(4);

    if (selected) {
      //选中时圆点下方的白色竖线
      canvas.save();
      // Clipped at bottom so the white guide line, starting 4dp under the dot's centre, stops at
      // the chart's baseline.
      canvas.clipRect(new Rect(0, 0, getWidth(), bottom));
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(0xffffffff);
      paint.setStrokeWidth(UIUtils.dip2px(2));
      canvas.drawLine(startX, startY + d, startX, getBottom(), paint);
      canvas.restore();
    }

    Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint1.setColor(0xff8a8a8a);
    paint1.setStrokeWidth(UIUtils.dip2px(2));
    //底部线条
    canvas.drawLine(startX, getBottom(), startX, getBottom() - d, paint1);
    canvas.drawLine(startX, getBottom(), startX - getWidth(), getBottom(), paint1);
    canvas.drawLine(startX, getBottom(), startX + getWidth(), getBottom(), paint1);
  }

  /**
   * The ring uses the stroke-only white paint and the filled red dot is drawn after it, so the dot
   * sits on top of the ring.
   */
  private void drawCircle(Canvas canvas, float x1, float y, boolean selected) {
    if (selected) {
      canvas.drawCircle(x1, y, circle2, circle2Paint);
    }
    canvas.drawCircle(x1, y, circle1, paint);
  }

  private void drawIndicator(Canvas canvas, int width, int height) {
    float triangeSize = UIUtils.dip2px(12);
    Path path = new Path();
    path.moveTo(width / 2 - triangeSize / 2, height);
    path.lineTo(width / 2, height - triangeSize / 2);
    path.lineTo(width / 2 + triangeSize / 2, height);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(0xffffffff);
    canvas.drawPath(path, paint);
  }

}
