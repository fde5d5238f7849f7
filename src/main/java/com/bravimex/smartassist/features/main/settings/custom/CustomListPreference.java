/*
 * Replaces the list preference's stock dialog with a SingleChoiceDialog. When the dialog opens,
 * showDialog reads the index of the stored value and the entry labels and values, then passes the
 * labels and index to the dialog. A chosen row position is mapped back to its entry value string
 * and given to callChangeListener.
 */
package com.bravimex.smartassist.features.main.settings.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class CustomListPreference extends ListPreference {
    private CharSequence [] entries;
    private CharSequence [] entryValues;
    private int selectedIndex;

    public CustomListPreference(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    public CustomListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void showDialog(Bundle state) {
        Context context = getContext();
        // findIndexOfValue returns -1 when the stored value is not among the entry values, so no
        // row is shown as checked.
        selectedIndex = findIndexOfValue(getValue());
        entries = getEntries();
        entryValues = getEntryValues();
        SingleChoiceDialog itemDialog = new SingleChoiceDialog(context, entries, selectedIndex);
        itemDialog.setItemListener(new SingleChoiceDialog.ItemChosenListener() {
            @Override
            public void onItemChosen(int which) {
                // The position reported by the dialog indexes entryValues, which lines up with
                // entries as in any ListPreference.
                CustomListPreference.this.callChangeListener(String.valueOf(entryValues[which]));
            }
        });
        // The preference itself handles the custom dialog's dismissal.
        itemDialog.setOnDismissListener(this);
        itemDialog.show();
    }

    /**
     * Left empty because showDialog builds its own dialog and never uses this builder.
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

    }

}
