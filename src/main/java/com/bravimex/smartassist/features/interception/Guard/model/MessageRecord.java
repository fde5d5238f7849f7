/*
 * Holds one stored message on top of BlockRule and maps several accessors onto shared fields.
 * setChecked and setRead write the same flag, setName and setDisplayName write the same name, and
 * setDate and setSender write the same sender field. The number is the inherited address, and the
 * content accessors use body.
 */
package com.bravimex.smartassist.features.interception.Guard.model;

public class MessageRecord extends BlockRule {
    private long timestamp;
    private String sender;
    private int priority;
    private String body;
    private boolean read;
    private boolean flagged;
    private String name;

    public MessageRecord() {

    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    // The selection mark is the read flag.
    public boolean isChecked() {
        return read;
    }

    public void setChecked(boolean checked) {
        this.read = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes the same field as setName, so whichever of the two runs last wins.
     */
    public void setDisplayName(String displayName) {
        this.name = displayName;
    }

    // The number is the record's address.
    public String getNumber() {
        return getAddress();
    }

    public void setNumber(String number) {
        setAddress(number);
    }

    // The formatted date is kept in sender.
    public void setDate(String date) {
        this.sender = date;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * body takes the place of the inherited content field, so code holding a MessageRecord as a
     * BlockRule reads and writes body through these accessors.
     */
    @Override
    public String getContent() {
        return body;
    }

    @Override
    public void setContent(String content) {
        this.body = content;
    }
}
