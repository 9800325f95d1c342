/*
 * Returns the cached ID card list for a component. When the request carries a card instance, it
 * first removes that card from the cache, saves the list, and asks the REST service to delete it.
 */
package de.lorvenix.gba.component.sportausweis;

import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardInstance;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardList;

import io.paperdb.Paper;

public class DSACardListLoader extends AbstractComponentLoader<DSAWS_IDCardList> {
    public DSACardListLoader() {
        super(DSAWS_IDCardList.class);
    }

    @Override
    public DSAWS_IDCardList loadComponent(LoadComponentEvent request) {
        // The list lives under key "list" in a Paper book named after the component reference; an
        // empty list is the default when nothing is stored.
        DSAWS_IDCardList cardList = Paper.book(request.componentRef).read("list", new DSAWS_IDCardList());
        // request.args contains the card instance to delete...
        if (request.args.size() > 0) {
            DSAWS_IDCardInstance instance = (DSAWS_IDCardInstance) request.args.get(0);
            cardList.removeCard(instance);
            // The cache is written before the REST call, so the card stays removed locally even
            // when the delete request fails, whose exception is only printed.
            Paper.book(request.componentRef).write("list", cardList);
            String deleteUrl = super.getRestAPIUrl("dsaws/card-instance/" + request.componentRef + "/" + instance.getId());
            try {
                restTemplate.delete(deleteUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cardList;
    }
}
