/*
 * Home-screen widget receiver that, on each update, starts the keep-alive service, records the
 * update time in AppPrefs and redraws every widget with a sign-in icon and a tap action that opens
 * WelcomeActivity. onEnabled and onDisabled maintain the widget_added flag in AppPrefs: it is set
 * true when the first widget is placed and false when the last one is removed. onReceive passes
 * every broadcast to the base class, which routes updates to onUpdate. It also handles a custom
 * SOS action by starting keep-alive and WelcomeActivity directly. Failures are caught and passed
 * to ErrorLogger rather than thrown.
 */
package com.tencent.business.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.tencent.business.keepalive.main.KeepAliveManager;
import com.tencent.famliyguardian.R;

import kotlin.jvm.internal.Intrinsics;

import logging.ErrorLogger;

import storage.AppPrefs;

/**
 * 全家守护桌面 Widget
 */
public final class FamilyGuardianWidgetV2 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        Log.d("FamilyGuardianWidget", "onUpdate called for " + appWidgetIds.length + " widgets");

        // Widget 更新时拉起保活服务
        try {
            // Runs before any drawing; a failure is only logged, so the widgets below are still
            // redrawn.
            KeepAliveManager.Companion.getInstance(context).start();
            Log.d("FamilyGuardianWidget", "Keep alive service started from widget update");
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("Failed to start keep alive service: "), "FamilyGuardianWidget");
        }

        // One timestamp is taken for the whole batch and saved once, so every widget in this call
        // logs the same time.
        long currentTime = System.currentTimeMillis();
        AppPrefs appPrefs = AppPrefs.getInstance(context);
        appPrefs.putLong("widget_last_update_timestamp", currentTime);

        // 更新每个Widget
        for (int appWidgetId : appWidgetIds) {
            try {
                // Each widget has its own try, so a failure on one id is logged and the loop moves
                // on to the next.
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_family_guardian);
                
                // 根据 is_signed_in 状态设置图标
                // A missing flag counts as signed out and shows the no_sign_in icon.
                boolean isSignedIn = appPrefs.getBoolean("is_signed_in", false);
                views.setImageViewResource(R.id.widget_icon, isSignedIn ? R.drawable.sign_in : R.drawable.no_sign_in);

                // 直接点击拉起主页面
                Intent mainIntent = new Intent();
                mainIntent.setClassName(context.getPackageName(), "com.tencent.famliyguardian.ui.home.WelcomeActivity");
                // NEW_TASK is needed because the launch comes from outside an activity; SINGLE_TOP
                // reuses WelcomeActivity if it is already on top instead of stacking another copy.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The SOS path in onReceive sets the same two extras, so both entry points hand
                // the activity the same flags.
                mainIntent.putExtra("trigger_signed_in", true);
                mainIntent.putExtra("from_widget", true);
                
                // The widget id is the request code, so each widget gets its own PendingIntent;
                // FLAG_CANCEL_CURRENT replaces the earlier one for that id, and from API 31 a
                // mutability flag is mandatory, here FLAG_MUTABLE.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, appWidgetId, mainIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0)
                );
                views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);

                // 更新widget
                appWidgetManager.updateAppWidget(appWidgetId, views);

                Log.i("FamilyGuardianWidget", "Widget " + appWidgetId + " updated at " + currentTime);
            } catch (Exception e) {
                ErrorLogger.log(e, new StringBuilder("Failed to update widget ").append(appWidgetId).append(": "),
                        "FamilyGuardianWidget");
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // The base class dispatches standard widget broadcasts to onUpdate, onEnabled, onDeleted
        // and onDisabled, so dropping this call would stop those callbacks.
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Switches on hashCode, then confirms with equals in each case, so an unrelated action
        // with a colliding hash falls through to break; any other action is ignored.
        switch (action.hashCode()) {
            case 1619576947:
                if (action.equals("android.appwidget.action.APPWIDGET_UPDATE")) {
                    // Only logged here, because the base class call above has already routed this
                    // broadcast to onUpdate.
                    Log.d("FamilyGuardianWidget", "Widget update broadcast received");
                }
                break;
            case -817028174:
                // The SOS action starts WelcomeActivity directly rather than through a
                // PendingIntent; keep-alive and the launch share one try, so a keep-alive failure
                // also skips the launch.
                if (action.equals("com.tencent.famliyguardian.WIDGET_SOS_TRIGGER")) {
                    try {
                        Log.d("FamilyGuardianWidget", "Widget SOS triggered, starting MainActivity");
                        
                        // 拉起保活服务
                        KeepAliveManager.Companion.getInstance(context).start();
                        
                        // 拉起主页面
                        Intent mainIntent = new Intent();
                        mainIntent.setClassName(context.getPackageName(), "com.tencent.famliyguardian.ui.home.WelcomeActivity");
                        // CLEAR_TOP finishes any activities above an existing WelcomeActivity in
                        // its task, and NEW_TASK is required to call startActivity from a
                        // receiver's context.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        mainIntent.putExtra("trigger_signed_in", true);
                        mainIntent.putExtra("from_widget", true);
                        context.startActivity(mainIntent);
                    } catch (Exception e) {
                        ErrorLogger.log(e, new StringBuilder("Failed to start MainActivity: "), "FamilyGuardianWidget");
                    }
                }
                break;
        }
    }

    @Override
    public void onEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onEnabled(context);
        Log.d("FamilyGuardianWidget", "First widget added");
        
        // 记录更新时间并标记 Widget 已添加
        long currentTime = System.currentTimeMillis();
        // Runs when the first widget instance is placed: it writes the timestamp and sets
        // widget_added, the flag that onDisabled clears.
        AppPrefs.getInstance(context).putLong("widget_last_update_timestamp", currentTime);
        AppPrefs.getInstance(context).putBoolean("widget_added", true);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        super.onDeleted(context, appWidgetIds);
        // Only logs; widget_added is left set because other instances may remain, and onDisabled
        // handles the last one.
        Log.d("FamilyGuardianWidget", appWidgetIds.length + " widgets deleted");
    }

    @Override
    public void onDisabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onDisabled(context);
        // Called after the last instance is removed; it clears widget_added, while
        // widget_last_update_timestamp keeps its last value.
        Log.d("FamilyGuardianWidget", "Last widget removed");
        
        // 标记 Widget 已全部移除
        AppPrefs.getInstance(context).putBoolean("widget_added", false);
    }
}
