package com.quadavan.hiyd.training;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.training.activity.PFPreviewActivity_;
import com.quadavan.hiyd.training.db.local.PFTest;
import com.quadavan.hiyd.training.db.remote.FileInfo;
import com.quadavan.hiyd.training.db.remote.PFResultTotal;
import com.quadavan.hiyd.training.db.remote.PhysicalFitness;
import com.quadavan.hiyd.training.view.WheelView;
import com.quadavan.library.activity.PageFrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The physical-fitness test's results, scored by the server. */
@RunWith(RobolectricTestRunner.class)
public class FitnessJobsTest {

    static PFTest test(String name, Object value, String result) {
        PFTest t = new PFTest();
        t.name = name;
        t.value = value;
        t.testResult = result;
        return t;
    }

    /**
     * The four parts' counts (the upper body's picked again on its wheel when upperPicked is given) and the reach
     * submitted from the preview: the result screen the app opens.
     */
    static Intent submit(String upper, String reach, String upperPicked) throws Exception {
        Trainee trainee = Trainee.signUp();
        PhysicalFitness pf = JSON.parseObject(trainee.data("/physicalFitness/detail.do?cid=1").toJSONString(), PhysicalFitness.class);
        FileInfo video = new FileInfo();
        video.url = "v";
        ArrayList<PFTest> tests = new ArrayList<>();
        tests.add(test("上肢力量", video, upper));
        tests.add(test("下肢力量", video, "25"));
        tests.add(test("腹背力量", video, "50"));
        tests.add(test("心肺耐力", video, "80"));
        tests.add(test("柔韧素质", pf.flexibilitys.list, reach));
        PFPreviewActivity_ preview = Robolectric.buildActivity(PFPreviewActivity_.class,
                PFPreviewActivity_.intent(RuntimeEnvironment.getApplication()).cid(1).pic("p").tests(tests).get()).setup().get();
        RecyclerView list = preview.findViewById(R.id.recyclerView);
        Session.waitFor(() -> Trainee.layout(list).getChildCount() == 5);
        if (upperPicked != null) {
            ((WheelView) list.getChildAt(0).findViewById(R.id.wheelView)).setSelectedItem(upperPicked);
        }
        preview.findViewById(R.id.show_result).performClick();
        Session.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent result = shadowOf(preview).getNextStartedActivity();
        assertEquals(PageFrameActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    /** The result screen's list of parts, each row laid out. */
    static RecyclerView parts(Intent result) throws Exception {
        PageFrameActivity page = Robolectric.buildActivity(PageFrameActivity.class, result).setup().get();
        RecyclerView parts = page.findViewById(R.id.recyclerView);
        Session.waitFor(() -> Trainee.layout(parts).getChildCount() == 5);
        return parts;
    }

    /**
     * The counts of the four parts and the reach, one changed on its wheel, are scored by the server and shown on the
     * result screen in bands: up to the first bound 偏弱 (bound included), up to the second 正常, above it 优秀.
     */
    @Test
    public void resultsAreScoredInBands() throws Exception {
        Intent result = submit("30", "-10cm", "10");
        PFResultTotal total = (PFResultTotal) result.getSerializableExtra("resultTotal");
        assertEquals(10, total.upper.number);
        // 10/30, 25/40, 50/40 and 80/80 of the top standards (at most all of it) and the 1st of 7 reach levels
        assertEquals(62f, total.totalScore, 0.001f);

        RecyclerView parts = parts(result);
        // bounds 10/20 for the upper body, 20/30 legs, 20/30 abdomen, 40/60 endurance, 2/4 cm reach
        assertEquals(Arrays.asList("上肢力量", "偏弱", "下肢力量", "正常", "腹背力量", "优秀", "心肺耐力", "优秀", "柔韧素质", "偏弱"), Trainee.texts(parts));
    }

    /**
     * A count past a part's top band keeps its own number on the bar, drawn again too; a reach past every band gets
     * the grade above them all.
     */
    @Test
    public void barsShowScoresPastTheTopBand() throws Exception {
        RecyclerView parts = parts(submit("40", "20cm", null));
        View upper = parts.getChildAt(0).findViewById(R.id.testScoreBarView);
        assertEquals("40", drawnScore(upper));
        assertEquals("40", drawnScore(upper));
        assertEquals("S", drawnScore(parts.getChildAt(4).findViewById(R.id.testScoreBarView)));
    }

    /** The first text a bar draws: the score on its indicator. */
    static String drawnScore(View bar) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }
}
