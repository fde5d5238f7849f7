/*
 * Base for one tree row. It holds the data item and its parent, a layout id and span size fixed at
 * construction, the AdapterCallback set on each bind, and an optional listener that notifyPosition
 * calls.
 */
package com.bravimex.smartassist.features.garbageclean.module.adapter.base;

import android.content.res.Resources;

public abstract class TreeNode<D> {

  public interface OnNodeChangeListener{
    void onChanged( int position );
  }

  protected ExpandableNode parent;

  protected AdapterCallback mode;

  protected D data;

  protected int layoutId;

  protected int spanSize;

  protected OnNodeChangeListener listener;

  public TreeNode(D data, ExpandableNode parent) {
    this.parent = parent;
    this.data = data;
    // Both abstract hooks run inside this constructor, before subclass fields are initialized.
    layoutId = computeLayoutId();
    spanSize = getDefaultSpanSize();
  }

  protected abstract int computeLayoutId();

  public int getLayoutId() {
    // An id of 0 means no layout was given, and it is rejected as soon as the adapter asks for the
    // view type.
    if ( layoutId == 0 )
      throw new Resources.NotFoundException("请设置布局Id");
    return layoutId;
  }

  public int getSpanSize() {
    return spanSize;
  }

  /**
   * 0:在GridLayoutManager等模式下默认占据一行
   */
  protected int getDefaultSpanSize(){
    return 0;
  }

  public abstract void bindViewHolder(NodeViewHolder holder);

  public void notifyPosition( int position ){
    if(this.listener != null) {
      listener.onChanged(position);
    }
  }

  public void setMode(AdapterCallback mode) {
    this.mode = mode;
  }

  public ExpandableNode getParent() {
    return parent;
  }
}
