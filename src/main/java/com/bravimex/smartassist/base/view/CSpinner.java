/*
 * Spinner that only carries an attached ResponseList, stored and returned by setDateSource and
 * getDateSource. Nothing here reads it or passes it to an adapter, so it does not change what the
 * spinner shows.
 */
package com.bravimex.smartassist.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.bravimex.smartassist.base.model.ResponseList;

public class CSpinner extends Spinner {

    protected ResponseList dateSource;

    public CSpinner(Context context) {
        super(context);
    }

    public CSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDateSource(ResponseList dateSource) {
        this.dateSource = dateSource;
    }

    public ResponseList getDateSource() {
        return dateSource;
    }

}
