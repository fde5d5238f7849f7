/*
 * Supplies the rows of the single-choice list, each with one label and a checked or unchecked
 * icon. A row is checked when its position equals the position fixed at construction. getView
 * inflates a row only when no recycled view is offered, and keeps a ChoiceViewHolder in the view's
 * tag so recycled rows are rebound without finding their child views again.
 */
package com.bravimex.smartassist.features.main.settings.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;

public class SingleChoiceAdapter extends BaseAdapter {
    private int selectedPosition;
    private CharSequence[] items;
    private Context context;

    /**
     * selectPosition may be -1 (value not found), in which case every row gets the unchecked icon.
     */
    public SingleChoiceAdapter(Context context, CharSequence[] items, int selectPosition){
        LogUtil.logWarn("SingleChoiceAdapter", "new SingleChoiceAdapter");
        this.items = items;
        selectedPosition = selectPosition;
        this.context = context;
    }

    @Override
    public int getCount() {
        // items must be non-null; its length is the row count.
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChoiceViewHolder holder = null;
        // A null convertView means there is no recycled row, so a new row is inflated and its
        // holder stored in the tag; otherwise the stored holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_alertdialog_singlechoice_item, parent, false);

            holder = new ChoiceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChoiceViewHolder) convertView.getTag();
        }

        if (holder != null) {
            holder.bind(position);
        }

        return convertView;
    }

    public class ChoiceViewHolder {
        public ImageView icon;
        public TextView title;

        public ChoiceViewHolder(View view) {
            LogUtil.logWarn("SingleChoiceAdapter", "new SingleChoiceViewHolder");
            icon = (ImageView) view.findViewById(R.id.single_choice_item_image);
            title = (TextView) view.findViewById(R.id.single_choice_item_title);
        }

        /**
         * Sets the label and then always sets the icon, so a recycled row never keeps the icon of
         * its previous position.
         */
        public void bind(int postion) {
            title.setText(items[postion]);
            if (selectedPosition == postion) {
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.single_choice_checked));
            } else {
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.single_choice_unchecked));
            }
        }
    }
}
