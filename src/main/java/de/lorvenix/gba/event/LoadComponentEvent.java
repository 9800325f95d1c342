package de.lorvenix.gba.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the loader of componentType for the component componentRef; the loader posts the result on
 * the event bus.
 */
public class LoadComponentEvent {

    public Class<?> componentType;

    public String componentRef;

    public List<Object> args = new ArrayList<>();

    public boolean needsRefresh;

    public LoadComponentEvent(Class<?> componentType, String componentRef) {
        this(componentType, componentRef, false);
    }

    public LoadComponentEvent(Class<?> componentType, String componentRef, boolean needsRefresh) {
        this.componentType = componentType;
        this.componentRef = componentRef;
        this.needsRefresh = needsRefresh;
    }
}
