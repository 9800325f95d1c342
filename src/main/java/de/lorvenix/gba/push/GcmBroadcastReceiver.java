/*
 * Handles an incoming push broadcast. It drops the message when its appId differs from the
 * application's or when the stored "push_messages_accepted" flag is false. A message with a
 * "command" extra becomes a PushCommand on the event bus. A chat message for the component the
 * user last visited, while the app is not restarting, goes to the bus as a PushNotification
 * instead of being shown. Otherwise it builds a PendingIntent that opens SplashScreen and either
 * posts an AsyncPushNotification when an image URL is present or shows the notification directly.
 */
package de.lorvenix.gba.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.PushNotification;

import io.paperdb.Book;
import io.paperdb.Paper;

import java.net.URL;

public class GcmBroadcastReceiver extends BroadcastReceiver {


    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(GcmBroadcastReceiver.class.getSimpleName(), ">> received push notification");

        // The cast requires the application class to be GbaApplication; any other application
        // object throws ClassCastException here.
        GbaApplication app = (GbaApplication) context.getApplicationContext(); //NOSONAR

        String appId = intent.getStringExtra("appId");
        //Ignore message from other appId
        if (!app.getAppId().equals(appId)) {
            //ignore silently
            return;
        }

        // Defaults to true, so pushes are accepted until the flag is explicitly stored as false.
        boolean receiveMsg = Paper.book().read("push_messages_accepted", true);
        if (!receiveMsg) {
            //ignore silently
            return;
        }

        String message = intent.getStringExtra("message");
        String componentId = intent.getStringExtra("componentId");
        String sound = intent.getStringExtra("sound");
        String chatChannelId = intent.getStringExtra("chatChannelId");
        String imageURL = intent.getStringExtra("imageUrl");


        // Only the presence of "command" is checked; its value is never read, and the "message"
        // text is used as the command.
        if (intent.hasExtra("command")) {
            // extra payload available
            PushCommand pushCommand = new PushCommand();
            pushCommand.setCommand(message);
            pushCommand.setComponentId(componentId);
            app.getEventBus().post(pushCommand);
            return;
        }

        // While the app is restarting, chat messages always fall through to a visible
        // notification.
        if (!app.isRestart() && chatChannelId != null) {
            // check the last component visited by the user
            // if it is the very same chatroom we do not show the notification but use
            // the eventbus to communicate with the foreground activity!
            String lastComponentId = Paper.book().read("lastComponent");
            // A null componentId never matches, so the notification is shown even if lastComponent
            // is also null.
            if (componentId != null && componentId.equals(lastComponentId)) {
                PushNotification push = new PushNotification();
                push.setComponentId(componentId);
                push.setChatChannelId(chatChannelId);
                push.setMessage(message);
                app.getEventBus().post(push);
                return;
            }
        }
        Intent i = new Intent(context, SplashScreen.class);
        if (componentId != null) {
            i.putExtra("componentId", componentId);
        }

        // store push notification data for processing
        if (chatChannelId != null) {
            // Only the channel id is persisted; the component id travels as an intent extra.
            Book book = Paper.book("pushNotificationInput");
            book.write("chatChannelId", chatChannelId);
        }

        // With these flags an existing SplashScreen at the top of the task is reused rather than
        // stacked again.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every push share one PendingIntent whose
        // extras are replaced, so older notifications open the latest componentId.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (StringUtils.isNotBlank(imageURL)) {
            try {
                // A malformed URL throws here; the exception is logged and the code falls back to
                // a plain notification without an image.
                URL imgURL = new URL(imageURL);
                AsyncPushNotification asyncPush = new AsyncPushNotification();
                asyncPush.message = message;
                // Sound is chosen by the mere presence of the "sound" extra; its value is ignored.
                asyncPush.playSound = sound != null;
                asyncPush.imageURL = imgURL;
                asyncPush.pIntent = pIntent;
                app.getEventBus().post(asyncPush);

                // Only the paths that raise a notification or post an AsyncPushNotification set
                // RESULT_OK; the early returns above leave the result code unchanged.
                setResultCode(Activity.RESULT_OK);
                return;

            } catch (Exception e) {
                Log.e(GcmBroadcastReceiver.class.getSimpleName(), e.getMessage());
            }
        }

        NotificationUtilImpl16 notificationUtil = new NotificationUtilImpl16();
        notificationUtil.showNotification(app,
                message, sound != null, pIntent, null);
        setResultCode(Activity.RESULT_OK);

    }
}
