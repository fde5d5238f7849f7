/*
 * Base for a single list row: subclasses choose the layout and bind their views, while the adapter
 * reads layout id and span size and attaches itself before each bind.
 */
package com.bravimex.smartassist.features.cleanup.list.item;

import android.content.res.Resources;

public abstract class BaseItem<D> {

    protected int layoutId;
    protected int spanSize;

    protected ExpandableItem owner;

    protected D data;

    protected ClickListener clickListener;

    protected AdapterCallback adapter;

    /**
     * computeLayoutId and defaultSpanSize run inside this constructor, before subclass field
     * initializers, so overrides may use data and owner but not subclass fields.
     */
    public BaseItem(D data, ExpandableItem owner) {
        this.owner = owner;
        this.data = data;
        this.layoutId = computeLayoutId();
        spanSize = defaultSpanSize();
    }

    /**
     * 返回一个布局Id
     *
     * @return 布局Id
     */
    protected abstract int computeLayoutId();

    /**
     * Fails fast with Resources.NotFoundException when computeLayoutId returned 0.
     */
    public int getLayoutId() {
        if (layoutId == 0) {
            throw new Resources.NotFoundException("请设置布局Id");
        }
        return layoutId;
    }

    /**
     * 重写此方法可以在网格布局时设置Item所占的网格数
     */
    public int getSpanSize() {
        return spanSize;
    }

    /**
     * 0 makes the adapter's grid lookup give the row the full span count.
     */
    protected int defaultSpanSize() {
        return 0;
    }

    public abstract void bind(final ItemHolder holder);

    public interface ClickListener {
        void onClick(int position);
    }

    public void dispatchClick(int position) {
        if (clickListener == null) return;
        clickListener.onClick(position);
    }

    public void setAdapter(AdapterCallback adapter) {
        this.adapter = adapter;
    }

    public ExpandableItem getOwner() {
        return owner;
    }
}
