/*
 * Plain holder for one favourite member's summary: id, first and last name, location and image.
 * Each field starts at 0 or an empty string until its setter is called. Unlike the serializable
 * models, it can't be put into an intent as a serializable extra.
 */
package com.selrovio.model;

public class FavoriteListModel
{
    private int member_id = 0;
    private String first_name = "";
    private String last_name = "";
    private String location = "";
    private String image = "";

    public int getMember_id() {
        return member_id;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
