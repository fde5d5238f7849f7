package com.bravimex.smartassist.base.model.event;

import com.bravimex.smartassist.base.model.ResponseList;

import java.util.EventObject;

/**
 * A Response-Event.
 * <P>It contains the result of the request, whether it failed,
 * and the Response List that received it.
 * 
 *
 */
public class ResponseEvent extends EventObject {
    public ResponseList list;
    public String result;
    public boolean error;

    /**
     * When built by the list's handler, source and list are the same object, and result may be
     * null.
     */
    public ResponseEvent(Object source, ResponseList list, String result, boolean error) {
        super(source);
        this.list = list;
        this.result = result;
        this.error = error;
    }
}
