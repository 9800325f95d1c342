/*
 * A push message to send, optionally tied to a component or a chat channel. LoadersTest sends one
 * and then finds its message in the push history; a null exception afterwards means sending did
 * not fail.
 */
package de.lorvenix.portal.dto;

public class PushNotification {

    public String id;
    private String componentId;
    private String chatChannelId;
    private String message;

    /**
     * Set when sending failed; transient, so it stays out of the JSON.
     */
    public transient Exception exception;

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public void setChatChannelId(String chatChannelId) {
        this.chatChannelId = chatChannelId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
