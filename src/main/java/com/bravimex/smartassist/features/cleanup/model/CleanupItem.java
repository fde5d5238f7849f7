/*
 * Carries one entry of a cleanup group: what to show, its size in bytes, its checked state, and
 * the RubbishEntity objects whose status follows that state.
 */
package com.bravimex.smartassist.features.cleanup.model;

import java.util.List;

import tmsdk.fg.module.cleanV2.RubbishEntity;

/**
 * 垃圾项实体类
 */
public class CleanupItem {
    /**
     * ChildItemView reads 0 as text only, 1 as an entry whose title is an apk file path, and any
     * other value as one whose title is a package name. Type 2 also makes a click update the
     * entities list.
     */
    private int type;
    private String title;
    private String packageName;//显示的名称
    private String description;//详细信息
    private long size;
    private boolean checked;
    /**
     * When set, GroupItemView's select-all updates only this entity and ignores entities.
     */
    private RubbishEntity entity;
    private List<RubbishEntity> entities;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public RubbishEntity getEntity() {
        return entity;
    }

    public void setEntity(RubbishEntity entity) {
        this.entity = entity;
    }

    public List<RubbishEntity> getEntities() {
        return entities;
    }

    public void setEntities(List<RubbishEntity> entities) {
        this.entities = entities;
    }

}
