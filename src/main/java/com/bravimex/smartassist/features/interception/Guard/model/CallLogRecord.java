/*
 * Carries one call-log entry on top of the BlockRule fields: number, name, display name, location,
 * read flag, type and a timestamp. Type has a setter but no getter here.
 */
package com.bravimex.smartassist.features.interception.Guard.model;

public class CallLogRecord extends BlockRule {
    private String name;
    /**
     * Kept apart from the inherited address, so setNumber does not change getAddress.
     */
    private String number;
    /**
     * Stored boxed, while the accessors take and return a primitive long.
     */
    private Long timestamp;
    private int type;
    private boolean read;
    private String location;
    private String displayName;

    public CallLogRecord() {

    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
