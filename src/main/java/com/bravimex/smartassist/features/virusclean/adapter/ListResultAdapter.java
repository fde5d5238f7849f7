/*
 * Supplies rows for a list of scan risks, each row showing the item's name and icon with a delete
 * button. setItems swaps in the caller's list and triggers a redraw. getView inflates a row or
 * recycles one through a ViewHolder stored as the view tag, then binds it. Tapping delete forwards
 * the row position, file path and package name to the ItemDeleteListener, which decides what
 * removal means.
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
import java.util.List;

public class ListResultAdapter extends BaseAdapter {
    private static final String TAG = ListResultAdapter.class.getSimpleName();

    private Context context = null;

    private PackageManager packageManager;

    /**
     * After setItems this holds the caller's own list, not a copy, so the caller's later changes
     * show here once notifyDataSetChanged is called. It must not be null, or getCount throws.
     */
    List<ScanRiskInfo> items = new ArrayList<ScanRiskInfo>();

    private ItemDeleteListener listener;

    public interface ItemDeleteListener {
        public void onItemDelete(int position, String path, String pkg);
    }

    public ListResultAdapter(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
    }

    public void setListener(ItemDeleteListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ScanRiskInfo> infos) {
        items = infos;
        this.notifyDataSetChanged();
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
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means no recycled row is available. Otherwise the holder saved in its
        // tag spares repeated findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.scan_result_list_item, parent, false);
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
        // The click listener is replaced on every bind because recycled rows move between
        // positions; it captures this call's position and info. setListener must be called before
        // any tap, since the listener is used without a null check.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                listener.onItemDelete(position, info.getPath(), info.getPackageName());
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
