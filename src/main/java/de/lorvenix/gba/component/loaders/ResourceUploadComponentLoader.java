/*
 * Loads a resource upload component by ref, caching it in the "resourceUploadComponent" Paper
 * book. When offline it returns the cached copy, or null if nothing was stored. When online it
 * always fetches with a GET, stamps the fetch time on the result, writes it back under the ref and
 * returns it.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.ResourceUploadComponent;

import io.paperdb.Paper;

import java.util.Date;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ResourceUploadComponentLoader extends AbstractComponentLoader<ResourceUploadComponent> {

    public ResourceUploadComponentLoader() {
        super(ResourceUploadComponent.class);
    }

    @Override
    public ResourceUploadComponent loadComponent(LoadComponentEvent event) {
        String url = getRestAPIUrl("resourceUploadComponent/" + event.componentRef);
        ResourceUploadComponent resComponent = Paper.book("resourceUploadComponent").read(event.componentRef);

        if(!application.weAreOnline()) {
            return resComponent;
        }

        HttpEntity<?> entity = new HttpEntity<Object>(getHttpSecurityCredentials());
        ResponseEntity<ResourceUploadComponent> response = restTemplate.exchange(url, HttpMethod.GET, entity, ResourceUploadComponent.class);
        // The fetched body replaces the cached copy read above, which is used only on the offline
        // path.
        resComponent = response.getBody();
        resComponent.setLastServerUpdate(new Date());
        Paper.book("resourceUploadComponent").write(event.componentRef, resComponent);
        return resComponent;
    }
}
