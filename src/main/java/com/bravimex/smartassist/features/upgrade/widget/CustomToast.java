/*
 * Toast subclass whose show2 builds a toast through the inherited static makeText and shows it at
 * once, using time as the duration.
 */
package com.bravimex.smartassist.features.upgrade.widget;

import android.content.Context;
import android.widget.Toast;

public class CustomToast  extends Toast {

    protected CustomToast() {
        super(null);
    }
    
    public static void show2(Context context, String text,int time){
    	CustomToast.makeText(context,text,time).show();
    }
}
