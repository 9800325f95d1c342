package de.lorvenix.portal.dto;

/**
 * One component of the project specification: its id (the componentRef), type and menu title.
 */
public class ProjectComponent {

    public String id;
    public String type;
    public String title;
}
