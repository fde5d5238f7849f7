/*
 * Chooses how TreeAdapter flattens its nodes and whether a row click expands or collapses it.
 */
package com.bravimex.smartassist.features.garbageclean.module.adapter;

public enum ShowMode {

  SHOW_ALL, // 显示所有子节点
  SHOW_COLLAPSE_CHILDS, // 显示Child节点，但是将Child节点的childs折叠
  SHOW_DEFUTAL // 只显示Child节点

}
