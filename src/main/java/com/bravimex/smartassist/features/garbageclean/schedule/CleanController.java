/*
 * Contract for cleanup schedulers: start begins their work, stop ends it.
 */
package com.bravimex.smartassist.features.garbageclean.schedule;

/**
 * @描述:清理的入口负责，同意调用各种清理实现
 */

public interface CleanController
{
    public void start();

    public void stop();


}
