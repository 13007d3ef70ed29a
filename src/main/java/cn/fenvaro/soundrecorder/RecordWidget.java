/*
 * Home-screen widget provider that draws start, pause and stop buttons and one of three status
 * images, and wires each to RecorderService or MainActivity. onUpdate builds the layout in the
 * shared static remoteViews and attaches PendingIntents whose action_type extras (100, 110, 120)
 * the service maps to start, pause and stop. onReceive handles the "update_record_widget"
 * broadcast that RecorderService sends after each state change. It restyles the same remoteViews
 * for "recording", "paused" or "finished" and pushes them to every instance of the widget. Any
 * other broadcast goes to the AppWidgetProvider base, which dispatches to onUpdate and the other
 * callbacks.
 */
package cn.fenvaro.soundrecorder;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.audio.recorder.free.R;

/**
 * 应用widget 的实现
 */
public class RecordWidget extends AppWidgetProvider {
    /**
     * Shared by onUpdate and onReceive, so a status change keeps the click handlers set in
     * onUpdate; being static, it lasts only as long as the process.
     */
    private static RemoteViews remoteViews;
    /**
     * The manager most recently handed to onUpdate or fetched in onReceive.
     */
    private static AppWidgetManager appWidgetManager;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This action string must match the one RecorderService broadcasts with a "status" extra
        // after start, pause and stop.
        if (intent.getAction().equals("update_record_widget")) {
            if (null == remoteViews) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                // A new process has lost the views that onUpdate filled, click handlers included.
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, RecordWidget.class)));
            }
            // Recording: start is dimmed, pause and stop are enabled, and only the recording image
            // shows. Each branch sets all six views, so the result does not depend on which state
            // came before.
            if (intent.getStringExtra("status").equals("recording")) {
                remoteViews.setImageViewResource(R.id.widget_start_img, R.drawable.widget_button_start_off);
                remoteViews.setImageViewResource(R.id.widget_pause_img, R.drawable.widget_button_pause_on);
                remoteViews.setImageViewResource(R.id.widget_stop_img, R.drawable.widget_button_stop_on);
                remoteViews.setViewVisibility(R.id.widget_mikefeng_img_finish, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_mikefeng_img_pause, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_mikefeng_img_recording, View.VISIBLE);
                ComponentName componentName = new ComponentName(context, RecordWidget.class);
                appWidgetManager = AppWidgetManager.getInstance(context);
                // Updating by ComponentName applies the views to every placed instance of this
                // widget, not to a single id.
                appWidgetManager.updateAppWidget(componentName, remoteViews);
            } else if (intent.getStringExtra("status").equals("paused")) {
                remoteViews.setImageViewResource(R.id.widget_start_img, R.drawable.widget_button_start_on);
                remoteViews.setImageViewResource(R.id.widget_pause_img, R.drawable.widget_button_pause_off);
                remoteViews.setImageViewResource(R.id.widget_stop_img, R.drawable.widget_button_stop_on);
                remoteViews.setViewVisibility(R.id.widget_mikefeng_img_finish, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_mikefeng_img_pause, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_mikefeng_img_recording, View.GONE);
                ComponentName componentName = new ComponentName(context, RecordWidget.class);
                appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.updateAppWidget(componentName, remoteViews);
            } else if (intent.getStringExtra("status").equals("finished")) {
                remoteViews.setImageViewResource(R.id.widget_start_img, R.drawable.widget_button_start_on);
                remoteViews.setImageViewResource(R.id.widget_pause_img, R.drawable.widget_button_pause_off);
                remoteViews.setImageViewResource(R.id.widget_stop_img, R.drawable.widget_button_stop_off);
                remoteViews.setViewVisibility(R.id.widget_mikefeng_img_finish, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_mikefeng_img_pause, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_mikefeng_img_recording, View.GONE);
                ComponentName componentName = new ComponentName(context, RecordWidget.class);
                appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.updateAppWidget(componentName, remoteViews);
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetID : appWidgetIds) {
            //开始按键
            Intent startIntent = new Intent(context, RecorderService.class);
            startIntent.putExtra("action_type", 100);
            // The distinct request codes 0, 1, 2 and 3 keep the four PendingIntents apart; intents
            // that differ only in extras would otherwise resolve to one PendingIntent, and
            // FLAG_UPDATE_CURRENT would overwrite its extras.
            PendingIntent startPendingIntent = PendingIntent.getService(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //暂停按键
            Intent pauseIntent = new Intent(context, RecorderService.class);
            pauseIntent.putExtra("action_type", 110);
            PendingIntent pausePendingIntent = PendingIntent.getService(context, 1, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //停止按键
            Intent stopIntent = new Intent(context, RecorderService.class);
            stopIntent.putExtra("action_type", 120);
            PendingIntent stopPendingIntent = PendingIntent.getService(context, 2, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent backIntent = new Intent(context, MainActivity.class);
            // All three status images open MainActivity.
            PendingIntent backPendingIntent = PendingIntent.getActivity(context, 3, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (null == remoteViews) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            }
            // Every instance is set to the idle look (start on, pause and stop off, finish image
            // visible) whenever onUpdate runs.
            remoteViews.setImageViewResource(R.id.widget_start_img, R.drawable.widget_button_start_on);
            remoteViews.setImageViewResource(R.id.widget_pause_img, R.drawable.widget_button_pause_off);
            remoteViews.setImageViewResource(R.id.widget_stop_img, R.drawable.widget_button_stop_off);
            remoteViews.setImageViewResource(R.id.widget_mikefeng_img_finish, R.drawable.button_record_normal);
            remoteViews.setImageViewResource(R.id.widget_mikefeng_img_pause, R.drawable.button_record_suspend);
            remoteViews.setImageViewResource(R.id.widget_mikefeng_img_recording, R.drawable.button_record_proceed);
            // The click handlers live in the shared remoteViews, so the later onReceive updates
            // carry them along.
            remoteViews.setOnClickPendingIntent(R.id.widget_start_img, startPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.widget_pause_img, pausePendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.widget_stop_img, stopPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.widget_mikefeng_img_finish, backPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.widget_mikefeng_img_pause, backPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.widget_mikefeng_img_recording, backPendingIntent);
            remoteViews.setViewVisibility(R.id.widget_mikefeng_img_finish, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_mikefeng_img_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_mikefeng_img_recording, View.GONE);
            // The same RemoteViews object is reused for each id, so every instance receives
            // identical content.
            RecordWidget.appWidgetManager = appWidgetManager;
            RecordWidget.appWidgetManager.updateAppWidget(widgetID, remoteViews);
        }
        super.onUpdate(context, RecordWidget.appWidgetManager, appWidgetIds);
    }
}
