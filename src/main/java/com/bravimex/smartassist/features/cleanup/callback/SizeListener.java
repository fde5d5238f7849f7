package com.bravimex.smartassist.features.cleanup.callback;

/**
 * 大小发生变化监听器
 */

public interface SizeListener {

    /**
     * 某个item大小发生变化
     * @param deltaSize 大小变化差值
     */
    void onSizeChanged(long deltaSize);

}
