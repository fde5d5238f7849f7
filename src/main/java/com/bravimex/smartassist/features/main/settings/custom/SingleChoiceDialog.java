/*
 * Shows a title-less dialog whose list is filled by SingleChoiceAdapter from the given labels and
 * preselected index. The list is built in onCreate. A row click passes its position to the
 * ItemChosenListener, if one is set, and only then dismisses the dialog, so the choice is reported
 * before any dismiss listener runs.
 */
package com.bravimex.smartassist.features.main.settings.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;

public class SingleChoiceDialog extends Dialog {
    private Context context;
    private CharSequence[] items;
    private int selectedIndex;
    private ItemChosenListener itemListener;

    public void setItemListener(ItemChosenListener listener){
        itemListener = listener;
    }

    public interface ItemChosenListener{
        void onItemChosen(int which);
    }

    protected SingleChoiceDialog(Context context, CharSequence[] items, int select) {
        // Theme 0 selects the default dialog theme.
        super(context, 0);
        this.context = context;
        this.items = items;
        selectedIndex = select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogUtil.logWarn("CustomListPreference", "onCreate");
        setContentView(R.layout.layout_alertdialog_singlelist);

        ListView mListView = (ListView) findViewById(R.id.single_choice_list);
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, selectedIndex);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(itemListener != null){
                    // The position is the row index, which equals the index into items.
                    itemListener.onItemChosen(position);
                }
                dismiss();
            }
        });
        mListView.setAdapter(adapter);
        LogUtil.logWarn("CustomListPreference", "onCreate end");
    }
}
