/*
 * Request carries a random UUID and passes results posted to its handler to the set
 * RequestListener as a RequestEvent.
 */
package com.bravimex.smartassist.base.model;

import android.os.Handler;
import android.os.Message;

import com.bravimex.smartassist.base.model.event.RequestEvent;
import com.bravimex.smartassist.base.model.event.RequestListener;

import java.io.Serializable;
import java.util.UUID;

/**
 * 
 * A request object.
 * <P>When its handler receives a result, the "invoke" method
 * of the set Request Listener will be called.
 * 
 *
 */
public class Request implements Serializable {
	/**
	 * The no-argument Handler binds to the creating thread's Looper, so a Request must be built on
	 * such a thread. A result with no "ERROR" key counts as no error, and results are dropped when
	 * no listener is set.
	 */
	protected Handler handler = new Handler() {
        public void handleMessage(Message message) {
        	Boolean error = message.getData().getBoolean("ERROR");
            String returnObj =message.getData().getString("RETURN_OBJ");
            if(callback!=null){
            	RequestEvent event = new RequestEvent(Request.this, Request.this, returnObj, error);
            	callback.invoke(event);
            }
        }
    };
    protected String uuid;
	private RequestListener callback;
	public Request(){
		 uuid = UUID.randomUUID().toString();
	}

	public void setRequestListener(RequestListener callback) {
		this.callback = callback;
	}
}
