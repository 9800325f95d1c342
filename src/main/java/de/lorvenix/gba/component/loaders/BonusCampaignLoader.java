package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.BonusCampaign;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class BonusCampaignLoader extends AbstractComponentLoader<BonusCampaign> {

    public BonusCampaignLoader() {
        super(BonusCampaign.class);
    }

    @Override
    protected BonusCampaign loadComponent(LoadComponentEvent event) throws Exception {
        String url = getRestAPIUrl("bonusCampaign/" + event.componentRef);
        HttpEntity<?> entity = new HttpEntity<Object>(getHttpSecurityCredentials());
        ResponseEntity<BonusCampaign> response = restTemplate.exchange(url, HttpMethod.GET, entity, BonusCampaign.class);
        return response.getBody();
    }
}
