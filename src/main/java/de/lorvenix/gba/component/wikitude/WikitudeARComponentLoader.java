/*
 * Loads the AR component configuration for a component reference. When online it fetches it from
 * the REST service and refreshes the Paper cache; when offline, or when the fetch throws, it
 * returns the cached copy.
 */
package de.lorvenix.gba.component.wikitude;

import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.WikitudeARComponent;

import io.paperdb.Book;
import io.paperdb.Paper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class WikitudeARComponentLoader extends AbstractComponentLoader<WikitudeARComponent> {
    public WikitudeARComponentLoader() {
        super(WikitudeARComponent.class);
    }

    @Override
    protected WikitudeARComponent loadComponent(LoadComponentEvent request) throws Exception {
        Book cache = Paper.book(request.componentRef);
        String componentRef = request.componentRef;
        // An empty component is the default when nothing has been cached yet.
        WikitudeARComponent wikitudeARComponent = cache.read("component", new WikitudeARComponent());

        // Offline, no network request is made at all.
        if (!application.weAreOnline()) {
            return wikitudeARComponent;
        }
        try {
            String url = getRestAPIUrl("wikitudeARComponent/" + componentRef);
            // The request entity carries what getHttpSecurityCredentials returns, and the GET is
            // sent with it.
            HttpEntity<?> requestEntity = new HttpEntity<Object>(getHttpSecurityCredentials());
            ResponseEntity<WikitudeARComponent> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, WikitudeARComponent.class);
            wikitudeARComponent = responseEntity.getBody();
            // Each successful fetch overwrites the cached "component" entry, which later offline
            // loads return.
            cache.write("component", wikitudeARComponent);
        } catch (Exception ignore) {
            /* if an exception occurred we simply return the cached object */
        }
        return wikitudeARComponent;
    }
}
