/*
 * Fetches a WLAN access token with a GET to the fixed "wlan-token/" path, without reading the
 * event's ref or args. Only the credentials go with the request, and the response body is returned
 * without caching.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.WLanAccessToken;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class WLanAccessTokenLoader extends AbstractComponentLoader<WLanAccessToken> {

    public WLanAccessTokenLoader() {
        super(WLanAccessToken.class);
    }

    @Override
    public WLanAccessToken loadComponent(LoadComponentEvent event) {
        String url = getRestAPIUrl("wlan-token/");
        HttpEntity<?> entity = new HttpEntity<Object>(getHttpSecurityCredentials());
        ResponseEntity<WLanAccessToken> response = restTemplate.exchange(url, HttpMethod.GET, entity, WLanAccessToken.class);
        return response.getBody();
    }
}
