/*
 * Tests the training video downloads: DownloadPlanResourceService_ fetches the clips of a plan
 * phase, ResourceService_ later deletes one course's clips, and DownloadResource must report
 * completion exactly once when its last files finish together. The services are not left to the
 * system; their onHandleIntent is called on the test thread, and any service they start is drained
 * and run the same way. File checks use the local path FileInfo derives for a clip URL, so they
 * see the same files the download wrote.
 */
package com.quadavan.hiyd.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.training.db.remote.FileInfo;
import com.quadavan.hiyd.training.db.remote.Plan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

/** A plan phase's videos downloaded in the background, then cleaned with their course; a download completes once. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /**
     * Builds a FileInfo for the clip URL of one exercise and returns the file at the local path
     * FileInfo derives from that URL and type; the file itself is not created.
     */
    static File video(long exerciseId) {
        FileInfo f = new FileInfo();
        f.url = "http://sns.api.fitness-site.example/media/clip.mp4?e=" + exerciseId;
        f.fileType = 5;
        return new File(f.getLocalPath());
    }

    /** Runs each service the app started (its own intents only) as the system would. */
    static void runServices(Application app) {
        Intent intent;
        // Pops started services until none is left; intents for any other service are discarded
        // unrun.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(ResourceService_.class.getName())) {
                // The service is built with its intent and created, then handled synchronously on
                // the calling thread.
                Robolectric.buildService(ResourceService_.class, intent).create().get().onHandleIntent(intent);
            }
        }
    }

    @Test
    public void phaseVideosDownloadedThenCleaned() throws Exception {
        Trainee trainee = Trainee.signUp();
        Application app = RuntimeEnvironment.getApplication();
        // a plan of course 2 (target 2: courses 2 and 4)
        long planId = trainee.api("/planV2/select.do", "optionJson=" + Trainee.enc("{\"baseId\":1,\"targets\":[2]}")).getJSONObject("data").getLongValue("id");
        trainee.api("/planV2/join.do", "planId=" + planId);
        JSONObject phase = trainee.data("/planV2/myPlan.do").getJSONArray("phaseList").getJSONObject(0);
        // Only the first phase is downloaded; its fields are mapped into Plan.Phase for the
        // service's extra.
        Intent download = DownloadPlanResourceService_.intent(app).download(JSON.toJavaObject(phase, Plan.Phase.class)).get();
        Robolectric.buildService(DownloadPlanResourceService_.class, download).create().get().onHandleIntent(download);
        // course 2 day 1: crunches, plank, mountain climbers; course 4 day 2: push-ups
        Session.waitFor(() -> video(106).exists() && video(107).exists() && video(108).exists() && video(105).exists());
        // Any services started by the download are run once here; returning true ends the wait
        // after one pass.
        Session.waitFor(() -> {
            runServices(app);
            return true;
        });

        // Deleting course 2 must remove only clips tied to course 2; the push-up clip belongs to
        // course 4 and must survive.
        Intent clean = ResourceService_.intent(app).delete(2).get();
        Robolectric.buildService(ResourceService_.class, clean).create().get().onHandleIntent(clean);
        // the videos of course 2 only are gone; course 4's push-ups stay
        assertFalse(video(106).exists());
        assertFalse(video(108).exists());
        assertTrue(video(105).exists());
    }

    /** The last two files written at once: the download completes once (the workout starts once), and doesn't fail. */
    @Test
    public void twoFilesFinishingTogetherCompleteOnce() throws Exception {
        List<String> events = new ArrayList<>();
        DownloadResource download = new DownloadResource(new DownloadResource.ProgressListener() {
            @Override
            public void onProgress(int process, String status) {
            }

            @Override
            public synchronized void onComplete() {
                events.add("complete");
            }

            @Override
            public synchronized void onError() {
                events.add("error");
            }
        });
        // With two files expected, completion is due only once both are counted done.
        download.totalFileCount = 2;
        // as download()'s own listener, each file counts itself done; both are counted before either checks the total
        CyclicBarrier both = new CyclicBarrier(2);
        DownloadResource.ProgressListener file = new DownloadResource.ProgressListener() {
            @Override
            public void onProgress(int process, String status) {
            }

            @Override
            public void onComplete() {
                // Each file adds itself to the done count, then waits at the barrier, so both
                // counts are in before either thread goes on; each thread then sees 2 done, the
                // case where both could report completion.
                download.doneDownloadFileCount.addAndGet(1);
                try {
                    both.await();
                } catch (Exception e) {
                    // Turns the barrier's checked exceptions into an unchecked one, since
                    // onComplete declares none.
                    throw new IllegalStateException(e);
                }
            }
        };
        Thread[] writers = new Thread[2];
        for (int i = 0; i < 2; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "f" + i);
            // Each thread writes one byte to its own cache file, passing the per-file listener
            // above.
            writers[i] = new Thread(() -> download.realWrite(new DownloadResource.Resource(f.getName(), f.getPath(), 1), f, new byte[1], file));
            writers[i].start();
        }
        for (Thread t : writers) t.join();
        // Called after both threads have joined, so every event has been recorded before the list
        // is read.
        download.destory();
        // Exactly one "complete" and no "error"; a second completion would mean the workout starts
        // twice.
        assertEquals("[complete]", events.toString());
    }
}
