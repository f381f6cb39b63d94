/*
 * Runs the physical-fitness test. initTestData turns exercise groups into PFTest items in
 * model.testItems, and saveTestRecord writes each result into them. submitTestRusult finishes the
 * test on the server and shows the outcome through CourseBusiness. pullPFTestResults renders a
 * result, fetching it by id when none is given, and keeps it for shareTestResult. initMusic queues
 * the audio cues the test plays.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.quadavan.hiyd.training.activity.PFPreviewActivity_;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.PFTest;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.PFResultTotal;
import com.quadavan.hiyd.training.fragment.PFTestResultShareFragment_;
import com.quadavan.hiyd.training.framework.bs.CourseBusiness;
import com.quadavan.hiyd.training.framework.model.PhysicalFitnessModel;
import com.quadavan.hiyd.training.framework.view.IPFResultView;
import com.quadavan.hiyd.training.framework.view.IView;
import com.quadavan.hiyd.training.player.PFMedia;
import com.quadavan.library.activity.PageFrameActivity;
import com.quadavan.library.net.extend.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class PFTestPresenter extends BasePresenter<IView> {

    public PFTestPresenter(Context context, IView mView) {
        super(context, mView);
        business = new CourseBusiness(context);
    }

    PhysicalFitnessModel model = new PhysicalFitnessModel();
    CourseBusiness business;
    PFResultTotal resultTotal;

    /**
     * Builds one PFTest per group. value is _extraObject when set, otherwise the exercise's video
     * file. If reading the video throws, the group is skipped entirely, so testItems can be
     * shorter than the input and later positions shift.
     */
    public void initTestData(ArrayList<ExerciseGroup> exerciseGroups){
        if(exerciseGroups == null)
            return;
        for(ExerciseGroup exerciseGroup : exerciseGroups){
            PFTest test = new PFTest();
            test.index = exerciseGroup.actionIndex;
            test.name = exerciseGroup.name;
            test.exerciseName = exerciseGroup._extraObject2 == null ? "" : exerciseGroup._extraObject2.toString();
            if(exerciseGroup._extraObject == null) {
                try {
                    test.value = exerciseGroup.getExercise().getVideoFile();
                } catch(Throwable t){
                    continue;
                }
            } else {
                test.value = exerciseGroup._extraObject;
            }
            // Appends to the existing list, so calling initTestData twice duplicates items.
            model.testItems.add(test);
        }
    }

    public ArrayList<PFTest> getPFTests(){
        return model.testItems;
    }

    public void pullPFTests(List<PFTest> tests){
        // tests has to be an ArrayList at runtime or the cast throws. Only the reference is
        // stored, so later saveTestRecord writes land in the caller's list objects.
        model.testItems = (ArrayList<PFTest>) tests;
        List<ViewItemData> result = new ArrayList<>();
        for(Object item : model.testItems){
            result.add(new ViewItemData(0,item));
        }
        mView.renderToRecycleView(result);
    }

    /**
     * With a null resultTotal it fetches by testId and calls itself with the response, which takes
     * the else branch. There every result gets view type 1 except the last, which gets 2, e.g.
     * three results give 1, 1, 2. mView must be an IPFResultView for the header cast to succeed.
     */
    public void pullPFTestResults(PFResultTotal resultTotal, final long testId){
        if(resultTotal == null){
            model.recordDetail(mContext, new ResponseCallback<PFResultTotal>() {
                @Override
                public void onResponse(int status, PFResultTotal response) throws Exception {
                    if(response != null){
                        pullPFTestResults(response, response.id);
                    }
                }
            }, testId);
        } else {
            this.resultTotal = resultTotal;
            List<ViewItemData> result = new ArrayList<>();
            List<PFResultTotal.PFResult> results = resultTotal.getPFResults();
            for(int i = 0; i < results.size(); i++){
                result.add(new ViewItemData(i >= results.size() - 1 ? 2 : 1,results.get(i)));
            }
            ((IPFResultView)mView).renderHeaderView(resultTotal);
            mView.renderToRecycleView(result);
        }
    }

    /**
     * An out-of-range position is caught and printed, and nothing is saved.
     */
    public void saveTestRecord(int position, String result){
        try {
            model.testItems.get(position).testResult = result;
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public void showTestPreview(ArrayList<PFTest> tests, String pic, long cid){
        PFPreviewActivity_.intent(mContext).cid(cid).pic(pic).tests(tests).start();
    }

    /**
     * On a non-null response it closes the hosting activity, when the context is one, before
     * showing the result screen through CourseBusiness with 0L.
     */
    public void submitTestRusult(long testId){
        model.finish(mContext, new ResponseCallback<PFResultTotal>() {
            @Override
            public void onResponse(int status, PFResultTotal response) throws Exception {
                if(response != null){
                    if(mContext instanceof Activity){
                        ((Activity)mContext).finish();
                    }
                    business.showPFTestRusult(response, 0L);
                }
            }
        }, testId);
    }

    public void shareTestResult(){
        Bundle args = new Bundle();
        // Uses the result stored by pullPFTestResults; it is null if no result has been pulled
        // yet.
        args.putSerializable("resultTotal", resultTotal);
        PageFrameActivity.launchActivity(mContext, PFTestResultShareFragment_.class.getName(), args);
    }

    /**
     * Each cue is queued by path, in the order of these calls.
     */
    public void initMusic(PFMedia pfMedia){
        pfMedia.addPlay(new PFMedia.TimeAudio("hifit/start.mp3"));
        pfMedia.addPlay(new PFMedia.TimeAudio("hifit/60s.mp3"));
        pfMedia.addPlay(new PFMedia.TimeAudio("hifit/30s.mp3"));
        pfMedia.addPlay(new PFMedia.TimeAudio("hifit/10s.mp3"));

        pfMedia.addPlay(new PFMedia.TimeAudio("hifit/rest.mp3"));
        pfMedia.addPlay(new PFMedia.TimeAudio("hifit/rest_10s.mp3"));

        pfMedia.addPlay(new PFMedia.TimeAudio("hifit/start_down.mp3"));
        pfMedia.addPlay(new PFMedia.TimeAudio("hifit/start_up.mp3"));
        pfMedia.addPlay(new PFMedia.TimeAudio("hifit/start_heart.mp3"));
        pfMedia.addPlay(new PFMedia.TimeAudio("hifit/start_waist.mp3"));
        pfMedia.addPlay(new PFMedia.TimeAudio("hifit/start_lig.mp3"));
        pfMedia.addPlay(new PFMedia.TimeAudio("hifit/finish_all.mp3"));

        pfMedia.addPlay(new PFMedia.TimeAudio("m/number/5.mp3"));
        pfMedia.addPlay(new PFMedia.TimeAudio("m/number/4.mp3"));
        pfMedia.addPlay(new PFMedia.TimeAudio("m/number/3.mp3"));
        pfMedia.addPlay(new PFMedia.TimeAudio("m/number/2.mp3"));
        pfMedia.addPlay(new PFMedia.TimeAudio("m/number/1.mp3"));

        pfMedia.addPlay(new PFMedia.TimeAudio("m/training/movefinish.mp3"));
        pfMedia.addPlay(new PFMedia.TimeAudio("m/training/readygo.mp3"));
        pfMedia.addPlay(new PFMedia.TimeAudio("m/training/trainstartfinish.mp3"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // business is set to null after teardown.
        business.onDestroy();
        business = null;
    }
}
