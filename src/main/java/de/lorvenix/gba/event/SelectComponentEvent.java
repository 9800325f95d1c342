package de.lorvenix.gba.event;

/**
 * Asks the launcher to show the component with this id.
 */
public class SelectComponentEvent {

    public String componentId;

    public SelectComponentEvent(String componentId) {
        this.componentId = componentId;
    }
}
