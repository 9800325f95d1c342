package de.lorvenix.gba.component.sportausweis;

import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardInstance;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardList;

import io.paperdb.Paper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Registers a sports card: args are the card id, the ISO birthday and the zip code. A registered
 * card is kept under componentRef in the "dsaCard" book and added to the list DSACardListLoader
 * serves; an answer with registrationError is passed on as it is.
 */
public class DSACardInstanceLoader extends AbstractComponentLoader<DSAWS_IDCardInstance> {

    public DSACardInstanceLoader() {
        super(DSAWS_IDCardInstance.class);
    }

    @Override
    protected DSAWS_IDCardInstance loadComponent(LoadComponentEvent request) throws Exception {
        DSAWS_IDCardInstance instance = new DSAWS_IDCardInstance();
        instance.getCardInfo().id = request.args.get(0).toString();
        instance.getOwnerInfo().birthday = request.args.get(1).toString();
        instance.getOwnerInfo().postal_code = request.args.get(2).toString();

        String url = getRestAPIUrl("dsaws/card-instance/" + request.componentRef);
        HttpEntity<DSAWS_IDCardInstance> entity = new HttpEntity<>(instance, getHttpSecurityCredentials());
        ResponseEntity<DSAWS_IDCardInstance> response = restTemplate.exchange(url, HttpMethod.POST, entity, DSAWS_IDCardInstance.class);
        DSAWS_IDCardInstance card = response.getBody();

        if (card.getRegistrationError() == null) {
            Paper.book("dsaCard").write(request.componentRef, card);
            DSAWS_IDCardList cardList = Paper.book(request.componentRef).read("list", new DSAWS_IDCardList());
            cardList.getCards().add(card);
            Paper.book(request.componentRef).write("list", cardList);
        }
        return card;
    }
}
