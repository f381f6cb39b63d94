/*
 * Downloads a course's media files on a background thread. It gathers file entries from the course
 * days, their exercise groups, the course audio files and the intro video, removing duplicates by
 * URL. It sends the full list to ResourceService_ for mapping, and then fetches only entries whose
 * local file does not exist. Each file is fetched on a fixed thread pool, read fully into memory,
 * written to a ".tmp" file and renamed into place. Three atomic counters track written,
 * finished-or-abandoned and abandoned files, and from them the caller's ProgressListener receives
 * percentages, one onComplete, or onError. The class extends Thread, so each instance can be
 * started only once.
 */
package com.quadavan.hiyd.training;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.training.db.remote.CourseDetail;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.FileInfo;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSource;

public class DownloadResource extends Thread {
    public static final int DOWNLOAD_CHUNK_SIZE = 2048;
    /**
     * Replaced by the number of files to fetch in download(List); starting at 1 keeps the
     * percentage division from dividing by zero.
     */
    int totalFileCount = 1;
    boolean isDestroyed;
    ProgressListener mProgressListener;
    /**
     * Counts files written successfully; only this counter drives the percentage and the final
     * onComplete.
     */
    AtomicInteger downloadedFileCount;
    /**
     * Counts files that are finished, whether written or abandoned after retries; it shows when
     * every file has settled.
     */
    AtomicInteger doneDownloadFileCount;
    AtomicInteger failedDownloadFileCount;

    OkHttpClient client;
    ExecutorService pool;

    /**
     * detail, day, includeAudio and includeDetailVideo are set by one of the download entry
     * methods before start() and are read by run().
     */
    CourseDetail detail;
    int day;
    boolean includeAudio;
    boolean includeDetailVideo;

    public DownloadResource(ProgressListener listener) {
        mProgressListener = listener;
        // A null listener is replaced with a no-op one, so later calls never need a null check.
        if(mProgressListener == null) {
            mProgressListener = new ProgressListener() {
                @Override public void onProgress(int process, String status) {

                }
            };
        }
        this.downloadedFileCount = new AtomicInteger();
        this.doneDownloadFileCount = new AtomicInteger();
        this.failedDownloadFileCount = new AtomicInteger();
        this.client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .build();

        int threads = Runtime.getRuntime().availableProcessors();
        // Uses half the cores, but no fewer than 4 threads: 2 cores give 4, 8 cores give 4, and 16
        // cores give 8.
        threads = Math.max(threads / 2, 4);
        pool = Executors.newFixedThreadPool(threads);
    }

    /**
     * Used at two levels: the caller's listener for overall progress, and a per-file listener
     * created in download(List) that drives retries and counters.
     */
    public abstract static class ProgressListener {
        public abstract void onProgress(int process, String status);

        public void onStart() {
        }

        public void onError() {

        }

        public void onError(int failCnt) {

        }

        public void onRetry() {

        }

        public void onComplete() {

        }
    }

    /**
     * state 0 means not yet written and 1 means written; downloadFile skips any resource whose
     * state is not 0.
     */
    public static class Resource implements Serializable {
        public int state;//0:ready, 1:complete
        public int fileType;
        public String url;
        public String backupsUrl;
        public String local;
        public long size;
        public long crc32;

        public Resource(String url, String local, long size) {
            this.url = url;
            this.local = local;
            this.size = size;
        }
    }

    /**
     * shutdown() lets tasks already queued run but takes no new ones; with pool null and
     * isDestroyed set, later downloadFile calls return at once.
     */
    public void destory() {
        isDestroyed = true;
        if(pool != null) {
            pool.shutdown();
        }
        pool = null;
        client = null;
    }

    public void downloadAll(CourseDetail cd) {
        if(cd == null) {
            mProgressListener.onError();
            return;
        }
        detail = cd;
        // -1 selects every course day in getResourcesByCourse.
        day = -1;
        includeAudio = true;
        includeDetailVideo = true;
        start();
    }

    public void download(CourseDetail cd) {
        if(cd == null) {
            mProgressListener.onError();
            return;
        }
        detail = cd;
        day = cd.dayIndex;
        includeAudio = true;
        includeDetailVideo = true;
        start();
    }

    /**
     * Unlike the other entry points, this one does no null check; a null course is reported as
     * onError by downloadInBackground on the new thread.
     */
    public void download(CourseDetail cd, int day, boolean includeAudio, boolean includeDetailVideo) {
        this.detail = cd;
        this.day = day;
        this.includeAudio = includeAudio;
        this.includeDetailVideo = includeDetailVideo;
        start();
    }

    @Override
    public void run() {
        downloadInBackground(detail, day, includeAudio, includeDetailVideo);
    }

    public void downloadInBackground(CourseDetail cd, int day, boolean includeAudio, boolean includeDetailVideo) {
        Logger.d("download detail: " + cd + ", day: " + day);
        if(cd == null) {
            mProgressListener.onError();
            return;
        }
        List<CourseDetail.CourseDay> courseDays = cd.getCourseDays();
        // A course with no days reaches the onError below without calling onStart.
        if(courseDays != null && !courseDays.isEmpty()) {
            ArrayList<Resource> mappedResources;
            mProgressListener.onStart();
            mappedResources = getResourcesByCourse(cd, day, includeAudio, includeDetailVideo);

            // Course-level audio and the intro video are appended after the per-day files;
            // addResource drops any URL already present, so inVideo is never listed twice.
            if (cd.audioFiles != null && !cd.audioFiles.isEmpty()) {
                for (FileInfo fileInfo : cd.audioFiles) {
                    addResource(mappedResources, fileInfo);
                }
            }
            if (cd.inVideo != null) {
                addResource(mappedResources, cd.inVideo);
            }

            //映射动作
            ArrayList<Resource> cs = new ArrayList<Resource>(mappedResources);
            ResourceService_.intent(BaseApplication.app).mapping(cd.id, cd.getName(), cs).start();
            List<Resource> needDownloadResources = getNeedDownloadResources(mappedResources);
            download(needDownloadResources);
            return;
        }
        mProgressListener.onError();
    }

    public ArrayList<Resource> getResourcesByCourse(CourseDetail courseDetail, int day, boolean includeAudio, boolean includeDetailVideo) {
        ArrayList<Resource> rs = new ArrayList();
        if (courseDetail == null) return rs;
        List<CourseDetail.CourseDay> courseDays = courseDetail.getCourseDays();

        if (courseDays != null && !courseDays.isEmpty()) {
            for(int i=0; i < courseDays.size(); i++) {
                CourseDetail.CourseDay courseDay = courseDays.get(i);
                // Filters by position: day 2 keeps only the third CourseDay, and -1 keeps them
                // all.
                if (day != -1 && day != i) continue;
                List<ExerciseGroup> exerciseGroups = courseDay.getExerciseGroups();
                for (ExerciseGroup exerciseGroup : exerciseGroups) {
                    // Comment audio and exercise audio are included only when includeAudio is set;
                    // the exercise video is always included when present.
                    if (includeAudio && exerciseGroup.commentFile != null) {
                        addResource(rs, exerciseGroup.commentFile);
                    }

                    Exercise exercise = exerciseGroup.getExercise();
                    if (exercise == null) continue;
                    FileInfo videoFile = exercise.getVideoFile();
                    if (videoFile != null) {
                        addResource(rs, videoFile);
                    }
                    if (includeAudio && exercise.audio != null) {
                        addResource(rs, exercise.audio);
                    }
                    if (includeDetailVideo) {
                        FileInfo detailVideoFile = exercise.getDetailVideoFile();
                        if (detailVideoFile != null) {
                            addResource(rs, detailVideoFile);
                        }
                    }
                }
            }

            if (courseDetail.inVideo != null) {
                addResource(rs, courseDetail.inVideo);
            }
        }

        return rs;
    }

    /**
     * The first entry for a URL wins, and each call scans the whole list, so building n entries
     * costs about n²/2 comparisons.
     */
    public static void addResource(ArrayList<Resource> list, FileInfo f) {
        Resource res = new Resource(f.url, f.getLocalPath(), f.size);
        res.backupsUrl = f.backupsUrl;
        res.fileType = f.fileType;

        for (Resource r : list) {
            if (r.url.equals(res.url)) return;
        }

        list.add(res);
    }

    public ArrayList<Resource> getNeedDownloadResources(List<Resource> mappedResources) {
        ArrayList<Resource> rs = new ArrayList<Resource>();
        if (mappedResources == null) return rs;

        for (int i=0; i<mappedResources.size(); i++) {
            Resource r = mappedResources.get(i);
            // Only the final path is checked, so a leftover ".tmp" file does not count as
            // downloaded.
            if(!new File(r.local).exists()) {
                rs.add(r);
            }
        }

        return rs;
    }

    /**
     * The total counts only the missing files, so a course with 10 files of which 6 exist reports
     * percentages over 4.
     */
    public void download(final List<Resource> downloadList) {
        if(downloadList != null && !downloadList.isEmpty()) {
            totalFileCount = downloadList.size();
            Logger.d("need download total file: " + totalFileCount);

            for(int i = 0; i < totalFileCount; i++) {
                final Resource resource = downloadList.get(i);
                downloadFile(resource, new ProgressListener() {
                    // retry belongs to this one file's listener, because each file gets its own
                    // listener instance.
                    private int retry = 0;

                    @Override
                    public void onProgress(int process, String file) {
                    }

                    @Override
                    public void onComplete() {
                        doneDownloadFileCount.addAndGet(1);
                    }

                    @Override
                    public void onRetry() {
                        downloadFile(resource, this);
                    }

                    @Override
                    public void onError() {
                        // With no network, the error is dropped: the file is not retried and does
                        // not add to the done counter.
                        if(!NetworkUtils.isAvailable()) {
                            return;
                        }
                        // retry is incremented twice in this branch. Errors 1 to 3 retry the
                        // primary URL. Error 4 sees 3 and then 4, switches to backupsUrl, and
                        // retries. Error 5 sees 5 and then 6 and gives up. That makes four tries
                        // on the primary URL and one on the backup.
                        if (retry++ >= 3) {
                            if (retry++ < 6) {
                                resource.url = resource.backupsUrl;
                            } else {
                                // Marked failed and not retried again; the last file to finish
                                // reports the failure.
                                int done = doneDownloadFileCount.addAndGet(1);
                                failedDownloadFileCount.addAndGet(1);
                                // Only an abandon that brings the done count to the total reports
                                // failure, calling both onError overloads.
                                if (done >= totalFileCount) {
                                    mProgressListener.onError();
                                    mProgressListener.onError(failedDownloadFileCount.get());
                                }
                                return;
                            }
                        }
                        onRetry();
                    }
                });
            }
        } else {
            mProgressListener.onComplete();
        }
    }

    public void downloadFile(final Resource resource, final ProgressListener fileProgressListener) {
        // Copying the field into a local means a concurrent destory() cannot null it between the
        // check and execute.
        ExecutorService pool = this.pool;
        if(pool == null) return;
        if(isDestroyed) return;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(resource.local);
                if (resource.state != 0)
                    return;
                BufferedSource source = null;
                try {
                    Request request = new Request.Builder().url(resource.url).build();
                    Response response = client.newCall(request).execute();
                    // The source is taken before the status check, so the finally block also
                    // closes it for non-success responses.
                    source = response.body().source();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    realWrite(resource, file, source.readByteArray(), fileProgressListener);
                } catch (Throwable e) {
                    fileProgressListener.onError();
                    Logger.e(e, "download error: " + resource.url);
                } finally {
                    try {
                        if(source != null) source.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    void realWrite(Resource resource, File file, byte[] writeBytes, final ProgressListener fileProgressListener) {
        try {
            File tFile = new File(file.getPath()+".tmp");
            FileUtils.save(tFile.getPath(), new ByteArrayInputStream(writeBytes));
            long fileLength = tFile.length();
            // A type-5 file under 20480 bytes is deleted and treated as failed: either the overall
            // error is reported if every file is done, or the file goes through the per-file retry
            // path.
            if(resource.fileType == 5 && fileLength < 20*1024) {
                tFile.delete();
                if(doneDownloadFileCount.get() >= totalFileCount) {
                    mProgressListener.onError();
                    mProgressListener.onError(failedDownloadFileCount.get());
                } else {
                    fileProgressListener.onError();
                }
                return;
            }
            // Writing to ".tmp" first means the final name appears only after the whole body is
            // saved, so getNeedDownloadResources never sees a partial file.
            tFile.renameTo(file);
            tFile.delete();

            int downloaded = downloadedFileCount.addAndGet(1);
            // Integer truncation: 3 of 8 files gives 300 / 8 = 37.5, shown as 37.
            int process = (int)((downloadedFileCount.get() * 100.00f)/totalFileCount);
            mProgressListener.onProgress(process, null);
            // The per-file onComplete increments the done counter, so the check below sees this
            // file as done.
            fileProgressListener.onComplete();

            // Only the file whose count reaches the total completes; another one finishing with it
            // neither completes again nor fails.
            if(downloaded == totalFileCount) {
                mProgressListener.onProgress(100, null);
                mProgressListener.onComplete();
            } else if(downloadedFileCount.get() < totalFileCount && doneDownloadFileCount.get() >= totalFileCount) {
                mProgressListener.onError();
                mProgressListener.onError(failedDownloadFileCount.get());
            }
            Logger.d("download finish: " + resource.url);
            // state is set only after the callbacks, and only on this success path.
            resource.state = 1;

        } catch (Throwable e) {
            fileProgressListener.onError();
            e.printStackTrace();

            try {
                if(e instanceof IOException) {
                    String message = e.getMessage();
                    // On a full disk, the pool is shut down so it takes no new tasks, and a toast
                    // is shown.
                    if(!TextUtils.isEmpty(message) && message.contains("No space left")) {
                        if(pool != null) {
                            pool.shutdown();
                        }
                        ToastUtils.showToast("磁盘空间不足");
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads the file in 128-byte blocks through a CRC32-checked stream and returns the checksum,
     * or 0 if an IOException occurs.
     */
    private long doChecksum(File file) {
        try {
            CheckedInputStream cis = new CheckedInputStream(new FileInputStream(file), new CRC32());
            byte[] buf = new byte[128];
            while(cis.read(buf) >= 0) {
            }
            long checksum = cis.getChecksum().getValue();
            return checksum;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
