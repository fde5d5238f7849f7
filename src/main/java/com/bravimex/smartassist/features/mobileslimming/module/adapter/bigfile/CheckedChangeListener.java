package com.bravimex.smartassist.features.mobileslimming.module.adapter.bigfile;

/**
 * 点击checkbox回调接口.
 *
 */
public interface CheckedChangeListener {

    /**
     * 回调事件，返回item是否被选中.
     *
     */
    void onItemChecked(Boolean isChecked, int position);
}
