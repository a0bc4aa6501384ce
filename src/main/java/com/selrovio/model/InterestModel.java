/*
 * Serializable interest entry with an id, a name and a selected flag that starts false.
 * setSelected changes the flag in place for every holder of the same object.
 */
package com.selrovio.model;

import java.io.Serializable;

public class InterestModel implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int id = 0;
    private String name = "";
    private boolean selected = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
