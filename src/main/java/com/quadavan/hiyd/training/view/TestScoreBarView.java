/*
 * Draws a horizontal score bar split into coloured bands, one per threshold, with a round marker
 * showing the score. Under each band it writes the band's name and either its count range or a
 * letter grade. setValue adds a final threshold half again past the last given one and stores the
 * score, and with mode 2 on it also scales both so letter grades come out. onDraw runs drawBar
 * before drawText because drawBar fills barBottom and the band midpoints that drawText places its
 * labels on.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.PFResultTotal;
import com.quadavan.library.util.UIUtils;

public class TestScoreBarView extends View {
    /**
     * Needs an entry for every threshold, as does PFResultTotal.SCORE_STRS; both are indexed in
     * step with scorePoints.
     */
    int[] colors = PFResultTotal.COLORS;

    int[] scorePoints = new int[]{40, 70, 100};
    /**
     * Centre x of each band, written by drawBar and read by drawText; it holds three entries, so
     * at most three thresholds can be drawn.
     */
    int[] scoreMidPoints = new int[3];

    float score = 0;

    int barBottom = 0;

    /**
     * Read by setValue, so setMode2 must be called first for the scaling to apply.
     */
    boolean isMode2 = false;

    public TestScoreBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        UIUtils.init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBar(canvas);

        drawText(canvas);
    }

    void drawBar(Canvas canvas) {

        GradientDrawable gd = (GradientDrawable) getResources().getDrawable(R.drawable.bg_circle_red_border_white_bg);

        int indicatorSize = UIUtils.dip2px(24);


        int barHeight = UIUtils.dip2px(24);
        barBottom = barHeight;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        int maxScore = scorePoints[scorePoints.length - 1];

        int barWeight = UIUtils.dip2px(6);

        // Centres the 6dp bar in the 24dp marker height: 12dp minus 3dp puts its top at 9dp.
        int barTop = (barHeight / 2 - barWeight / 2);

        int barMargin = UIUtils.dip2px(15);

        int barWidth = getWidth() - barMargin * 2;

        //初始位置
        Rect rect = new Rect(barMargin, barTop, barMargin, barTop + barWeight);

        int lastPoint = 0;
        for (int i = 0; i < scorePoints.length; i++) {

            paint.setColor(colors[i]);

            // Each band's width is its share of the top threshold; e.g. a 210px bar with {40, 70,
            // 105} gives 80, 60 and 70px. Integer division can leave a few pixels short at the
            // right end.
            int width = barWidth * (scorePoints[i] - lastPoint) / maxScore;
            lastPoint = scorePoints[i];

            rect.left = rect.right;
            rect.right = rect.left + width;

            // The midpoint is taken before the end caps trim the rect, so the labels centre on the
            // full band.
            int scoreMidPoint = rect.right + rect.left;
            scoreMidPoint /= 2;
            scoreMidPoints[i] = scoreMidPoint;

            // Rounded ends: the first band gets a half-bar circle at its left and starts half a
            // bar later, and the last band ends half a bar earlier and gets a circle there.
            if (i == 0) {
                canvas.drawCircle(rect.left + barWeight / 2, rect.top + barWeight / 2, barWeight / 2, paint);
                rect.left += barWeight / 2;
            }

            if (i == scorePoints.length - 1) {
                rect.right -= barWeight / 2;
            }

            canvas.drawRect(rect, paint);

            if (i == scorePoints.length - 1) {
                canvas.drawCircle(rect.right, rect.top + barWeight / 2, barWeight / 2, paint);
            }

        }

        // 文字显示限制前的分数
        float drawScore = score;
        // Only the indicator's place is held at maxScore; the field keeps the real score.
        float barScore = score > maxScore ? maxScore : score;

        // Example: barWidth 210px, maxScore 105 and score 55 give x = 110px from the bar's left
        // edge; the 24dp marker drawable is then centred on that point.
        float x = barWidth * barScore / maxScore;

        int indicatorX = (int) (x - indicatorSize / 2 + barMargin);

        gd.setBounds(indicatorX, 0, indicatorX + indicatorSize, indicatorSize);

        gd.draw(canvas);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize(UIUtils.dip2px(12));
        p.setColor(0xFFEA5554);
        p.setTextAlign(Paint.Align.CENTER);
        String toDrawText = getScoreStr((int) drawScore);
        // Font ascent is negative, so subtracting ascent plus descent from the marker height and
        // halving puts the text's vertical centre at the marker's centre.
        canvas.drawText(toDrawText, indicatorX + indicatorSize / 2, (barHeight - getFontHeight(p)) / 2, p);

    }

    void drawText(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(0xFF666666);
        paint.setAntiAlias(true);

        String[] scoreStrs = PFResultTotal.SCORE_STRS;

        for (int i = 0; i < scorePoints.length; i++) {

            paint.setTextSize(UIUtils.dip2px(12));
            // The band name sits 18dp below the bar area and the count range or grade 36dp below,
            // both centred on the band midpoint.
            canvas.drawText(scoreStrs[i], scoreMidPoints[i] - paint.measureText(scoreStrs[i]) / 2, barBottom + UIUtils.dip2px(18), paint);

            String scoreStr = getScoreStrFmt(i);

            paint.setTextSize(UIUtils.dip2px(11));
            canvas.drawText(scoreStr,
                    scoreMidPoints[i] - paint.measureText(scoreStr) / 2,
                    barBottom + UIUtils.dip2px(36), paint);
        }
    }

    public void setMode2(boolean isMode2) {
        this.isMode2 = isMode2;
    }

    /**
     * In mode 2 the grade is that of the first threshold above the score; a score at or above
     * every threshold gets the grade past them all.
     */
    String getScoreStr(int score) {

        if (isMode2 && scorePoints != null) {

            // Example: with {40, 70, 100} a stored score of 75 first falls below 100 at index 2
            // and reads "A"; 105 finds no threshold above it and reads "S".
            int index = scorePoints.length;
            for (int i = 0; i < scorePoints.length; i++) {
                if (scorePoints[i] > score) {
                    index = i;
                    break;
                }
            }
            if (index < 3) {
                String[] Mode2s = {"C", "B", "A"};
                return Mode2s[index];
            } else {
                return "S";
            }

        } else {
            return String.valueOf(score);
        }

    }

    String getScoreStrFmt(int i) {

        String[] scoreFormats = {"%d个以下", "%d-%d个", "超过%d个"};
        // Example with {40, 70, 105}: "40个以下", "41-70个" and "超过71个"; each range starts one past
        // the previous threshold. In mode 2 this string is built but the band letter is returned
        // instead.
        String scoreFormat = i == 0 ? String.format(scoreFormats[i], scorePoints[i]) : i == scorePoints.length - 1 ? String.format(scoreFormats[i], scorePoints[i - 1] + 1) : String.format(scoreFormats[i], scorePoints[i - 1] + 1, scorePoints[i]);

        if (isMode2) {
            if (i < 3) {
                String[] mode2 = {"C", "B", "A"};
                return mode2[i];
            } else {
                return "S";
            }
        } else {
            return scoreFormat;
        }
    }

    private void setMode2Value(int[] scorePoints, float score) {
        int[] _scorePoints = new int[scorePoints.length + 1];

        for (int i = 0; i < _scorePoints.length; i++) {
            // Example: input {4, 7} with score 8 becomes thresholds {40, 70, 100} and score 75;
            // the added threshold is 7 + 7 / 2 = 10 before scaling. Subtracting 5 keeps a score
            // equal to a threshold inside the lower band, so 4 becomes 35 and grades "C".
            _scorePoints[i] = i >= _scorePoints.length - 1 ? scorePoints[i - 1] + scorePoints[i - 1] / 2 : scorePoints[i];
            _scorePoints[i] *= 10;
        }
        this.scorePoints = _scorePoints;
        this.score = score * 10 - 5;

        invalidate();
    }

    public void setValue(int[] scorePoints, float score) {

        if (isMode2) {
            setMode2Value(scorePoints, score);
            return;
        }

        int[] _scorePoints = new int[scorePoints.length + 1];

        for (int i = 0; i < _scorePoints.length; i++) {
            // Adds a top threshold equal to the last one plus half of it, e.g. {40, 70} becomes
            // {40, 70, 105}; the input array must hold at least one value.
            _scorePoints[i] = i >= _scorePoints.length - 1 ? scorePoints[i - 1] + scorePoints[i - 1] / 2 : scorePoints[i];
        }
        this.scorePoints = _scorePoints;

        this.score = score;

        invalidate();
    }

    int getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so the sum is the descent minus the height above the baseline;
        // drawBar uses it to centre the marker text.
        return (int) (fm.descent + fm.ascent);
    }

}
