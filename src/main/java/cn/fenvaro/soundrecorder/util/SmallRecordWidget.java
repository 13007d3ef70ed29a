/*
 * Home-screen widget with a start image and a stop image. Each image fires a service intent to
 * RecorderService with action_type 100 or 120. onUpdate builds the shared static RemoteViews,
 * binds both clicks, shows start and hides stop for every widget id. onReceive handles the
 * "update_record_widget" broadcast, whose "status" extra decides which image is visible, and
 * pushes the views to every instance of this widget. Other broadcasts go to the base class.
 */
package cn.fenvaro.soundrecorder.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import cn.fenvaro.soundrecorder.RecorderService;

import com.audio.recorder.free.R;

public class SmallRecordWidget extends AppWidgetProvider {

    /**
     * Static so onReceive reuses the views that onUpdate built in the same process. The whole
     * RemoteViews is pushed each time, so it must still carry the click bindings.
     */
    private static AppWidgetManager appWidgetManager;
    private static RemoteViews remoteViews;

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
        if(intent.getAction().equals("update_record_widget")){
            if (remoteViews == null) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.small_widget_layout);
                // A new process has lost the views that onUpdate filled, click handlers included.
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, SmallRecordWidget.class)));
            }
            // "recording" shows stop and "finished" shows start. Any other status leaves the
            // widget unchanged.
            if(intent.getStringExtra("status").equals("recording")){
                remoteViews.setViewVisibility(R.id.small_widget_start_img, View.GONE);
                remoteViews.setViewVisibility(R.id.small_widget_stop_img, View.VISIBLE);
                ComponentName componentName = new ComponentName(context, SmallRecordWidget.class);
                appWidgetManager = AppWidgetManager.getInstance(context);
                // Updating by ComponentName applies the views to every placed instance of this
                // widget.
                appWidgetManager.updateAppWidget(componentName, remoteViews);
            }else if(intent.getStringExtra("status").equals("finished")){
                remoteViews.setViewVisibility(R.id.small_widget_start_img, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.small_widget_stop_img, View.GONE);
                ComponentName componentName = new ComponentName(context, SmallRecordWidget.class);
                appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.updateAppWidget(componentName, remoteViews);
            }
        }else{
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for(int appWidgetId : appWidgetIds){
            Intent startRecordIntent = new Intent(context, RecorderService.class);
            startRecordIntent.putExtra("action_type", 100);
            // Intent matching ignores extras, so the start and stop intents differ only by request
            // code, here 4 and 5. With the same code, FLAG_UPDATE_CURRENT would make both buttons
            // share one intent and its latest extras.
            PendingIntent pendingIntent = PendingIntent.getService(context, 4, startRecordIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent stopRecordIntent = new Intent(context, RecorderService.class);
            stopRecordIntent.putExtra("action_type", 120);
            PendingIntent stopPendingIntent = PendingIntent.getService(context, 5, stopRecordIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // One RemoteViews is reused for every id in the loop, and each pass reapplies the same
            // settings.
            if (remoteViews == null) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.small_widget_layout);
            }
            remoteViews.setImageViewResource(R.id.small_widget_start_img, R.drawable.widget_button_start_on);
            remoteViews.setImageViewResource(R.id.small_widget_stop_img, R.drawable.widget_button_stop_on);
            remoteViews.setOnClickPendingIntent(R.id.small_widget_start_img, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.small_widget_stop_img, stopPendingIntent);
            // Each update resets the widget to the idle look, whatever the recorder is doing. A
            // later "recording" broadcast restores the stop image.
            remoteViews.setViewVisibility(R.id.small_widget_start_img, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.small_widget_stop_img, View.GONE);
            SmallRecordWidget.appWidgetManager = appWidgetManager;
            SmallRecordWidget.appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        // The base class receives the manager stored from this call.
        super.onUpdate(context, SmallRecordWidget.appWidgetManager, appWidgetIds);
    }
}
