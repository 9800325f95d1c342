package de.lorvenix.portal.dto.component;

import de.lorvenix.portal.dto.PushNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * The push notifications sent so far, oldest first.
 */
public class PushHistoryComponent {

    public String id;
    public List<PushNotification> notifications = new ArrayList<>();
}
