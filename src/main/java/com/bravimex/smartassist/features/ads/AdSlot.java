/*
 * One configured ad source: a network type, an ad unit id and an optional task id that AdManager
 * uses to tell tasks apart.
 */
package com.bravimex.smartassist.features.ads;

public class AdSlot {
    private AdType type;
    private String id;
    private String taskId;

    public AdSlot(AdType type, String id) {
        this.type = type;
        this.id = id;
    }

    public AdType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Equality and hash use only type and id, so slots that differ only in taskId are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdSlot adSlot = (AdSlot) o;

        if (type != adSlot.type) return false;
        return id != null ? id.equals(adSlot.id) : adSlot.id == null;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }
}
