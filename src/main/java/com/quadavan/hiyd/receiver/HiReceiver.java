/*
 * Routes broadcasts by action. A step action or boot completion starts the step counter job, but
 * only for a logged-in user. The training and shop actions each pass to a SettingsUtils
 * notification check, and a message with a "uri" extra opens RedirectActivity. Any other action,
 * or a message without a uri, brings an existing app task to the front. Only if no task is found
 * does it start MainActivity_ with the incoming extras.
 */
package com.quadavan.hiyd.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.common.activity.RedirectActivity;
import com.quadavan.hiyd.settings.base.SettingsUtils;
import com.quadavan.hiyd.training.StepsCounterTask_;

import java.util.Iterator;
import java.util.List;

public class HiReceiver extends BroadcastReceiver {
    public static final String START_STEP = "com.quadavan.hiyd.action.START_STEP";
    public static final String START_MAIN = "com.quadavan.hiyd.action.START_MAIN";
    public static final String START_TRAINING = "com.quadavan.hiyd.action.START_TRAINING";
    public static final String MESSAGE = "com.quadavan.hiyd.action.MESSAGE";
    public static final String SHOP_SIGN = "com.quadavan.hiyd.action.SHOP_SIGN";
    public static final String SHOP_DOUBLE_EXPR = "com.quadavan.hiyd.action.SHOP_DOUBLE_EXPR";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An empty default lets a null intent match no action constant, so it falls through to the
        // bring-to-front or launch path without throwing.
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }

        if (START_STEP.equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            //检测是否已经登录
            if (TextUtils.isEmpty(HiApplication.APP_UID) || "0".equals(HiApplication.APP_UID)) {
                return;
            }

            StepsCounterTask_.getInstance_(context).startJob(context);
            return;
        }
        // 通知训练
        if (START_TRAINING.equals(action)){
            SettingsUtils.tryNotifyTrainingTime(context);
            return;
        }
        // 商店签到通知
        if (SHOP_SIGN.equals(action)){
            SettingsUtils.tryNotifyShopSign(context);
            return;
        }

        if (SHOP_DOUBLE_EXPR.equals(action)){
            SettingsUtils.tryNotifyShopDoubleExpr(context);
            return;
        }

        // 跳转网页
        if (MESSAGE.equals(action)) {
            String uri = intent.getStringExtra("uri");
            // A MESSAGE without a usable uri does not return here and drops into the task and
            // launch logic below.
            if (!TextUtils.isEmpty(uri)) {
                Intent toIntent = new Intent(context, RedirectActivity.class);
                toIntent.putExtra("url", uri);
                // NEW_TASK is needed because the receiver's context is not an activity.
                toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(toIntent);
                return;
            }
        }

        try{
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               // Only the first task returned is moved, since the loop returns on its first pass.
               // The code gets past this loop only when the app has no tasks.
               for(ActivityManager.AppTask task:activityManager.getAppTasks()){
                   activityManager.moveTaskToFront(task.getTaskInfo().id, ActivityManager.MOVE_TASK_WITH_HOME);
                   return;
               }

            }else{
                // On older platforms, scans up to 30 running tasks and moves the first one whose
                // top activity belongs to this package.
                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(30);
                Iterator tasksIterator = tasks.iterator();
                while(tasksIterator.hasNext()) {
                    ActivityManager.RunningTaskInfo info = (ActivityManager.RunningTaskInfo)tasksIterator.next();
                    boolean isApp = info.topActivity.getPackageName().equals(context.getPackageName());
                    if(isApp) {
                        activityManager.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_WITH_HOME);
                        return;
                    }
                }
            }
        }catch (SecurityException se){
            se.printStackTrace();
        }
        Intent i = new Intent(context, MainActivity_.class);
        // Extras are copied so the main activity receives whatever payload came with the
        // broadcast.
        if(intent != null && intent.getExtras() != null) {
            i.putExtras(intent.getExtras());
        }

        // RESET_TASK_IF_NEEDED makes this start behave like a launcher start when the app's task
        // already exists.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(i);
    }
}
