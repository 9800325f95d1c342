package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.ListComponent;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ListComponentLoader extends AbstractComponentLoader<ListComponent> {

    public ListComponentLoader() {
        super(ListComponent.class);
    }

    @Override
    protected ListComponent loadComponent(LoadComponentEvent event) throws Exception {
        String url = getRestAPIUrl("listComponent/" + event.componentRef);
        HttpEntity<?> entity = new HttpEntity<Object>(getHttpSecurityCredentials());
        ResponseEntity<ListComponent> response = restTemplate.exchange(url, HttpMethod.GET, entity, ListComponent.class);
        return response.getBody();
    }
}
