/*
 * Id and name of one channel, as held in ChatComponent.channels.
 */
package de.lorvenix.portal.dto.component.chat;

public class ChatChannel {

    public String id;
    public String name;
}
