/*
 * Lets the user pick up to maxSelected tags, each shown as a circle placed from a table of
 * percentages of the view width. Tags are sorted longest first so they take the earliest, largest
 * slots, and the bubbles are rebuilt once the view has a width. A press shrinks the bubbles under
 * the finger and a release springs every bubble back. A release close to the press point counts as
 * a tap and toggles each bubble under it, within the limit. getSelectedTag returns the texts of
 * the selected bubbles.
 */
package com.quadavan.hiyd.training.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BubbleView extends View {
    private float startX;
    private float startY;
    private boolean bubbleAdded = false;
    private ArrayList<Bubble> bubbles = new ArrayList<>();
    private ArrayList<String> textList = new ArrayList<>();
    /**
     * Palette that fillBubbles copies into colorList for randomColor to pick from; the bubbles
     * themselves start in defaultColor.
     */
    private int[] colors = { 0xFF95CD5B, 0xFF36D9A2, 0xFFAD5FF0, 0xFFFFAD0C, 0xFF60A4E0, 0xFFD9668A, 0xFFFFB37C, 0xFF44D9E8, 0xFFE66262 };

    private int defaultColor = 0xFFDEDEDE;

    private ArrayList<Integer> colorList = new ArrayList<>();
    /**
     * Each row is {x, y, radius} as percentages of the view width; the largest radii come first.
     */
    private int[][] pointList = new int[][]{
            {62 , 44, 15},
            {80 , 20, 13},
            {17 , 30, 12},
            {19 , 57, 11},
            {65 , 72, 10},
            {41 , 20,  9},
            {36 , 40,  8},
            {85 , 54,  8},
            {43 , 60,  8},
            {39 , 78,  9},
            {85 , 72,  8},
            {20 , 78,  8},
            {34 , 96,  9},
            {56 , 90,  9},
            {80 , 89,  7}
    };

    /**
     * Upper bound on how many bubbles can be selected at once, enforced in ItemTouched.
     */
    int maxSelected = 3;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int textSize;

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xFF8A8A8A);
        textSize = UIUtils.dip2px(14f);
        textPaint.setTextSize(textSize);
    }

    public ArrayList<String> getSelectedTag(){
        ArrayList<String> tags = new ArrayList();
        if(bubbles==null||bubbles.isEmpty()) return tags;
        for (Bubble bubble : bubbles) {
            if(bubble.state){
                tags.add(bubble.text);
            }
        }
        return tags;
    }
    
    public void setMaxSelected(int max){
        maxSelected = max;
    }

    public void setTagList(ArrayList<String> tags){
        if(tags==null) return;
        // The caller's list is kept and sorted in place, not copied.
        textList = tags;
        Collections.sort(textList, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                // Longer strings sort first, so they land in the earlier, larger slots of
                // pointList.
                return (s.length() > t1.length())?-1:1;
            }
        });
        // Before layout getWidth is 0, so bubbles built here sit at the origin with zero radius
        // until onLayout rebuilds them.
        fillBubbles();
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs once, on the first layout with a nonzero width, because positions and radii scale
        // with getWidth.
        if(getWidth()!=0&&!bubbleAdded){
            fillBubbles();
            bubbleAdded = true;
        }
    }

    public void fillBubbles(){
        bubbles.clear();
        for (int color : colors) {
            colorList.add(color);
        }
        for (int i = 0; i < textList.size(); i++) {
            String text = textList.get(i);
            // Beyond the table, positions repeat shifted down by 100 percent of width for each
            // further pass through the table.
            if(i>=pointList.length){
                // For example, i = 17 uses row 2, {17, 30, 12}, which gives a y of 130 percent of
                // the width.
                int[] point = pointList[i%pointList.length];
                bubbles.add(new Bubble(getSize(point[0]),getSize(point[1]+100*(i/pointList.length)),getSize(point[2]),defaultColor,text));
            }else{
                int[] point = pointList[i];
                bubbles.add(new Bubble(getSize(point[0]),getSize(point[1]),getSize(point[2]),defaultColor,text));
            }
        }
    }

    public int randomColor(){
        int index = (int)(Math.random()*(colorList.size()-1));
        return colorList.get(index);
    }

    public float getSize(int percent){
        // Integer arithmetic truncates before the float conversion: width 1080 and percent 15 give
        // 162.
        int width = getWidth();
        return width*percent/100;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (Bubble bubble : bubbles) {
            bubble.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                itemDown(startX,startY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                itemUp();
                // With no click listener the tap is not checked and the event is reported as
                // unhandled, though the release animation above still runs.
                if(itemClick==null) return false;
                float endX = event.getX();
                float endY = event.getY();
                float deltaX = endX - startX;
                float deltaY = endY - startY;
                // A release within 10 px of the press on both axes counts as a tap; a larger move
                // only springs the bubbles back.
                if(deltaY<=10&&deltaY>=-10&&deltaX<=10&&deltaX>=-10){
                    ItemTouched(endX, endY);
                }
                break;
        }
        // Returning true for the down event keeps the later move and up events coming to this
        // view.
        return true;
    }

    public void itemDown(float x, float y) {
        for (int i = 0; i < bubbles.size(); i++) {
            Bubble bubble = bubbles.get(i);
            // The hit test compares squared distance to the centre against the resting radius, not
            // the animated one.
            if((Math.pow(bubble.centerX - x, 2) + Math.pow(bubble.centerY - y, 2) < Math.pow(bubble.targetR, 2))){
                bubble.touchDownAnim();
            }
        }
    }
    public void itemUp() {
        for (int i = 0; i < bubbles.size(); i++) {
            // Every bubble is released, not only the pressed one, because the pressed one is not
            // remembered.
            bubbles.get(i).touchUpAnim();
        }
    }
    
    public void ItemTouched(float x,float y){
        // Selections are counted before any toggling, so the limit check sees the state from
        // before this tap.
        int selected = 0;
        for (int i = 0; i < bubbles.size(); i++) {
            if(bubbles.get(i).state) selected++;
        }
        for (int i = 0; i < bubbles.size(); i++) {
            Bubble bubble = bubbles.get(i);
            if((Math.pow(bubble.centerX - x, 2) + Math.pow(bubble.centerY - y, 2) < Math.pow(bubble.targetR, 2))){
                // The listener hears every hit, including a selection that the limit then refuses.
                itemClick.onItemClick(i,bubble.text);
                if(bubble.state){
                    bubble.color = defaultColor;
                }else{
                    // At the limit the tap shows a toast saying at most N items can be chosen,
                    // then returns, leaving the state unchanged and skipping the redraw.
                    if(selected>=maxSelected){
                        ToastUtils.showToast(String.format("最多选择 %d 项",maxSelected));
                        return;
                    }
                    bubble.color = 0xFFFFFFFF;
                    bubble.touchDownAnim();
                }
                // Every bubble that contains the point is toggled, so overlapping bubbles change
                // together.
                bubble.state = !bubble.state;
            }
        }
        postInvalidate();
    }
    
    private ItemClick itemClick;
    public void setOnItemClick(ItemClick itemClick){
        this.itemClick = itemClick;
    }
    
    public interface ItemClick{
        void onItemClick(int position,String text);
    }

    /**
     * Circle for one tag with its own animators. drawR is the animated radius that is drawn;
     * targetR is the resting radius used for hit tests.
     */
    private class Bubble {
        private float centerX;
        private float centerY;
        private float targetR;
        private float drawR;
        private int color;
        private String text;
        private boolean shouldDrawText = false;
        /**
         * True while the bubble is selected.
         */
        private boolean state;

        public Bubble(float centerX, float centerY, float targetR, int color, String text) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.targetR = targetR;
            this.color = color;
            this.text = text;
            startAnim();
        }

        public void startAnim(){
            // A random extra delay of 0 to 199 ms on top of the 500 ms base staggers when the
            // bubbles pop in.
            int i = (int)(Math.random() * 200);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, targetR);
            valueAnimator.setDuration(500);
            valueAnimator.setStartDelay(500+i);
            valueAnimator.setInterpolator(new OvershootInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    drawR = (float) animation.getAnimatedValue();
                    // Text appears only when a frame lands exactly on targetR, which the final
                    // frame of the grow animation does.
                    if(drawR == targetR){
                        shouldDrawText = true;
                    }
                    invalidate();
                }
            });
            valueAnimator.start();
        }

        //按下动画
        public void touchDownAnim(){
            // Skips restarting when already at 90 percent, so repeated presses do not jump back to
            // full size first.
            if(drawR==targetR*0.9f) return;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(targetR, targetR*0.9f);
            valueAnimator.setDuration(100);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    drawR = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            valueAnimator.start();
        }

        //按下松开动画
        public void touchUpAnim(){
            if(drawR==targetR) return;
            // Starts from the current radius, so a release during the shrink springs back without
            // a jump.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(drawR, targetR);
            valueAnimator.setDuration(200);
            valueAnimator.setInterpolator(new OvershootInterpolator(3f));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    drawR = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            valueAnimator.start();
        }

        public void draw(Canvas canvas) {
            paint.setColor(color);
            canvas.drawCircle(centerX,centerY,drawR,paint);
            if(state){
                Paint newPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                newPaint.setColor(0xFF8A8A8A);
                newPaint.setStrokeWidth(1f);
                newPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX,centerY,drawR,newPaint);
                textPaint.setColor(0xFFE54A3A);
            }else{
                textPaint.setColor(0xFF8A8A8A);
            }
            if(shouldDrawText){
                // Texts of four or more characters are split into two halves on two lines; six
                // characters give 3 and 3, five give 2 and 3.
                if(text.length()>=4){
                    String[] texts = {text.substring(0,text.length()/2),text.substring(text.length()/2)};
                    for (int i = 0; i < texts.length; i++) {
                        String item = texts[i];
                        float textWidth = textPaint.measureText(item);
                        // The first line sits on the centre, and the second drops by half the text
                        // size plus 8 dp.
                        canvas.drawText(item, centerX - textWidth/2, centerY + textSize/2*i + UIUtils.dip2px(8)*i, textPaint);
                    }
                }else{
                    float textWidth = textPaint.measureText(text);
                    // The baseline goes half a text size below the centre, which roughly centres
                    // single-line text vertically.
                    canvas.drawText(text, centerX - textWidth/2, centerY + textSize/2, textPaint);
                }
            }
        }
    }
}
