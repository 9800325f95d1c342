package de.lorvenix.portal.dto;

import java.util.Date;

/**
 * A comment on an interactive list; the server gives it its id and date.
 */
public class InteractiveListEntry {

    public String id;
    public String comment;
    public Date date;
}
