/*
 * Fetches a push history component by ref with a GET that carries the security credentials and
 * returns the body as is. Unlike the cached loaders, it neither checks whether the app is online
 * nor reads or writes Paper, so every call goes to the server.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.PushHistoryComponent;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class PushHistoryComponentLoader extends AbstractComponentLoader<PushHistoryComponent> {

    public PushHistoryComponentLoader() {
        super(PushHistoryComponent.class);
    }

    @Override
    protected PushHistoryComponent loadComponent(LoadComponentEvent event) throws Exception {
        String url = getRestAPIUrl("pushHistoryComponent/" + event.componentRef);
        HttpEntity<?> entity = new HttpEntity<Object>(getHttpSecurityCredentials());
        ResponseEntity<PushHistoryComponent> response = restTemplate.exchange(url, HttpMethod.GET, entity, PushHistoryComponent.class);
        return response.getBody();
    }
}
