package com.bravimex.smartassist.base.model;

import android.os.Handler;
import android.os.Message;

import com.bravimex.smartassist.base.model.event.ResponseEvent;
import com.bravimex.smartassist.base.model.event.ResponseListener;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list which is sub-classed and knows how to 
 * handle the result of a request.
 * <P>When its handler receives a result without error, the "onResponse" method is called.
 * Then the set Response Listener, if any, is notified.
 * While the list is locked, changes to it are ignored.
 *
 * @param <T> the element class.
 * 
 */
public abstract class ResponseList<T> extends ArrayList<T>{
	
	/**
	 * new Handler() binds to the constructing thread's Looper; build the list on such a thread,
	 * and both callbacks run on it.
	 */
	protected Handler handler = new Handler() {
        public void handleMessage(Message message) {
        	Boolean error = message.getData().getBoolean("ERROR");
            String returnObj = message.getData().getString("RETURN_OBJ");
            // The subclass fills the list before the listener is told.
            if(!error)
            {
            	onResponse(returnObj);
            }
            // Failures reach the listener too, so it must check event.error.
            if(callback!=null){
	            ResponseEvent event = new ResponseEvent(ResponseList.this, ResponseList.this, returnObj, error);
	            callback.invoke(event);
            }
        }
    };
    private boolean locked = false;
    private ResponseListener callback;
    
    public boolean remove(Object object) {
        if (!locked)
            return super.remove(object);
        else
            return false;
    }

    public boolean add(T object) {
        if (!locked)
            return super.add(object);
        else
            return false;
    }

    /**
     * With no return value, an insert into a locked list is dropped silently.
     */
    public void add(int i, T object) {
        if (!locked)
            super.add(i, object);
    }

    public boolean addAll(Collection<? extends T> collection) {
        if (!locked)
            return super.addAll(collection);
        else
            return false;
    }

    public boolean addAll(int i, Collection<? extends T> collection) {
        if (!locked)
            return super.addAll(i, collection);
        else
            return false;
    }

    public void clear() {
        if (!locked)
            super.clear();
    }

    /**
     * When locked, this returns Boolean.FALSE rather than a copy, so casting the result to a list
     * throws ClassCastException.
     */
    public Object clone() {
        if (!locked)
            return super.clone();
        else
            return Boolean.valueOf(false);
    }

    /**
     * A null result means either that the list is locked or that a stored null was removed.
     */
    public T remove(int i) {
        if (!locked)
            return super.remove(i);
        else
            return null;
    }

    /**
     * A callback of asynchronous request
     * 
     * @param returnobj the result of request.
     */
    public abstract void onResponse(String returnobj);
}
