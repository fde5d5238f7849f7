/*
 * Row that owns child rows, loaded once from its data at construction, and tracks whether it is
 * expanded and whether it may expand at all. The adapter asks it for visible children to insert or
 * remove, then calls the onExpand or onCollapse hook and flips the state.
 */
package com.bravimex.smartassist.features.cleanup.list.item;

import com.bravimex.smartassist.features.cleanup.list.adapter.ShowMode;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableItem<D> extends BaseItem<D> {

    protected boolean expandable = true;

    protected boolean expanded;

    protected List<BaseItem> children;

    public ExpandableItem(D data) {
        this(data, null);
    }

    /**
     * loadChildren runs here, after children exists but before subclass fields are initialized; a
     * null result leaves the item with no children.
     */
    public ExpandableItem(D data, ExpandableItem owner) {
        super(data, owner);
        children = new ArrayList<>();
        List<BaseItem> list = loadChildren(data);
        if (list != null) {
            children.addAll(list);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Ignored while expandable is false, so a non-expandable item keeps whatever state setStates
     * gave it.
     */
    public void setExpanded(boolean expanded) {
        if (this.expandable) {
            this.expanded = expanded;
        }
    }

    public void onExpand() {
    }

    public void onCollapse() {
    }

    protected abstract List<BaseItem> loadChildren(D data);

    public List<BaseItem> getChildren() {
        return children;
    }

    /**
     * Builds a new list each call and goes only one level past the direct children: children of an
     * expanded child are added, but their descendants are not, even if expanded. Under
     * SHOW_COLLAPSE_CHILDS each expanded child is collapsed after its children are listed, so the
     * next call lists only direct children.
     */
    public List<BaseItem> getVisibleChildren(ShowMode mode) {
        List<BaseItem> list = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            BaseItem item = children.get(i);
            list.add(item);
            if (item instanceof ExpandableItem) {
                if (((ExpandableItem) item).isExpanded()) {
                    List<BaseItem> grandsonChildren =
                            ((ExpandableItem) item).getChildren();
                    if (grandsonChildren != null && grandsonChildren.size() > 0) {
                        list.addAll(grandsonChildren);
                    }
                    if (mode == ShowMode.SHOW_COLLAPSE_CHILDS) {
                        ((ExpandableItem) item).setExpanded(false);
                        ((ExpandableItem) item).onCollapse();
                    }
                }
            }
        }
        return list;
    }

    public boolean isExpandable() {
        return expandable;
    }

    /**
     * Sets both flags directly, bypassing the expandable check in setExpanded.
     */
    public void setStates(boolean expandable, boolean expanded) {
        this.expandable = expandable;
        this.expanded = expanded;
    }

    public void setStableId(long id) {
    }
}
