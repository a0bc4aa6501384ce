/*
 * Summary of one conversation: the other member's id, names and image, plus the latest message
 * text and its date as strings. It is not Serializable. The two block flags can be set but have no
 * getters, so this class never reads them back.
 */
package com.selrovio.model;

public class MessageHeadModel
{
    private int member_id = 0;
    private String first_name = "";
    private String last_name = "";
    private String image = "";
    private String message = "";
    /**
     * The date is kept as the string given and is never parsed.
     */
    private String date = "";
    private int to_blocked = 0;
    private int from_blocked = 0;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTo_blocked(int to_blocked) {
        this.to_blocked = to_blocked;
    }

    public void setFrom_blocked(int from_blocked) {
        this.from_blocked = from_blocked;
    }
}
