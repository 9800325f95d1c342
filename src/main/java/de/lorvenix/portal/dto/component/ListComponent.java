/*
 * Id and entries of a list component; entries starts as an empty list rather than null.
 */
package de.lorvenix.portal.dto.component;

import de.lorvenix.portal.dto.ListEntry;

import java.util.ArrayList;
import java.util.List;

public class ListComponent {

    public String id;
    private List<ListEntry> entries = new ArrayList<>();

    public List<ListEntry> getEntries() {
        return entries;
    }
}
