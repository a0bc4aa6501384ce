/*
 * Serializable profile of one member, for passing between screens. It holds identity, age, gender,
 * location, an about text, four image slots plus an image url, and flags for favourite, like and
 * mutual like. Interests start null rather than empty, so readers must check before iterating.
 * Block flags, match count and distance can only be set; this class has no getters for them.
 */
package com.selrovio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileModel implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Member id; 0 until set.
     */
    private int member_id = 0;
    private String first_name = "";
    private String last_name = "";
    private int age = 0;
    private String gender = "";
    private String location = "";
    private String about_me = "";
    /**
     * Four image slots, each an empty string until set. A getter returns whatever string was
     * stored, including null if its setter was given null.
     */
    private String image = "";
    private String image2 = "";
    private String image3 = "";
    private String image4 = "";
    private String image_url = "";
    /**
     * Favourite, liked and mutual like are ints rather than booleans, and all start at 0.
     */
    private int favourite = 0;
    private int liked = 0;
    private int mutual_like = 0;
    private int to_blocked = 0;
    private int from_blocked = 0;
    /**
     * Null until setInterests is called. The getter returns this same list, so a caller's changes
     * to it show up in this profile.
     */
    private ArrayList<String> interests = null;
    private int match_count = 0;
    /**
     * Distance as a double, 0.0 until set; this class fixes no unit.
     */
    private double distance = 0.0;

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

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getFavourite() {
        return favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getMutual_like() {
        return mutual_like;
    }

    public void setMutual_like(int mutual_like) {
        this.mutual_like = mutual_like;
    }

    public void setTo_blocked(int to_blocked) {
        this.to_blocked = to_blocked;
    }

    public void setFrom_blocked(int from_blocked) {
        this.from_blocked = from_blocked;
    }

    public ArrayList<String> getInterests() {
        return interests;
    }

    /**
     * Stores the list as passed, without copying it.
     */
    public void setInterests(ArrayList<String> interests) {
        this.interests = interests;
    }

    public void setMatch_count(int match_count) {
        this.match_count = match_count;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
