package de.lorvenix.portal.dto;

/**
 * The app the portal currently serves.
 */
public class ProjectMetadata {

    public String id;
    public String name;
}
