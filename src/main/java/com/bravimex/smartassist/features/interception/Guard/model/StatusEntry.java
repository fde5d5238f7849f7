/*
 * Pairs an integer code with a text label; the setters take parameters named id and detail but
 * write code and label.
 */
package com.bravimex.smartassist.features.interception.Guard.model;

public class StatusEntry {
    private int code;
    private String label;

    public StatusEntry() {

    }

    public int getCode() {
        return code;
    }

    public void setCode(int id) {
        this.code = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String detail) {
        this.label = detail;
    }
}
