package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.MapComponent;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class MapComponentLoader extends AbstractComponentLoader<MapComponent> {

    public MapComponentLoader() {
        super(MapComponent.class);
    }

    @Override
    protected MapComponent loadComponent(LoadComponentEvent event) throws Exception {
        String url = getRestAPIUrl("mapComponent/" + event.componentRef);
        HttpEntity<?> entity = new HttpEntity<Object>(getHttpSecurityCredentials());
        ResponseEntity<MapComponent> response = restTemplate.exchange(url, HttpMethod.GET, entity, MapComponent.class);
        return response.getBody();
    }
}
