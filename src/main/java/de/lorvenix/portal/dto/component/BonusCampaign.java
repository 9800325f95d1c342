/*
 * Id and title; BonusCampaignTest expects bonus1 to load when the splash screen starts.
 */
package de.lorvenix.portal.dto.component;

public class BonusCampaign {

    public String id;
    public String title;
}
