/*
 * Holds the data for one group row of the rubbish tree: labels, sizes, a selection flag and the
 * child entries. RubbishGroupItem reads these to build child nodes and bind the row.
 */
package com.bravimex.smartassist.features.garbageclean.module.rubbish;

import java.util.List;

/*
* 自定义垃圾清理group的对象
*/
public class RubbishGroup {
    private int kind;  // 2-title  表头，其它为group
    private String key;

    private String name;
    private String label;
    /**
     * Changed by child toggles and by select-all through RubbishGroupItem, while sizeSelected is
     * what the row shows as its sum.
     */
    private long sizeTotal;
    private long sizeSelected;
    private boolean selected;
    /**
     * Non-zero values are used directly as an image resource for the row's icon; 0 makes
     * RubbishGroupItem fall back to an icon looked up by name.
     */
    private int level;
    private List<RubbishEntry> children;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public long getSizeTotal() {
        return sizeTotal;
    }

    public long getSizeSelected() {
        return sizeSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSizeTotal(long sizeTotal) {
        this.sizeTotal = sizeTotal;
    }

    public void setSizeSelected(long sizeSelected) {
        this.sizeSelected = sizeSelected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<RubbishEntry> getChildren() {
        return children;
    }

    public void setChildren(List<RubbishEntry> children) {
        this.children = children;
    }
}
