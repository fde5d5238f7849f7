/*
 * Shows keyword entries, each with a remove button. Removing deletes the keyword's row from the
 * content provider at KEYWORDS_URI, using the entry's code as the id, and then posts 1000 to the
 * caller's handler. The adapter holds the caller's list and never removes entries from it. The
 * displayed rows change only when the owner reloads that list.
 */
package com.bravimex.smartassist.features.interception.Guard.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.interception.Guard.model.StatusEntry;
import com.bravimex.smartassist.features.interception.Guard.provider.MobileSafeContract;

import java.util.List;

public class SmsKeywordAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<StatusEntry> keywords;
    private Handler handler;

    public SmsKeywordAdapter(Context context, List<StatusEntry> keywords, Handler handler) {
        this.context = context;
        // The list is held by reference, so a reload by the owner shows after
        // notifyDataSetChanged.
        this.keywords = keywords;
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return keywords.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating without a parent means the root layout parameters from the item XML are
            // not applied.
            convertView = inflater.inflate(R.layout.guard_setting_keyword_item, null);
            holder = new ViewHolder();
            holder.contentView = (TextView) convertView.findViewById(R.id.sms_keyword_content);
            holder.removeButton = (Button) convertView.findViewById(R.id.remove_sms_keyword);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StatusEntry keyword = keywords.get(position);

        holder.contentView.setText(keyword.getLabel());

        holder.removeButton.setText(R.string.guard_blacklist_remove);
        // The listener is rebound on each call because a recycled row still carries the listener
        // of the keyword it showed before.
        bindRemoveListener(holder.removeButton, keyword, position);
        return convertView;
    }

    private void bindRemoveListener(View removeButton, final StatusEntry keyword, final int position) {
        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.logWarn("SmsKeywordListAdapter", "addViewListener()>>>>>>>>>>>>position:" + position);
                // The provider delete runs first, so the owner's reaction to 1000 reads data that
                // no longer contains this keyword.
                removeKeyword(keyword);
                handler.sendEmptyMessage(1000);
            }
        });
    }

    /**
     * Builds the URI by appending the keyword's code to KEYWORDS_URI; for example, code 7 gives
     * KEYWORDS_URI followed by /7. The selection and its arguments are null, so only that id picks
     * the row. notifyDataSetChanged redraws from keywords, which this method leaves unchanged.
     */
    public void removeKeyword(StatusEntry keyword) {
        this.context.getContentResolver().delete(
                ContentUris.withAppendedId(MobileSafeContract.KEYWORDS_URI, keyword.getCode()), null, null);
        this.notifyDataSetChanged();

    }


    /**
     * Holds the row's child views in its tag so recycled rows are rebound without fresh lookups.
     */
    private static class ViewHolder {
        TextView contentView;
        Button removeButton;
    }
}
