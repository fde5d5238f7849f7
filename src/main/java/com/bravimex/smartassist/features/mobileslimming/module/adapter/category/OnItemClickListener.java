/*
 * Callback for a tapped row, with its view and adapter position.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.category;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
