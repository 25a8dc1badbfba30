/*
 * Keeps a foreground service with an ongoing notification alive while offline downloads run.
 * ensureRunning starts it, using a foreground start on API 26+. onCreate registers a
 * low-importance notification channel on those versions. onStartCommand posts the notification and
 * then stops the service if OfflineDownloadManager reports no running tasks. refreshOrStop does
 * the same stop check from outside the service, and binding is not supported.
 */
package com.lorvevik.playoneplus.offline;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lorvevik.playoneplus.R;

public class OfflineTransferService extends Service {
    private static final String CHANNEL_ID = "playone_downloads";
    private static final int NOTIFICATION_ID = 623007;

    /**
     * On API 26+ a foreground start obliges the service to call startForeground promptly, which
     * onStartCommand does on every start before anything else.
     */
    public static void ensureRunning(Context context) {
        Intent intent = new Intent(context, OfflineTransferService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Leaves the service running while OfflineDownloadManager still reports tasks, so callers can
     * invoke this after any task finishes without checking first.
     */
    public static void refreshOrStop(Context context) {
        if (!OfflineDownloadManager.hasRunningTasks()) {
            context.stopService(new Intent(context, OfflineTransferService.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Downloads PlayOne+", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Downloads offline em andamento");
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification is posted before the task check, so even a start that ends at once
        // meets the foreground-start requirement.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("PlayOne+")
            .setContentText("Download offline em andamento")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build());
        if (!OfflineDownloadManager.hasRunningTasks()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY lets the system recreate the service while downloads remain; the intent
        // argument is never read, so a null redelivery is harmless.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the ongoing notification when the service goes away.
        stopForeground(true);
        super.onDestroy();
    }
}
