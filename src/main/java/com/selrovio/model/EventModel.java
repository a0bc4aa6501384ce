/*
 * Serializable holder for one event, so it can travel between screens as an intent extra. Every
 * field starts at an empty string or zero and is filled through its setter. Not every field has a
 * getter. The detail screen reads the title, place, dates, time, image, location and description.
 */
package com.selrovio.model;

import java.io.Serializable;

public class EventModel implements Serializable
{
    /**
     * Fixed version id for serialization; copies written with a different value can't be read back
     * into this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Numeric event id; 0 until set.
     */
    private int id = 0;
    private String title = "";
    private String place = "";
    /**
     * Start and end dates stay strings as given; the detail screen joins them with " - " without
     * parsing them.
     */
    private String start_date = "";
    private String end_date = "";
    /**
     * Time kept as a display string.
     */
    private String time = "";
    /**
     * Image location as a string; the detail screen parses it into a URI.
     */
    private String image = "";
    private String description = "";
    /**
     * Both coordinates stay 0.0 until set.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String location = "";
    private String url = "";
    private String added_date = "";
    private int status = 0;
    private int response = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }
}
