package de.lorvenix.portal.dto.component.itemtracker;

import java.util.Date;

/**
 * An item on an item tracker's map. position is [longitude, latitude]; deviceId and pinCode bind
 * a device that sends the item's position.
 */
public class TrackedItem {

    private String id;
    private String itemTrackerId;
    private String deviceId;
    private String pinCode;
    private Date lastPositionUpdate;
    private double[] position;
    private String label;
    private String marker;

    public void setItemTrackerId(String itemTrackerId) {
        this.itemTrackerId = itemTrackerId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setLastPositionUpdate(Date lastPositionUpdate) {
        this.lastPositionUpdate = lastPositionUpdate;
    }

    public double[] getPosition() {
        return position;
    }

    public void setPosition(double[] position) {
        this.position = position;
    }

    public String getLabel() {
        return label;
    }

    public String getMarker() {
        return marker;
    }
}
