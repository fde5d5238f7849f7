/*
 * Single-method callback that Request's handler calls with each RequestEvent it builds.
 */
package com.bravimex.smartassist.base.model.event;

import java.util.EventListener;

/**
 * A Request Callback;
 * 
 *
 */
public interface RequestListener extends EventListener {
    public abstract void invoke(RequestEvent event);
}
