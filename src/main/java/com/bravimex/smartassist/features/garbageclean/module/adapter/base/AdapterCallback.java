/*
 * Lets a bound node ask its adapter for redraws and for its current row.
 */
package com.bravimex.smartassist.features.garbageclean.module.adapter.base;

public interface AdapterCallback {

  /**
   * 使位置为position的数据改变
   */
  void notifyItemChanged(int position);

  void notifyDataSetChanged();

  int indexOf(Object node);
}
