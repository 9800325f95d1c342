/*
 * A map point of interest with its position, marker group and marker text, title, subtitle, a
 * selected flag and two link forms: internallink_component with internallink_id, and a plain link.
 * Only marker has a setter, so it is the one value code can change after loading; every other
 * value comes from the loaded data.
 */
package de.lorvenix.portal.dto;

public class Poi {

    private String marker;
    private String markerText;
    private double latitude;
    private double longitude;
    private String title;
    private String subtitle;
    private boolean selected;
    private String internallink_component;
    private String internallink_id;
    private String link;

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public String getMarkerText() {
        return markerText;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getInternallink_component() {
        return internallink_component;
    }

    public String getInternallink_id() {
        return internallink_id;
    }

    public String getLink() {
        return link;
    }
}
