package com.bravimex.smartassist.base.model.event;

import com.bravimex.smartassist.base.model.Request;

import java.util.EventObject;

/**
 * A Request-Event.
 * <P>It contains the result after the asynchronous request is completed,
 * and the request instance after the asynchronous request.
 * 
 *
 */
public class RequestEvent extends EventObject {
    public Request request;
    public String result;
    public boolean error;

    /**
     * When built by the request's handler, source and request are the same object, and result may
     * be null.
     */
    public RequestEvent(Object source, Request request, String result, boolean error) {
        super(source);
        this.request = request;
        this.result=result;
        this.error=error;
    }
}
