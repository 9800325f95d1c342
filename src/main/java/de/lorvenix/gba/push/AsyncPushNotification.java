package de.lorvenix.gba.push;

import android.app.PendingIntent;

import java.net.URL;

/**
 * A push whose notification shows an image; the image is loaded off the main thread first.
 */
public class AsyncPushNotification {

    public String message;

    public boolean playSound;

    public URL imageURL;

    public PendingIntent pIntent;
}
