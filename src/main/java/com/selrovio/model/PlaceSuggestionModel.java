/*
 * Serializable place entry with a string id, two address forms and coordinates. The full address
 * can be set but has no getter here, so readers get only the display address.
 */
package com.selrovio.model;

import java.io.Serializable;

/**
 * A place: Google place id, addresses, and coordinates (0.0 when unknown).
 */
public class PlaceSuggestionModel implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id = "";
    private String fullAddress = "";
    private String displayAddress = "";
    /**
     * A place that really lies at 0.0 can't be told apart from one without coordinates, since both
     * read back 0.0.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getDisplayAddress() {
        return displayAddress;
    }

    public void setDisplayAddress(String displayAddress) {
        this.displayAddress = displayAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
