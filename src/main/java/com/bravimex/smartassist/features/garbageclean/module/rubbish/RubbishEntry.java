/*
 * Holds one leaf entry of the rubbish tree: display text, a size, a checked flag and the entity or
 * entities it stands for. RubbishChildItem and RubbishGroupItem keep the checked flag in step with
 * the entities' status.
 */
package com.bravimex.smartassist.features.garbageclean.module.rubbish;

import java.util.List;

import tmsdk.fg.module.cleanV2.RubbishEntity;

/*
* 自定义每一个entry对象,有title、summary、name、size等
*/
public class RubbishEntry {

    /**
     * 0 hides the icon and description, while other values show an app icon looked up by name.
     * When 2, RubbishChildItem uses entities instead of entity.
     */
    private int type;
    private String name;
    private String title;
    private String summary;
    /**
     * Added to or subtracted from the parent group's total when checked is toggled.
     */
    private long size;
    private boolean checked;
    private RubbishEntity entity;
    private List<RubbishEntity> entities;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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
