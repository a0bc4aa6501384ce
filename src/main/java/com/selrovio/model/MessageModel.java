/*
 * Holds one chat message as a plain mutable bean with getters and setters, carrying sender and
 * receiver ids, direction, a text-or-image flag, a display timestamp and a profile image string.
 */
package com.selrovio.model;

public class MessageModel
{
    private int id          = 0;
    private int from_id     = 0;
    private int to_id       = 0;
    /**
     * Only this flag tells whether the message was received or sent; from_id and to_id are stored
     * separately and this class never compares them with it.
     */
    private boolean is_incoming = false;
    private String message  = "";
    private boolean is_image = false;
    /**
     * Defaults to the literal "sending..." so a newly built message shows that text as its time
     * until setDateTime replaces it.
     */
    private String dateTime = "sending...";
    private String profile_image = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFrom_id() {
        return from_id;
    }

    public void setFrom_id(int from_id) {
        this.from_id = from_id;
    }

    public int getTo_id() {
        return to_id;
    }

    public void setTo_id(int to_id) {
        this.to_id = to_id;
    }

    public boolean is_incoming() {
        return is_incoming;
    }

    public void setIs_incoming(boolean is_incoming) {
        this.is_incoming = is_incoming;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean is_image() {
        return is_image;
    }

    public void setIs_image(boolean is_image) {
        this.is_image = is_image;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }
}
