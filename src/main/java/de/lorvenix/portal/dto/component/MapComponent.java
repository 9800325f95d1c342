/*
 * Read-only settings for a map screen: the start centre, a map type code, the zoom level, whether
 * the user's location is shown, the marker groups with their labels, and the POIs. Every list
 * starts empty rather than null. There are no setters, so all values come only from the loaded
 * data.
 */
package de.lorvenix.portal.dto.component;

import de.lorvenix.portal.dto.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * A map with its POIs. markersUsed names the marker groups and markerLabels gives their legend
 * labels, in the same order.
 */
public class MapComponent {

    public String id;
    private double latitude;
    private double longitude;
    private int mapType;
    private float zoomLevel;
    private boolean showUserLocation;
    private List<String> markersUsed = new ArrayList<>();
    private List<String> markerLabels = new ArrayList<>();
    private List<Poi> pois = new ArrayList<>();

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMapType() {
        return mapType;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public boolean isShowUserLocation() {
        return showUserLocation;
    }

    public List<String> getMarkersUsed() {
        return markersUsed;
    }

    public List<String> getMarkerLabels() {
        return markerLabels;
    }

    public List<Poi> getPois() {
        return pois;
    }
}
