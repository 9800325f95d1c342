package de.lorvenix.gba.event;

/**
 * Posted when the user grants the permissions a screen asked for.
 */
public class ExtStorageAccessGrantedEvent {
}
