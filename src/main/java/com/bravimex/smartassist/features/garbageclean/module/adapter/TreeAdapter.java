/*
 * Turns a list of TreeNode objects into RecyclerView rows through a flat visibleList that holds
 * exactly what is on screen. The constructor fills visibleList from the source list according to
 * ShowMode. Outside SHOW_ALL, a row click inserts or removes the clicked node's children in that
 * list and redraws every row. Each node supplies its own layout id, which doubles as the view type
 * that onCreateViewHolder inflates, and its own span size for grid layouts. Nodes get this adapter
 * as an AdapterCallback each time they are bound.
 */
package com.bravimex.smartassist.features.garbageclean.module.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bravimex.smartassist.features.garbageclean.module.adapter.base.AdapterCallback;
import com.bravimex.smartassist.features.garbageclean.module.adapter.base.ExpandableNode;
import com.bravimex.smartassist.features.garbageclean.module.adapter.base.NodeViewHolder;
import com.bravimex.smartassist.features.garbageclean.module.adapter.base.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * AdapterCallback's notifyItemChanged and notifyDataSetChanged are met by the methods
 * RecyclerView.Adapter already has, so only indexOf is written here.
 */
public class TreeAdapter<T extends TreeNode> extends RecyclerView.Adapter implements AdapterCallback {

  private List<T> sourceList;
  protected ShowMode mode;
  protected List<T> visibleList;
  protected Context context;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindNode((NodeViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createNodeViewHolder(parent, viewType);
  }

  public TreeAdapter(Context context, List<T> sourceList, ShowMode mode) {
    this.mode = mode;
    this.context = context;
    this.sourceList = sourceList;
    if (sourceList == null) {
      sourceList = new ArrayList<>();
    }
    // 把源数据转换成显示列表
    if( mode == ShowMode.SHOW_ALL ) {
      visibleList = new ArrayList<>();
      for (int idx = 0; idx < sourceList.size(); idx++) {
        T node = sourceList.get(idx);
        visibleList.add(node);
        if (node instanceof ExpandableNode) {
          List nodes = ((ExpandableNode) node).collectVisible(mode);
          visibleList.addAll(nodes);
        }
      }
    }else{
      // Other modes use the caller's list object itself, so later expand and collapse steps insert
      // into and remove from that same list.
      visibleList = sourceList;
    }
  }

  /**
   * Only nodes whose expandable flag is set react, and the whole adapter is redrawn afterwards.
   * For example, with [A, B] and A holding a1 and a2, expanding at 0 gives [A, a1, a2, B], and
   * collapsing removes a1 and a2 again by equality.
   */
  private void toggleExpand(int position){
    if( visibleList == null || visibleList.isEmpty() || visibleList.size() <= position )
      return;
    T node = visibleList.get(position);
    if( node instanceof ExpandableNode && ((ExpandableNode)node).isExpandable() ){
      ExpandableNode pNode = (ExpandableNode)node;
      boolean isExpand = pNode.isExpanded();
      List childList = pNode.collectVisible(this.mode);
      if(isExpand){
        // 折叠
        visibleList.removeAll(childList);
        pNode.onCollapse();
        pNode.setExpanded(false);
      }else{
        // 展开
        visibleList.addAll(position+1,childList);
        pNode.onExpand();
        pNode.setExpanded(true);
      }
      notifyDataSetChanged();
    }
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
    if( manager instanceof GridLayoutManager){
      final GridLayoutManager gridLayoutManager = (GridLayoutManager)manager;
      // A node span size of 0 means a full row. With a span count of 4, spanSize 0 yields 4 and
      // spanSize 2 yields 2.
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          TreeNode node = visibleList.get(position);
          return node.getSpanSize() == 0 ? gridLayoutManager.getSpanCount() : node.getSpanSize();
        }
      });
    }
  }

  public NodeViewHolder createNodeViewHolder(ViewGroup parent, int viewType) {
    return NodeViewHolder.create(context,parent,viewType);
  }

  public void bindNode(NodeViewHolder holder, final int position) {
    final T node = visibleList.get(position);
    // The node receives the adapter before it binds, so its own binding code can already call the
    // AdapterCallback methods.
    node.setMode(this);
    node.bindViewHolder(holder);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // In SHOW_ALL the flattened list never changes, so a click only notifies the node. Other
        // modes toggle the row at its current layout position first.
        if (TreeAdapter.this.mode != ShowMode.SHOW_ALL)
          toggleExpand(holder.getLayoutPosition());
        node.notifyPosition(position);
      }
    });
  }

  @Override
  public int getItemViewType(int position) {
    // The layout id returned here is the viewType later passed to onCreateViewHolder, so nodes
    // that share a layout also share recycled holders.
    return visibleList.get(position).getLayoutId();
  }

  @Override
  public int getItemCount() {
    return visibleList == null ? 0 : visibleList.size();
  }

  @Override
  public int indexOf(Object node) {
    // Matches by equals and returns -1 when the node is not among the visible rows.
    return visibleList.indexOf(node);
  }

}
