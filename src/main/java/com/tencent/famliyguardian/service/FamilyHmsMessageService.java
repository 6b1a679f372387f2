/*
 * Receives push data messages from HMS and posts a notification for each valid one on a background
 * thread, playing a sound resource first when the message asks for it. A message needs non-empty
 * sound, title and content entries in its data map. The mediaPlayer field is shared between that
 * worker thread and the player's completion callback, and both sides use the instance lock. Both
 * token callbacks save the new push token in app preferences under IM_TOKEN.
 */
package com.tencent.famliyguardian.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import storage.AppPrefs;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.tencent.famliyguardian.Constants;
import com.tencent.famliyguardian.ui.home.WelcomeActivity;
import com.tencent.qcloud.tuikit.timcommon.util.ThreadUtils;

import logging.Logger;

import java.util.Map;

import androidx.core.app.NotificationCompat;

import base.AppContext;
import base.Icons;

public class FamilyHmsMessageService extends HmsMessageService {
    public MediaPlayer mediaPlayer;

    @Override
    public void onMessageDelivered(String s, Exception e) {
        super.onMessageDelivered(s, e);
        Logger.debug("family_process", "onMessageDelivered");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Parsing, playback and posting run through ThreadUtils rather than on the HMS callback
        // thread, so that thread returns right away.
        ThreadUtils.execute(() -> processRemoteMessage(message));
    }

    public final void processRemoteMessage(RemoteMessage message) {
        Logger.debug("family_process", "onMessageReceived");
        if (message == null) {
            Logger.error("family_process", "Received message entity is null!");
            return;
        }
        Map<String, String> remoteMap = message.getDataOfMap();
        if (remoteMap == null || remoteMap.isEmpty()) {
            Logger.error("family_process", "remoteMap is null!");
            return;
        }
        String sound = remoteMap.get("sound");
        String title = remoteMap.get("title");
        String content = remoteMap.get("content");
        String url = remoteMap.get("url");
        // A message missing any of these three values posts nothing. The url may be absent; it is
        // only logged here.
        if (TextUtils.isEmpty(sound) || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            Logger.error("push", "content is null!");
            return;
        }
        Logger.info("family_process", "sound:" + sound + ",title:" + title + ",content:" + content + ",url:" + url);

        // Only the value "family_01" starts audio. Any other non-empty sound value still gets the
        // notification, but without this player.
        if ("family_01".equals(sound)) {
            // A player still playing from an earlier message is reused rather than created again.
            // The lock keeps the completion callback on the main thread from releasing it meanwhile.
            synchronized (this) {
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer.create(AppContext.context, Constants.Sounds.FAMILY_01);
                    // When playback finishes, the player is released and the field cleared, so the
                    // next matching message creates a new one.
                    mediaPlayer.setOnCompletionListener(player -> releaseMediaPlayer(player));
                }
                mediaPlayer.start();
            }
        }
        Notification notification = buildNotification(AppContext.context, title, content, url);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 makes each new message replace the notification already shown instead
        // of adding another.
        notificationManager.notify(100, notification);
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        super.onNewToken(token, bundle);
        Logger.info("family_process", "token!");
        // Both overloads write the same key, so the token is saved whichever one the SDK calls.
        AppPrefs.getInstance(AppContext.context).putString("IM_TOKEN", token);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Logger.info("family_process", "token");
        AppPrefs.getInstance(AppContext.context).putString("IM_TOKEN", s);
    }

    public final Notification buildNotification(Context context, String title, String content, String pendingIntentUrl) {
        String channelID = "location_upload_urgent_channel";
        String channelName = "小鹅通知";
        // Channels exist only from API 26. On older versions the channel id given to the builder
        // below is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent intent = new Intent(context, WelcomeActivity.class);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK drops any
        // existing task, so a tap always starts fresh at WelcomeActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and an equal intent each time mean every notification resolves to the
        // same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(Icons.Small.NOTIFICATION)
                .setContentIntent(pendingIntent);
        return notificationBuilder.build();
    }

    /**
     * The method is synchronized so that release and clearing cannot run while
     * processRemoteMessage holds the lock to reuse or start the player.
     */
    public final synchronized void releaseMediaPlayer(MediaPlayer mp) {
        mediaPlayer.release();
        mediaPlayer = null;
    }
}
