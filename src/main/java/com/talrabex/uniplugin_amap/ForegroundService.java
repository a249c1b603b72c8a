/*
 * Runs as a foreground service whose only work is keeping a persistent location notification on
 * screen while it lives. onCreate builds the notification, creating a high-importance channel once
 * per instance on Android 8.0 and later, and promotes the service with it. onDestroy removes it
 * again. Tapping the notification opens the app's launch activity. Binding is refused, and the
 * system is asked to redeliver the start intent if the process is killed.
 */
package com.talrabex.uniplugin_amap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class ForegroundService extends Service {

    private NotificationManager notificationManager = null;
    /**
     * Keeps the channel from being created more than once per service instance.
     */
    boolean channelCreated = false;
    private Notification buildNotification() {

        Notification.Builder builder = null;
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if(!channelCreated){
                // This id must match the one given to the builder below, or the notification is
                // not tied to this channel.
                String channelId = "ForegroundServiceMaple";
                String channelName = "持续定位通知";
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setBypassDnd(true);
                notificationChannel.enableLights(true);             //设置闪光灯
                notificationChannel.setLightColor(android.graphics.Color.RED);   //设置闪光灯颜色
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notificationManager.createNotificationChannel(notificationChannel);

                channelCreated = true;

            }
            builder = new Notification.Builder(getApplicationContext(), "ForegroundServiceMaple");
            // setChannelId and setBadgeIconType exist only from Android 8.0.
            builder.setChannelId("ForegroundServiceMaple")                // 设置通知渠道 Android 8.0导入
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        // The launch intent is used so that tapping the notification brings up the app's entry
        // screen.
        Intent nfIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // NEW_TASK is needed because the activity is started from a service context, not from an
        // activity.
        nfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, 0);
        builder.setContentTitle(AppUtils.getAppName(this))
                .setContentText("正在持续定位")
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())// 设置时间发生时间
                .setSmallIcon(AppUtils.getAppIcon(this))
                .setContentIntent(pendingIntent);// 设置PendingIntent;

        // build() exists from API 16; older versions use getNotification().
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build(); // 获取构建好的Notification
        } else {
            notification = builder.getNotification();
        }

        return notification;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the system recreates the service and hands it the last intent
        // again, which runs onCreate and posts the notification once more.
        return START_REDELIVER_INTENT;
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs when started.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Notification notification = buildNotification();
        // 1001 is the notification id. startForeground rejects an id of 0.
        startForeground(1001, notification);
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }
}
