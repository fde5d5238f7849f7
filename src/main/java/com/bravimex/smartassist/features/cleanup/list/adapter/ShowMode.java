/*
 * Selects how an adapter flattens groups and treats nested expanded groups.
 */
package com.bravimex.smartassist.features.cleanup.list.adapter;

public enum ShowMode {
    SHOW_ALL,//展开所有分组下的Item
    SHOW_COLLAPSE_CHILDS,//获取子项时折叠已展开的子分组
    SHOW_DEFUTAL//保留子分组的展开状态
}
