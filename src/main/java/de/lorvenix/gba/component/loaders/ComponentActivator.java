package de.lorvenix.gba.component.loaders;

/**
 * Activation of a component that needs a registration first.
 */
public class ComponentActivator {

    /**
     * Posted when a component was activated; quiet when the screen already told the user.
     */
    public static class ComponentActivatorResponse {
        public boolean success;
        public boolean quiet;
    }
}
