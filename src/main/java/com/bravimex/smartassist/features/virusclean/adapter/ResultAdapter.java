/*
 * Binds the same row layout as ListResultAdapter, but over an ArrayList it owns. setItems empties
 * that list and copies the given items in before redrawing, so the caller's later changes to its
 * own list have no effect until setItems is called again. Rows are recycled through a ViewHolder
 * tag. A delete tap reports position, path and package name to the ItemDeleteListener stored as
 * scanManager.
 */
package com.bravimex.smartassist.features.virusclean.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.virusclean.model.ScanRiskInfo;

import java.util.ArrayList;

public class ResultAdapter extends BaseAdapter {

    private Context context = null;

    private PackageManager packageManager;

    /**
     * Never replaced, only cleared and refilled, so the adapter keeps the same list object for its
     * whole life.
     */
    ArrayList<ScanRiskInfo> items = new ArrayList<ScanRiskInfo>();

    private ItemDeleteListener scanManager;

    public interface ItemDeleteListener {
        public void onItemDelete(int position, String path, String pkg);
    }

    public ResultAdapter(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
    }

    public void setItems(ArrayList<ScanRiskInfo> mlist) {
        // Clearing before addAll makes this replace the items rather than append to them. Passing
        // null throws at addAll after the old items are already gone.
        items.clear();
        items.addAll(mlist);
        this.notifyDataSetChanged();
    }

    public void setScanManager(ItemDeleteListener scanManager) {
        this.scanManager = scanManager;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Inflates and caches child views only for a fresh row; a recycled row brings its holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.scan_result_list_item, parent, false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.app_name);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ScanRiskInfo info = items.get(position);
        viewHolder.name.setText(info.getSoftName());
        viewHolder.icon.setImageDrawable(info.getIcon());
        // Rebound on each call so a recycled row reports its current position and item.
        // setScanManager must be called before any tap, since the listener is used without a null
        // check.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                scanManager.onItemDelete(position, info.getPath(), info.getPackageName());
            }
        });
        return convertView;
    }

    public static final class ViewHolder {
        public ImageView icon;

        public TextView name;

        public ImageView deleteButton;
    }

}
