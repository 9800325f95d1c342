/*
 * A chat component's title and channels; LoadersTest expects c1 first for chat1.
 */
package de.lorvenix.portal.dto.component.chat;

import java.util.ArrayList;
import java.util.List;

public class ChatComponent {

    public String id;
    public String title;
    public List<ChatChannel> channels = new ArrayList<>();
}
