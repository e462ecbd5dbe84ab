/*
 * Holds one complaint category from the server, an integer id and a display name, with each field
 * named after its JSON key.
 */
package com.welralia.net.model;

public class ComplaintsTypeModel {

    /**
     * complaints_id : 8
     * name : 其他
     */

    private int complaints_id;
    private String name;

    public int getComplaints_id() {
        return complaints_id;
    }

    public void setComplaints_id(int complaints_id) {
        this.complaints_id = complaints_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
