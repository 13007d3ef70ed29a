package app.support;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Publicação das notificações do gravador
 */
public class NotificationHelper {
    /**
     * Posts notification id, replacing any earlier one with that id; touching it opens intent.
     */
    public static void show(Context context, Intent intent, String title, String text, int iconRes, int id,
                            NotificationManager manager) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(id, new NotificationCompat.Builder(context)
                .setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .build());
    }
}
