/*
 * Single-method callback that hands a long count to whoever implements onSize.
 */
package com.bravimex.smartassist.features.garbageclean.module.listener;

/** 垃圾内容体数量回调 */
public interface OnSizeCallback {

  void onSize(long size);
}
