/*
 * Holds no fields, so only the type itself carries meaning when posted.
 */
package de.lorvenix.gba.event;

public class StopLocationTrackingEvent {
}
