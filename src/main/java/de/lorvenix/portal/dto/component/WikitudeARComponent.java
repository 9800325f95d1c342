/*
 * Id and title of an AR component, served from cache when offline.
 */
package de.lorvenix.portal.dto.component;

public class WikitudeARComponent {

    public String id;
    public String title;
}
