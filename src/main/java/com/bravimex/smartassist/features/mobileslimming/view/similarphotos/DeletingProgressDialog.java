/*
 * A dialog whose only behaviour is inflating the deleting-progress layout for BaseDialogFragment
 * to show.
 */
package com.bravimex.smartassist.features.mobileslimming.view.similarphotos;

import android.view.LayoutInflater;
import android.view.View;

import com.bravimex.smartassist.R;

public class DeletingProgressDialog extends BaseDialogFragment {

    @Override
    protected View createContentView() {
        return LayoutInflater.from(activity).inflate(R.layout.fragment_deleting_dialog, null);
    }

}
