/*
 * Uploads finished training reports and run tracks saved on disk, then tells listeners through
 * EventBus. post checks the network, then drains the "report" directory through postTraining and
 * the "run" directory through postRun. Each file is deserialized, kept only if it belongs to the
 * current APP_UID, sent with OKHttp and deleted only after the server accepts it. Run content is
 * gzip-compressed into a temporary file by compressForGzip before its multipart upload, and
 * unreadable files are deleted.
 */
package com.quadavan.hiyd.training;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.training.db.remote.FinishRequest;
import com.quadavan.hiyd.training.db.remote.RunTrackDetailResponse;
import com.quadavan.hiyd.training.db.remote.TrainingFinishResponse;
import com.quadavan.hiyd.training.event.ReportFinishEvent;
import com.quadavan.hiyd.training.event.ReportFinishRunEvent;
import com.quadavan.hiyd.training.event.TrainingReportEvent;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.SerializableUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ReportFinishService extends IntentService {
    public ReportFinishService() {
        super("ReportFinishService");
    }


    /**
     * Left empty here; the ReportFinishService_ subclass calls post from its override on the
     * IntentService worker thread, so the blocking HTTP calls and sleeps below run off the main
     * thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * Both uploads always run, because each result is stored before either is tested. One
     * TrainingReportEvent is posted when either directory had files to process, which is what the
     * two results report, not upload success.
     */
    public void post() {
        // With no network nothing is read or deleted, so saved files wait for a later call.
        if(!NetworkUtils.isAvailable()){
            //without network
        }else{
            boolean success = postTraining();
            boolean runSuccess = postRun();
            if(success || runSuccess)
            EventBus.getDefault().post(new TrainingReportEvent());
        }

    }

    /**
     * Returns false only when the run directory is missing or empty; once files exist it returns
     * true even if every upload fails.
     */
    private boolean postRun(){
        File dir = FileUtils.getFileDir(getApplicationContext(),"run");
        if(dir == null){
            return false;
        }

        File[] files = dir.listFiles();
        if(files == null || files.length==0){
            return false;
        }

        for (File file : files) {
            // A file that can't be loaded as a Detail is deleted so it is not retried on every
            // pass.
            RunTrackDetailResponse.Detail detail = SerializableUtils.load(file, RunTrackDetailResponse.Detail.class);
            if (detail == null) {
                file.delete();
                continue;
            }
            // Records with no uid or another user's uid stay on disk untouched.
            if (TextUtils.isEmpty(detail.uid) || !detail.uid.equals(BaseApplication.APP_UID)) {
                continue;
            }
            // Up to three attempts per file: retry-- > 0 is true for 3, 2 and 1, and each attempt
            // first waits five seconds, so a failing file costs about fifteen seconds and is kept
            // for the next call.
            int retry = 3;
            while (retry-- > 0) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(uploadRunItem( detail, file)){
                    break;
                }
            }
        }

        return true;
    }

    /**
     * On a 2xx status it deletes the saved file and posts ReportFinishRunEvent with the record's
     * uuid; any other status or an exception returns false and keeps the file.
     */
    private boolean uploadRunItem(RunTrackDetailResponse.Detail detail, File file){
        // Null content becomes an empty string, for which compressForGzip returns null, so a
        // record without content is never sent here and every attempt counts as failed.
        File gzFile = compressForGzip(detail.content != null ? detail.content : "");
        if (gzFile == null) {
            return false;
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("space", String.valueOf(detail.space))
                .addFormDataPart("pace", String.valueOf(detail.pace))
                .addFormDataPart("costTime", String.valueOf(detail.costTime))
                .addFormDataPart("calorie", String.valueOf(detail.calorie))
                .addFormDataPart("startTime", String.valueOf(detail.startTime))
                .addFormDataPart("endTime", String.valueOf(detail.endTime))
                .addFormDataPart("state", String.valueOf(detail.state))
                .addFormDataPart("content", "file", RequestBody.create(MediaType.parse("file/*"), gzFile))
                .build();

        Request request = new Request.Builder()
                .url(HiApplication.DOMAIN + "/track/add4zip.do")
                .post(body)
                .build();

        try {
            OKHttp okHttp = new OKHttp.Builder(this)
                    .build();
            Response response = okHttp.execute(request);
            if (response != null && response.isSuccessful()) {
                if (file != null) {
                    file.delete();
                }
                EventBus.getDefault().post(new ReportFinishRunEvent(detail.uuid));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same fields and success handling as uploadRunItem, but sent as a plain form with the content
     * inline to the uncompressed endpoint.
     */
    private boolean uploadRunItemUncompressed(RunTrackDetailResponse.Detail detail, File file){
        FormBody body = new FormBody.Builder()
                .add("space", String.valueOf(detail.space))
                .add("pace", String.valueOf(detail.pace))
                .add("costTime", String.valueOf(detail.costTime))
                .add("calorie", String.valueOf(detail.calorie))
                .add("content", detail.content != null ? detail.content : "")
                .add("startTime", String.valueOf(detail.startTime))
                .add("endTime", String.valueOf(detail.endTime))
                .add("state", String.valueOf(detail.state))
                .build();

        Request request = new Request.Builder()
                .url(HiApplication.DOMAIN + "/track/add.do")
                .post(body)
                .build();

        try {
            OKHttp okHttp = new OKHttp.Builder(this)
                    .build();
            Response response = okHttp.execute(request);
            if (response != null && response.isSuccessful()) {
                if (file != null) {
                    file.delete();
                }
                EventBus.getDefault().post(new ReportFinishRunEvent(detail.uuid));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false only when the report directory is missing or empty, otherwise true whatever
     * the uploads did.
     */
    private boolean postTraining(){
        File reportDir = FileUtils.getFileDir(getApplicationContext(), "report");
        if (reportDir == null) {
            return false;
        }

        File[] files = reportDir.listFiles();
        if(files == null || files.length==0){
            return false;
        }

        for (File file : files) {
            FinishRequest request = SerializableUtils.load(file, FinishRequest.class);
            if (request == null) {
                file.delete();
                continue;
            }

            if (TextUtils.isEmpty(request.uid) || !request.uid.equals(BaseApplication.APP_UID)) {
                continue;
            }

            // The whole FinishRequest goes as JSON in the single reportJson field, and isLoop
            // picks the endpoint.
            FormBody body = new FormBody.Builder()
                    .add("reportJson", JSON.toJSONString(request))
                    .build();

            Request requestHttp = new Request.Builder()
                    .url(HiApplication.DOMAIN +
                            (request.isLoop ? "/report/addLoopFinish.do" : "/report/addFinish.do"))
                    .post(body)
                    .build();

            try {
                OKHttp okHttp = new OKHttp.Builder(this)
                        .build();
                TrainingFinishResponse response = okHttp.execute(requestHttp, TrainingFinishResponse.class);
                // Success here is a body code of 0, not the HTTP status. The file is deleted
                // before the payload is parsed, so an exception while reading data is only logged
                // and the report is not sent again.
                if (response != null && response.code == 0) {
                    file.delete();

                    // data is turned into a string and parsed a second time to reach obj, whose id
                    // and reportId are posted with the local uuid.
                    TrainingFinishResponse res = JSON.parseObject(String.valueOf(response.data), TrainingFinishResponse.class);
                    ReportFinishEvent event = new ReportFinishEvent(res.obj.id, res.obj.reportId, request.uuid);
                    EventBus.getDefault().post(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Returns a new gzip file under the app's external "temp" files directory, or null for null or
     * empty content or on an I/O error.
     */
    public File compressForGzip(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            File file = File.createTempFile("run", ".gz", getApplicationContext().getExternalFilesDir("temp"));
            FileOutputStream out = new FileOutputStream(file);
            GZIPOutputStream g = new GZIPOutputStream(out);
            g.write(content.getBytes());
            // Closing the gzip stream writes its trailer; without it the file would be cut short.
            g.close();
            out.flush();
            out.close();
            return file;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
