/*
 * Keeps a foreground service with an ongoing, low-importance notification running alongside the
 * floating lyrics overlay. MainActivity starts it after the overlay is shown and stops it on hide.
 * When destroyed, it dismisses any overlay still up and tells Dart with "closed".
 */
package com.zennonor.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import io.flutter.plugin.common.MethodChannel;

import app.bluetooth.connection.LyricsOverlay;

public final class FloatingLyricsService extends Service {
    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override public android.os.IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("shengban_float_lyrics", "悬浮歌词", NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(this, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, "shengban_float_lyrics")
                : new Notification.Builder(this);
        Notification notification = builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle("魔音荟悬浮歌词")
                .setContentText("点按返回播放器")
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
        // The fixed id makes repeated starts replace the one notification rather than add more.
        startForeground(2031, notification);
        // If the system kills the process, the service is not recreated without a new start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Skipped when no overlay layout is set, so "closed" is only sent while an overlay
        // remains.
        if (LyricsOverlay.overlayLayout != null) {
            LyricsOverlay.dismiss();
            MethodChannel sink = LyricsOverlay.eventSink;
            if (sink != null) sink.invokeMethod("closed", null);
        }
        super.onDestroy();
    }
}
