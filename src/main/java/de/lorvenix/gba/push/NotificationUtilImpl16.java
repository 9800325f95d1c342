/*
 * Builds one notification for a push message, titled with the app name, which opens pIntent when
 * tapped and then cancels itself. Sound is added only when playSound is set, and the big-picture
 * style only when an image is given. Every call posts under the same id, so a newer push replaces
 * the one already shown.
 */
package de.lorvenix.gba.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;

/**
 * Shows a push message as a notification titled with the app's name.
 */
public class NotificationUtilImpl16 {

    private static final String CHANNEL_ID = "push";

    private static final int NOTIFICATION_ID = 1;

    public void showNotification(GbaApplication app, String message, boolean playSound, PendingIntent pIntent, Bitmap image) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later need a channel before they will notify; registering an id that
            // already exists does not fail, so this can run on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, app.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(app.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pIntent)
                .setAutoCancel(true);
        if (playSound) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        if (image != null) {
            // The expanded picture view hides the content text, so the message is repeated as
            // summary text.
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(message));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
