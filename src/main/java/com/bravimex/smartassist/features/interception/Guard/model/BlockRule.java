/*
 * Holds the fields shared by the blocking records: an id, a mode, an address, a label and content.
 * The record classes in this package extend it. Some of them reuse its address, and one overrides
 * its content accessors to store its own data.
 */
package com.bravimex.smartassist.features.interception.Guard.model;

public class BlockRule {
    private int id;
    private int mode;
    private String address;
    private String label;
    private String content;

    public BlockRule() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
