package com.bravimex.smartassist.base.listener;

import java.util.EventObject;

/**
 * A Payload-Event.
 * <P>It contains a payload Object.
 * 
 *
 */
public class PayloadEvent extends EventObject {
    public Object payload;

    public PayloadEvent(Object source, Object payload) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        this.payload = payload;
    }
}
