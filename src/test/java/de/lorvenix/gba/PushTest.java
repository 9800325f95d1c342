/*
 * Tests push handling by broadcasting the receive intent with appId "gba-demo" and reading what
 * the shadow NotificationManager recorded. A plain message gives a notification that reopens its
 * component, and an image push gets a picture fetched from a local HTTP server. A push for another
 * app or carrying a command gives no notification. A chat push for the component that is open goes
 * to the event bus instead.
 */
package de.lorvenix.gba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.push.PushCommand;
import de.lorvenix.portal.dto.PushNotification;

import io.paperdb.Paper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class PushTest extends AppTestCase {

    /**
     * The image bytes served in anImagePushShowsThePicture, decoded with flag 0, which is
     * Base64.DEFAULT.
     */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR4nGP4z8DwHx9mGBkKAMLXf4EvceABAAAAAElFTkSuQmCC", 0);

    /**
     * The extras come as key, value pairs, so an odd count throws. They are put after the default
     * appId, so an "appId" pair overrides it.
     */
    private void push(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("appId", "gba-demo");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendOrderedBroadcast(intent, null);
        // Idling the main looper runs the receiver before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aPushShowsANotificationThatOpensItsComponent() {
        push("message", "Hallo", "componentId", "map1");
        Notification notification = notifications().get(0);
        assertEquals("Hallo", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), opens.getComponent().getClassName());
        assertEquals("map1", opens.getStringExtra("componentId"));
    }

    @Test
    public void otherAppsAndCommandsShowNoNotification() {
        // This push overrides appId with "other", so it belongs to a different app and must show
        // nothing.
        push("appId", "other", "message", "x");
        push("command", "1", "message", "reload", "componentId", "map1");
        // The test expects the command event to carry the message value, "reload", as its command.
        assertEquals("reload", await(PushCommand.class).getCommand());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aChatPushForTheOpenComponentGoesToTheBus() {
        // A started activity whose last component is "chat1" makes chat1 the open component that
        // the push targets.
        app.setActivityStarted(true);
        Paper.book().write("lastComponent", "chat1");
        push("message", "Hi", "componentId", "chat1", "chatChannelId", "c1");
        assertEquals("Hi", await(PushNotification.class).getMessage());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void anImagePushShowsThePicture() throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the image URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        images.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, PNG.length);
                exchange.getResponseBody().write(PNG);
                exchange.close();
            }
        });
        images.start();
        try {
            push("message", "Bild", "imageUrl", "http://localhost:" + images.getAddress().getPort() + "/bild.png");
            // The picture is fetched over HTTP, so the notification can appear only after the
            // broadcast returns, hence the wait.
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return !notifications().isEmpty();
                }
            });
            assertNotNull(notifications().get(0).extras.get(Notification.EXTRA_PICTURE));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            images.stop(0);
        }
    }
}
