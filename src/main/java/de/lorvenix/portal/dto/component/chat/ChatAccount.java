package de.lorvenix.portal.dto.component.chat;

/**
 * The account the portal assigns to a nickname in one channel.
 */
public class ChatAccount {

    public String id;
    public String nickname;
    public String channelId;
}
