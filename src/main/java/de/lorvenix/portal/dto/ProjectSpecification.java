package de.lorvenix.portal.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration: the components it shows, in menu order.
 */
public class ProjectSpecification {

    private String id;

    private List<ProjectComponent> components = new ArrayList<>();

    public String getId() {
        return id;
    }

    public List<ProjectComponent> getComponents() {
        return components;
    }
}
