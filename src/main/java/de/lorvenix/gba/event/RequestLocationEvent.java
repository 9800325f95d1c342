package de.lorvenix.gba.event;

/**
 * Asks for continuous location updates, or for a single fix when continuous is false.
 */
public class RequestLocationEvent {

    public boolean continuous;

    public RequestLocationEvent(boolean continuous) {
        this.continuous = continuous;
    }
}
