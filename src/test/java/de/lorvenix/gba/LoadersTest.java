/*
 * Checks the component loaders end to end: each test posts a LoadComponentEvent with a result
 * type, a component reference and optional args, then waits for that type on the bus. The tests
 * cover what PortalStandIn returns, what loaders cache in Paper and serve when a request fails or
 * the device is offline, requests whose args carry data to send, and how a failed request is
 * posted back wrapped.
 */
package de.lorvenix.gba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import de.lorvenix.gba.component.loaders.LoadComponentExceptionWrapper;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.ExtendedDeviceInfo;
import de.lorvenix.portal.dto.InteractiveListEntry;
import de.lorvenix.portal.dto.ProjectMetadata;
import de.lorvenix.portal.dto.PushNotification;
import de.lorvenix.portal.dto.WLanAccessToken;
import de.lorvenix.portal.dto.component.ImageNavigation;
import de.lorvenix.portal.dto.component.PushHistoryComponent;
import de.lorvenix.portal.dto.component.ResourceUploadComponent;
import de.lorvenix.portal.dto.component.WikitudeARComponent;
import de.lorvenix.portal.dto.component.WlanAccessComponent;
import de.lorvenix.portal.dto.component.chat.ChatAccount;
import de.lorvenix.portal.dto.component.chat.ChatChannel;
import de.lorvenix.portal.dto.component.chat.ChatComponent;

import io.paperdb.Paper;

import org.junit.Test;

public class LoadersTest extends AppTestCase {

    /**
     * Builds a request with the given args in order; args carries the loader's input, such as a
     * comment or a push to send.
     */
    private LoadComponentEvent request(Class<?> type, String ref, Object... args) {
        LoadComponentEvent request = new LoadComponentEvent(type, ref);
        for (Object arg : args) {
            request.args.add(arg);
        }
        return request;
    }

    @Test
    public void projectMetadataComesFromCurrentApp() {
        // Project-wide types need no component reference, so null is passed.
        assertEquals("gba-demo", load(request(ProjectMetadata.class, null), ProjectMetadata.class).id);
    }

    @Test
    public void deviceRegistersAndIsCachedUnlessRefreshIsForced() {
        // With true as the third argument the load reaches the portal, which then lists the device
        // under its app device id.
        ExtendedDeviceInfo info = load(new LoadComponentEvent(ExtendedDeviceInfo.class, null, true), ExtendedDeviceInfo.class);
        String registered = PortalStandIn.devices.get(app.getAppDeviceId()).toString();
        assertTrue(registered, registered.contains("\"appId\":\"gba-demo\"") && registered.contains(Build.MODEL));
        // The result is also stored in Paper's default book under extDeviceInfo.
        assertNotNull(Paper.book().read("extDeviceInfo"));

        // After the reset the portal has no device, yet a plain load still returns device info, so
        // it comes from the cache.
        PortalStandIn.reset();
        assertNotNull(load(request(ExtendedDeviceInfo.class, null), ExtendedDeviceInfo.class).deviceInfo);
        // Offline, even a load with true still returns a result and registers nothing with the
        // portal.
        offline();
        assertNotNull(load(new LoadComponentEvent(ExtendedDeviceInfo.class, null, true), ExtendedDeviceInfo.class));
        assertTrue(PortalStandIn.devices.isEmpty());
    }

    @Test
    public void chatComponentIsCachedAndTheCacheServesWhenTheRequestFails() {
        // chat1's first channel is c1, and the response is cached under chat1 in book
        // chatComponent.
        assertEquals("c1", load(request(ChatComponent.class, "chat1"), ChatComponent.class).channels.get(0).id);
        assertNotNull(Paper.book("chatComponent").read("chat1"));

        // A cache entry is planted for a ref the portal does not know; getting its title back
        // shows that the cache answers when the request fails.
        ChatComponent cached = new ChatComponent();
        cached.title = "gespeichert";
        Paper.book("chatComponent").write("gone", cached);
        assertEquals("gespeichert", load(request(ChatComponent.class, "gone"), ChatComponent.class).title);
    }

    @Test
    public void joiningAChannelAndCommenting() {
        // The args are a channel and a nickname; the ref c1, not the empty channel, becomes the
        // account's channelId.
        ChatAccount account = load(request(ChatAccount.class, "c1", new ChatChannel(), "Anna"), ChatAccount.class);
        assertEquals("Anna", account.nickname);
        assertEquals("c1", account.channelId);

        InteractiveListEntry entry = new InteractiveListEntry();
        entry.comment = "Hallo";
        // Only the comment is sent; the portal fills in id and date.
        InteractiveListEntry posted = load(request(InteractiveListEntry.class, "list1", entry), InteractiveListEntry.class);
        assertEquals("Hallo", posted.comment);
        assertNotNull(posted.id);
        assertNotNull(posted.date);
    }

    @Test
    public void storedComponentsAreLoadedAndServedFromTheCacheOffline() {
        // Each of the four types is loaded online first, so each gets cached.
        assertEquals("nav1", load(request(ImageNavigation.class, "nav1"), ImageNavigation.class).id);
        assertEquals("upload1", load(request(ResourceUploadComponent.class, "upload1"), ResourceUploadComponent.class).id);
        assertEquals("wlan1", load(request(WlanAccessComponent.class, "wlan1"), WlanAccessComponent.class).id);
        assertEquals("ar1", load(request(WikitudeARComponent.class, "ar1"), WikitudeARComponent.class).id);
        // Offline, each type must come back from the cache with the same id, the WLAN one even
        // with the true flag.
        offline();
        assertEquals("nav1", load(request(ImageNavigation.class, "nav1"), ImageNavigation.class).id);
        assertEquals("upload1", load(request(ResourceUploadComponent.class, "upload1"), ResourceUploadComponent.class).id);
        assertEquals("wlan1", load(new LoadComponentEvent(WlanAccessComponent.class, "wlan1", true), WlanAccessComponent.class).id);
        assertEquals("ar1", load(request(WikitudeARComponent.class, "ar1"), WikitudeARComponent.class).id);
    }

    @Test
    public void everyWlanTokenIsNew() {
        String first = load(request(WLanAccessToken.class, null), WLanAccessToken.class).token;
        assertNotNull(first);
        // Two loads in a row must return different tokens, so this type is not served from a
        // cache.
        assertNotEquals(first, load(request(WLanAccessToken.class, null), WLanAccessToken.class).token);
    }

    @Test
    public void aSentPushNotificationShowsInTheHistory() {
        PushNotification push = new PushNotification();
        push.setMessage("Freibier ab 18 Uhr");
        // The push is the single arg; a null exception on the result means sending did not fail.
        assertNull(load(request(PushNotification.class, null, push), PushNotification.class).exception);
        // The sent message must be the first entry in history1's notification list.
        PushHistoryComponent history = load(request(PushHistoryComponent.class, "history1"), PushHistoryComponent.class);
        assertEquals("Freibier ab 18 Uhr", history.notifications.get(0).getMessage());
    }

    @Test
    public void aFailedRequestIsPostedAsExceptionWrapper() {
        // The portal cannot serve ref missing, and nothing is cached for it.
        LoadComponentEvent failing = request(ImageNavigation.class, "missing");
        // The wrapper carries the very request that failed, so a subscriber can tell which load
        // broke.
        assertSame(failing, load(failing, LoadComponentExceptionWrapper.class).event);
    }
}
