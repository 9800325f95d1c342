package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;

/**
 * Posted instead of a component when its loader failed.
 */
public class LoadComponentExceptionWrapper {

    public LoadComponentEvent event;

    public Exception exception;

    public LoadComponentExceptionWrapper(LoadComponentEvent event, Exception exception) {
        this.event = event;
        this.exception = exception;
    }
}
