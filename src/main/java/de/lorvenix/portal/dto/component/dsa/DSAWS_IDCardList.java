/*
 * The registered cards of one card component; DSARegisterTest reads the stored list from Paper
 * under key list.
 */
package de.lorvenix.portal.dto.component.dsa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DSAWS_IDCardList {

    private List<DSAWS_IDCardInstance> cards = new ArrayList<>();

    public List<DSAWS_IDCardInstance> getCards() {
        return cards;
    }

    /**
     * Removes the cards with the same id as the given instance.
     */
    public void removeCard(DSAWS_IDCardInstance instance) {
        for (Iterator<DSAWS_IDCardInstance> it = cards.iterator(); it.hasNext(); ) {
            // Matches by id rather than by reference, so a card from another load still removes
            // the stored copy; every stored card needs a non-null id.
            if (it.next().getId().equals(instance.getId())) {
                it.remove();
            }
        }
    }
}
