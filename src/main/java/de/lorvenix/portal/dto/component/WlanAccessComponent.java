/*
 * Id, title and a write-only lastServerUpdate; LoadersTest still gets it offline, even with the
 * true flag.
 */
package de.lorvenix.portal.dto.component;

import java.util.Date;

public class WlanAccessComponent {

    public String id;
    public String title;
    private Date lastServerUpdate;

    public void setLastServerUpdate(Date lastServerUpdate) {
        this.lastServerUpdate = lastServerUpdate;
    }
}
