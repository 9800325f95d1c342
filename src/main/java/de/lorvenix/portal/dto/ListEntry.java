/*
 * A list item with id, title and text; with no setters, it is filled only by reflection or
 * deserialization.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;

public class ListEntry implements Serializable {

    private String id;
    private String title;
    private String text;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
