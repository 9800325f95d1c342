package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.WlanAccessComponent;

import io.paperdb.Paper;

import java.util.Date;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class WLanAccessComponentLoader extends AbstractComponentLoader<WlanAccessComponent> {

    public WLanAccessComponentLoader() {
        super(WlanAccessComponent.class);
    }

    @Override
    public WlanAccessComponent loadComponent(LoadComponentEvent event) {
        String url = getRestAPIUrl("wlanAccessComponent/" + event.componentRef);
        boolean forceRefresh = event.needsRefresh;
        WlanAccessComponent wlanComponent = Paper.book("wlanAccessComponent").read(event.componentRef);

        // Served from the cache unless a refresh is forced or nothing is cached. Offline, the
        // cached value is returned even when it is null.
        if(!forceRefresh && wlanComponent != null) {
            return wlanComponent;
        }
        //immer mal versuchen online zu laden
        if(!application.weAreOnline()) {
            //komplett offline, dann gehen wir halt mit dem was wir haben
            return wlanComponent;
        }

        // Fetched with GET using credentials. The response is stamped with the fetch time and
        // cached under the component ref before it is returned.
        HttpEntity<?> entity = new HttpEntity<Object>(getHttpSecurityCredentials());
        ResponseEntity<WlanAccessComponent> response = restTemplate.exchange(url, HttpMethod.GET, entity, WlanAccessComponent.class);
        wlanComponent = response.getBody();
        wlanComponent.setLastServerUpdate(new Date());
        Paper.book("wlanAccessComponent").write(event.componentRef, wlanComponent);
        return wlanComponent;
    }
}
