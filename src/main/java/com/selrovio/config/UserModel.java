/*
 * Holds the logged-in member's profile, subscription state and position as plain fields with
 * getters and setters. Session writes and reads the whole object through Java serialization, so
 * this field set and the serialVersionUID define the stored format. ActivityDashboard reads the
 * name, picture fields and ad settings from it.
 */
package com.selrovio.config;

import java.io.Serializable;

/**
 * The logged-in user, as stored by Session.
 */
public class UserModel implements Serializable
{
    /**
     * Fixed so that a stored user still deserializes after compatible field changes. Changing it
     * makes Session.getDetails return null for users saved earlier, which reads as logged out.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each String field starts as "" and each number as 0, so the getters give no null unless a
     * setter stored one.
     */
    private String reg_type = "";
    private int member_id = 0;
    private String username = "";
    private String password = "";
    private String facebook_id = "";
    private String instagram_id = "";
    private String first_name = "";
    private String last_name = "";
    private String email = "";
    private String phone = "";
    /**
     * Plain text in whatever format the caller chose. Validate.dob and
     * Common.getYearMonthDayFromString both take that format as a parameter.
     */
    private String dob = "";
    /**
     * Separate from dob: setting one does not update the other.
     */
    private int age = 0;
    private String gender = "";
    private String location = "";
    private String about_me = "";
    /**
     * ActivityDashboard builds the profile picture address as image_url followed by image, so
     * image_url acts as the base that image is appended to.
     */
    private String image_url = "";
    private String image = "";
    /**
     * image2 to image4 sit beside image. Only image is joined to image_url by the dashboard
     * header.
     */
    private String image2 = "";
    private String image3 = "";
    private String image4 = "";
    /**
     * Latitude and longitude both read 0.0 until a position is set.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Together with display_ads this gates ads: ActivityDashboard initializes them only when
     * subscription_id is not 3 and display_ads is true.
     */
    private int subscription_id = 0;
    private int remaining_minutes = 0;
    /**
     * False by default, so a user built without this field set never gets ads initialized.
     */
    private boolean display_ads = false;
    private String interest = "";

    public String getReg_type() {
        return reg_type;
    }

    // Callers write it as setRegType.
    public void setRegType(String reg_type) {
        this.reg_type = reg_type;
    }

    public int getMember_id() {
        return member_id;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getInstagram_id() {
        return instagram_id;
    }

    public void setInstagram_id(String instagram_id) {
        this.instagram_id = instagram_id;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDob() {
        return dob;
    }

    /**
     * Does not change age; callers that change the birth date set age separately.
     */
    public void setDob(String dob) {
        this.dob = dob;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAbout_me() {
        return about_me;
    }

    public void setAbout_me(String about_me) {
        this.about_me = about_me;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public String getImage4() {
        return image4;
    }

    public void setImage4(String image4) {
        this.image4 = image4;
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

    public int getSubscription_id() {
        return subscription_id;
    }

    public void setSubscription_id(int subscription_id) {
        this.subscription_id = subscription_id;
    }

    public int getRemaining_minutes() {
        return remaining_minutes;
    }

    public void setRemaining_minutes(int remaining_minutes) {
        this.remaining_minutes = remaining_minutes;
    }

    /**
     * Read together with getSubscription_id by ActivityDashboard to decide whether to initialize
     * ads.
     */
    public boolean isDisplay_ads() {
        return display_ads;
    }

    public void setDisplay_ads(boolean display_ads) {
        this.display_ads = display_ads;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }
}
