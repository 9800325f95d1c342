/*
 * One token string; LoadersTest expects a different one on each load.
 */
package de.lorvenix.portal.dto;

public class WLanAccessToken {

    public String token;
}
