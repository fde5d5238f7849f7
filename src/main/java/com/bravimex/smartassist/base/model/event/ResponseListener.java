/*
 * Single-method callback that ResponseList's handler calls with each ResponseEvent.
 */
package com.bravimex.smartassist.base.model.event;

import java.util.EventListener;

/**
 * A Response Callback;
 * 
 *
 */
public interface ResponseListener extends EventListener {
    public abstract void invoke(ResponseEvent event);
}
