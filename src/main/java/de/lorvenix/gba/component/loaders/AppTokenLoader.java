/*
 * Fetches an app token with a POST to "apptoken/<componentRef>/<arg0>/<arg1>", sending what
 * getHttpSecurityCredentials supplies and returning the response body without caching. The event
 * needs at least two non-null args, since both are turned into strings for the path.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.AppToken;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class AppTokenLoader extends AbstractComponentLoader<AppToken> {

    public AppTokenLoader() {
        super(AppToken.class);
    }

    @Override
    protected AppToken loadComponent(LoadComponentEvent event) throws Exception {
        String url = getRestAPIUrl("apptoken/" + event.componentRef + "/" + event.args.get(0).toString() + "/" + event.args.get(1).toString());
        HttpEntity<?> entity = new HttpEntity<Object>(getHttpSecurityCredentials());
        ResponseEntity<AppToken> response = restTemplate.exchange(url, HttpMethod.POST, entity, AppToken.class);
        return response.getBody();
    }
}
