/*
 * Schedules, cancels and shows the app's reminder notifications, and shows permission-help
 * dialogs. Each scheduler reads its prefs wrapper and returns early when that reminder is off.
 * Otherwise it builds a broadcast PendingIntent to HiReceiver with a fixed action, cancels any
 * alarm already set for that PendingIntent, and sets a new one with AlarmManager. The tryNotify
 * methods build the matching notification and pass it to showNotification, each with its own fixed
 * negative ID. The three need* methods show the same two-button dialog with different messages,
 * and one button opens this app's system settings page.
 */
package com.quadavan.hiyd.settings.base;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.receiver.HiReceiver;
import com.quadavan.hiyd.settings.pref.DoubleExpr_;
import com.quadavan.hiyd.settings.pref.SignTipsSetting_;
import com.quadavan.hiyd.settings.pref.TrainingAlarm_;
import com.quadavan.hiyd.trade.activity.TradeIndexActivity_;

import java.util.Calendar;

public class SettingsUtils {

    /**
     * Re-arms all three reminder alarms in turn. Each call checks its own on/off pref and cancels
     * before setting, so calling this again replaces the existing alarms rather than adding more.
     */
    public static void tryStartAlarmNotify(Context context) {
        tryStartTrainingAlarmNotify(context);
        tryStartSignAlarmNotify(context);
        tryStartDoubleExprAlarmNotify(context);
    }

    /**
     * 开启推送通知
     */
    public static void tryStartTrainingAlarmNotify(Context context) {
        TrainingAlarm_ trainingAlarm = new TrainingAlarm_(context);
        if (trainingAlarm.isOpen().get() == false) return;

        // Only hour and minute are overwritten, so the date stays today and seconds and
        // milliseconds keep the current time's values.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, trainingAlarm.hour().get());
        calendar.set(Calendar.MINUTE, trainingAlarm.min().get());
        // The first trigger is two minutes before the set time. Example: with the time set to
        // 07:30 and now 07:20, the start is about 07:28 today, then every 24 hours.
        long startDate = calendar.getTime().getTime() - 2 * 60 * 1000;
        long interval = 24L * 60L * 60L * 1000L;
        // Once now is more than a minute past today's set time, the first trigger moves to
        // tomorrow, one minute early: set 07:30, now 07:35, gives about 07:29 tomorrow. Between
        // those bounds the start stays today, two minutes early, at a time already past.
        if (Calendar.getInstance().getTime().getTime() > calendar.getTime().getTime() + 1 * 60 * 1000) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            startDate = calendar.getTime().getTime() - 1 * 60 * 1000;
        }

        Intent intent = new Intent(context, HiReceiver.class);
        intent.setAction("com.quadavan.hiyd.action.START_TRAINING");
        // Request code 0 is shared with the other alarms, but PendingIntent matching includes the
        // action, so each action gets its own PendingIntent. The cancel methods rely on building
        // an identical Intent.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any alarm set by an earlier call, so running this again only
        // replaces it.
        am.cancel(sender);
        am.setRepeating(AlarmManager.RTC_WAKEUP, startDate, interval, sender);
    }

    /**
     * 取消推送通知
     */
    public static void cancelTrainingAlarmNotify(Context context) {
        // Must match the Intent in tryStartTrainingAlarmNotify in class, action and request code,
        // or cancel finds nothing to remove.
        Intent intent = new Intent(context, HiReceiver.class);
        intent.setAction("com.quadavan.hiyd.action.START_TRAINING");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    public static void tryNotifyTrainingTime(Context context) {
        TrainingAlarm_ trainingAlarm = new TrainingAlarm_(context);
        if (trainingAlarm.isOpen().get() == false) return;

        int hour = trainingAlarm.hour().get();
        int min = trainingAlarm.min().get();
        String title = "运动提醒";
        String content = "你设置的运动时间已到，开始运动吧";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens MainActivity_. FLAG_UPDATE_CURRENT updates an existing
        // matching PendingIntent instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity_.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // ID -999 belongs to the training reminder, so a new one replaces the previous one instead
        // of stacking.
        showNotification(context, pendingIntent, title, content, -999);
    }

    /**
     * 开启推送通知
     */
    public static void tryStartSignAlarmNotify(Context context) {
        SignTipsSetting_ signAlarm = new SignTipsSetting_(context);
        if (signAlarm.isOpen().get() == false) return;

        Calendar calendar = Calendar.getInstance();
        // The sign reminder time is fixed at 19:01, not read from prefs.
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 1);
        //判断是否已经签到，已签到无需提醒
        UserPrefs_ userPrefs_ = new UserPrefs_(context);
        // The user counts as signed in today when the stored value equals the user id shifted left
        // by today's day-of-month plus 8; on the 5th the shift is 13 bits. A match returns before
        // cancel, so an alarm already set for this action stays as it was.
        boolean hasSign = signAlarm.todayUserSign().get() == (userPrefs_.id().get() <<(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)+8));
        if (hasSign) {
            return;
        }

        // Same rule as the training alarm: two minutes early today, or one minute early tomorrow
        // once more than a minute late. With 19:01 that gives 18:59 today or 19:00 tomorrow.
        long startDate = calendar.getTime().getTime() - 2 * 60 * 1000;
        long interval = 24L * 60L * 60L * 1000L;
        if (Calendar.getInstance().getTime().getTime() > calendar.getTime().getTime() + 1 * 60 * 1000) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            startDate = calendar.getTime().getTime() - 1 * 60 * 1000;
        }

        Intent intent = new Intent(context, HiReceiver.class);
        intent.setAction("com.quadavan.hiyd.action.SHOP_SIGN");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        am.setRepeating(AlarmManager.RTC_WAKEUP, startDate, interval, sender);
    }

    public static void tryStartDoubleExprAlarmNotify(Context context) {
        DoubleExpr_ doubleExpr = new DoubleExpr_(context);
        // Only status 1 sets the alarm. tryNotifyShopDoubleExpr writes 2 after notifying, so the
        // reminder is shown once each time the status becomes 1.
        if (doubleExpr.status().get() != 1) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // Always tomorrow at 18:01 minus two minutes, so 17:59 the next day, whatever the current
        // time.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 1);
        long startDate = calendar.getTime().getTime() - 2 * 60 * 1000;

        Intent intent = new Intent(context, HiReceiver.class);
        intent.setAction("com.quadavan.hiyd.action.SHOP_DOUBLE_EXPR");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // A single-shot alarm, unlike the repeating training and sign alarms.
        am.set(AlarmManager.RTC_WAKEUP, startDate, sender);
    }

    /**
     * 取消推送通知
     */
    public static void cancelShopSignAlarmNotify(Context context) {
        // Mirrors the PendingIntent from tryStartSignAlarmNotify so that cancel matches it.
        Intent intent = new Intent(context, HiReceiver.class);
        intent.setAction("com.quadavan.hiyd.action.SHOP_SIGN");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    public static void tryNotifyShopSign(Context context) {
        SignTipsSetting_ signAlarm = new SignTipsSetting_(context);
        UserPrefs_ userPrefs_ = new UserPrefs_(context);
        //判断是否已经签到，已签到无需提醒
        boolean hasSign = signAlarm.todayUserSign().get() == (userPrefs_.id().get() <<(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)+8));
        if (hasSign) {
            return;
        }
        // Checked after the sign test. Either condition alone suppresses the notification.
        if (signAlarm.isOpen().get() == false) return;

        String title = "签到提醒";
        String content = "【每日签到】来Hi运动签到、训练、做任务换礼物！";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping opens TradeIndexActivity_ rather than the main screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, TradeIndexActivity_.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        showNotification(context, pendingIntent, title, content, -998);
    }

    public static void tryNotifyShopDoubleExpr(Context context) {
        DoubleExpr_ doubleExpr = new DoubleExpr_(context);
        // Status 1 means pending. Writing 2 before showing makes later calls do nothing until the
        // status is set to 1 again.
        if (doubleExpr.status().get() == 1) {
            DoubleExpr_.DoubleExprEditor_ doubleExprEditor = doubleExpr.edit();
            doubleExprEditor.status().put(2).apply();
            String title = "双倍金币";
            String content = "【2倍赚金币】生效中，快来做任务赚金币吧！逾期失效哦~";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, TradeIndexActivity_.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            showNotification(context, pendingIntent, title, content, -997);
        }
    }

    public static void showNotification(Context context, PendingIntent pendingIntent, String title, String content, int notificationId) {
        Bitmap logo = null;
        try {
            // A decode exception is caught and printed. The logo then stays null and is passed to
            // setLargeIcon as null.
            logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted on channel id channel_hiyd_message with the default sound. Auto-cancel removes it
        // once it is tapped.
        Notification notification = new NotificationCompat.Builder(context, "channel_hiyd_message")
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setLargeIcon(logo)
                .setSmallIcon(R.mipmap.logo_small)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .build();

        // 通过通知管理器来发起通知。如果id不同，则每click，在status哪里增加一个提示
        manager.notify(
                notificationId,
                notification);
    }

    /**
     * The negative button opens this app's details page in system settings. The positive button
     * has no listener and only dismisses the dialog.
     */
    public static void needSdcrad(Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("没有存储空间权限，无法正常播放，请打开应用信息--权限--打开存储空间权限");
        builder.setNegativeButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package: URI points ACTION_APPLICATION_DETAILS_SETTINGS at this app rather
                // than the general app list.
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                context.startActivity(intent);
            }
        });

        builder.setPositiveButton("取消", null);
        builder.show();
    }

    /**
     * Same dialog as needSdcrad, with a location-permission message.
     */
    public static void needGps(Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("没有位置服务权限，无法定位用户位置，请打开应用信息--权限--打开位置服务权限");
        builder.setNegativeButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                context.startActivity(intent);
            }
        });

        builder.setPositiveButton("取消", null);
        builder.show();
    }

    /**
     * Same dialog as needSdcrad, with a camera and gallery permission message.
     */
    public static void needMedia(Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("没有访问相机、相册权限，请打开应用信息--权限--打开访问相机、相册权限");
        builder.setNegativeButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                context.startActivity(intent);
            }
        });

        builder.setPositiveButton("取消", null);
        builder.show();
    }
}
