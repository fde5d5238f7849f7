/*
 * Single-method callback that receives a PayloadEvent carrying an arbitrary payload.
 */
package com.bravimex.smartassist.base.listener;

import java.util.EventListener;

/**
 * A Payload-Event Listener;
 * 
 *
 */
public interface PayloadListener extends EventListener {
    public abstract void invoke(PayloadEvent event);
}
