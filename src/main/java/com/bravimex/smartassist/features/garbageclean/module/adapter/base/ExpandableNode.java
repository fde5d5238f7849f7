/*
 * Adds a child list and an expand state to TreeNode. Children come from loadChildren once, during
 * construction. collectVisible returns the rows that TreeAdapter inserts below this node when
 * expanding it, or removes when collapsing it. The expanded flag changes through setExpanded only
 * while expandable is set, and through setExpandState unconditionally.
 */
package com.bravimex.smartassist.features.garbageclean.module.adapter.base;

import com.bravimex.smartassist.features.garbageclean.module.adapter.ShowMode;

import java.util.ArrayList;
import java.util.List;

public abstract class  ExpandableNode<D> extends TreeNode<D> {

  protected boolean expandable = true;
  protected boolean expanded;
  protected List<TreeNode> children = new ArrayList<>();

  protected abstract List<TreeNode> loadChildren(D data);

  public ExpandableNode(D data, ExpandableNode parent) {
    super(data, parent);
    // loadChildren runs inside the constructor, before any subclass field initializers, so it can
    // rely only on data. A null result leaves children empty.
    List<TreeNode> childs = loadChildren(data);
    if (childs != null) children.addAll(childs);
  }

  public ExpandableNode(D data) {
    this(data,null);
  }

  public boolean isExpanded(){
    return expanded;
  }

  public void setExpanded(boolean isExpand){
    if(expandable) this.expanded = isExpand;
  }

  public void onExpand(){}

  public void onCollapse(){}

  public List<TreeNode> getChildren() {
    return children;
  }


  /**
   * Looks only one level below the direct children: the children of an expanded child are added,
   * but nothing deeper is. In SHOW_COLLAPSE_CHILDS, each expanded child is then marked collapsed,
   * so the next call lists only the direct children.
   */
  public List<TreeNode> collectVisible(ShowMode mode) {
    List<TreeNode> items = new ArrayList<>();
    for (int idx = 0; idx < children.size(); idx++) {
      TreeNode node = children.get(idx);
      items.add(node);
      if (node instanceof ExpandableNode && ((ExpandableNode)node).isExpanded()) {
        List<TreeNode> childList = ((ExpandableNode)node).getChildren();
        if (childList != null && childList.size() > 0) {
          items.addAll(childList);
        }
        if (mode == ShowMode.SHOW_COLLAPSE_CHILDS) {
          ((ExpandableNode)node).setExpanded(false);
          ((ExpandableNode)node).onCollapse();
        }
      }
    }
    return items;
  }

  /**
   * 此节点是否可以展开折叠
   */
  public boolean isExpandable() {
    return expandable;
  }

  public void setExpandState(boolean expandable,boolean expanded){
    this.expandable = expandable;
    this.expanded = expanded;
  }

  /**
   * 添加此Node的内容大小
   */
  public void setSize(long size) {

  }

}
