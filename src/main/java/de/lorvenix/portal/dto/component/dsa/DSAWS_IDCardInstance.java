package de.lorvenix.portal.dto.component.dsa;

/**
 * A registered sports card: the card's id, its owner's birthday (ISO) and zip code. The portal sets
 * registrationError instead of an id when it rejects the values.
 */
public class DSAWS_IDCardInstance {

    private String id;
    private String registrationError;
    private CardInfo cardInfo = new CardInfo();
    private OwnerInfo ownerInfo = new OwnerInfo();

    public String getId() {
        return id;
    }

    public String getRegistrationError() {
        return registrationError;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public OwnerInfo getOwnerInfo() {
        return ownerInfo;
    }

    public static class CardInfo {
        public String id;
    }

    public static class OwnerInfo {
        public String birthday;
        public String postal_code;
    }
}
