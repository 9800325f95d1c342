/*
 * Sends the push notification passed as the event's first arg by POSTing it to the app's
 * pushNotification endpoint, and returns the server's copy.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.PushNotification;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class PushNotificationComponentLoader extends AbstractComponentLoader<PushNotification> {

    public PushNotificationComponentLoader() {
        super(PushNotification.class);
    }

    @Override
    protected PushNotification loadComponent(LoadComponentEvent event) throws Exception {
        String url = getRestAPIUrl("pushNotification/" + application.getAppId());
        PushNotification payload = (PushNotification) event.args.get(0);
        try {
            HttpEntity<?> entity = new HttpEntity<Object>(payload, getHttpSecurityCredentials());
            ResponseEntity<PushNotification> response = restTemplate.exchange(url, HttpMethod.POST, entity, PushNotification.class);
            payload = response.getBody();
        } catch (Exception e) {
            // A failure is stored on the original payload instead of being thrown, so callers
            // check its exception field to tell a failed send from a server reply.
            payload.exception = e;
        }
        return payload;
    }
}
