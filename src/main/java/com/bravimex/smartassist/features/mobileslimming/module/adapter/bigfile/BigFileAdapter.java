/*
 * Shows a flat list of BigFileItem rows, each with an icon, a name, a formatted size, a checkbox
 * that only displays state, and a divider, through the CheckableAdapter hooks. A tap on a row
 * container toggles that item's checked flag in the adapter's list and reports the new state and
 * the row position to the CheckedChangeListener. Each row's divider depends on the next item: it
 * is hidden on the last row, drawn full width where the next item's type differs, and inset on
 * both sides otherwise, so items grouped by type are visibly separated.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.bigfile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.cleanup.util.CleanupUtils;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.CheckableAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.holder.SimilarPhotoViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 大文件的Adapter.
 *
 */
public class BigFileAdapter extends CheckableAdapter {
    private List<BigFileItem> items;
    private CheckedChangeListener listener;
    private Context context;

    /**
     * This holder is an inner, non-static class, so its click handler and updateDivider use the
     * adapter's items, listener and context.
     */
    public class BigFileViewHolder extends SimilarPhotoViewHolder {
        public FrameLayout headerContainer;
        public CheckBox checkBox;
        public LinearLayout container;
        public TextView headerView;
        public TextView fileNameView;
        public TextView sizeView;
        public ImageView iconView;
        public ImageView divider;
        public BigFileViewHolder(int layoutId, ViewGroup parent, int viewType) {
            super(layoutId, parent, viewType);
            headerView = (TextView) itemView.findViewById(R.id.header_view);
            fileNameView = (TextView) itemView.findViewById(R.id.big_file_item_filename_view);
            sizeView = (TextView) itemView.findViewById(R.id.big_file_item_size_view);
            iconView = (ImageView) itemView.findViewById(R.id.big_file_item_icon_view);

            headerContainer = (FrameLayout) itemView.findViewById(R.id.header_view_container);
            container = (LinearLayout) itemView.findViewById(R.id.big_file_item_container);
            checkBox = (CheckBox) itemView.findViewById(R.id.big_file_item_checkbox);
            checkBox.setClickable(false);

            divider = (ImageView) itemView.findViewById(R.id.big_file_item_divide);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // Skips taps while the holder has no adapter position (-1) or when the
                    // position lies past the end of the list.
                    if(pos == -1 || pos > items.size() - 1
                            || items== null || items.size() == 0) {
                        return;
                    }
                    BigFileItem bigFileItem =  items.get(pos);
                    bigFileItem.checked = !bigFileItem.checked;
                    // Removing and reinserting the same object keeps the list order; the checkbox
                    // shows the new value once the row is bound again.
                    items.remove(pos);
                    items.add(pos, bigFileItem);
                    if(listener != null) {
                        listener.onItemChecked(bigFileItem.checked, getAdapterPosition());
                    }
                }
            });
        }

        // 更新分隔符的左右边距
        public void updateDivider(int dp) {
            if(divider != null){
                int marginSize = BigFileAdapter.dpToPx(context, dp);
                // Width and height are copied from the current params, so only the margins change.
                int height = divider.getLayoutParams().height;
                int width = divider.getLayoutParams().width;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,height);
                if(dp == 0 ) {
                    layoutParams.setMargins(0,0,0,0);
                }else{
                    layoutParams.setMargins(marginSize,0,marginSize,0);
                }

                // Made visible again because a recycled holder may still be GONE from having been
                // the last row.
                divider.setVisibility(View.VISIBLE);
                divider.setLayoutParams(layoutParams);
            }

        }
    }

    public BigFileAdapter(Context context, List<BigFileItem> items, CheckedChangeListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public SimilarPhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        return new BigFileViewHolder(R.layout.layout_big_file_list_item, parent, viewType);
    }

    @Override
    public void bindHolder(SimilarPhotoViewHolder holder, int position) {
        if (holder instanceof BigFileViewHolder) {
            BigFileViewHolder bigFileViewHolder = (BigFileViewHolder) holder;
            BigFileItem item = items.get(position);

            bigFileViewHolder.fileNameView.setText(item.fileName);
            bigFileViewHolder.sizeView.setText(CleanupUtils.formatSize(item.size));
            bigFileViewHolder.iconView.setBackgroundResource(item.iconRes);
            bigFileViewHolder.checkBox.setChecked(item.checked);

            // The last-row check runs first, so a one-item list hides its divider. The
            // last-row check runs before the type comparison, so position + 1 is always a valid
            // index there.
            if (position == items.size() - 1) {
               //最末项
                bigFileViewHolder.divider.setVisibility(View.GONE);
            } else if (item.type != items.get(position + 1).type) {
                // 同类型的最后一项
                bigFileViewHolder.updateDivider(0);
            } else if (position == 0) {
                // 首项
                bigFileViewHolder.updateDivider(18);
            } else {
                // Trace for types [0, 0, 8]: row 0 has a same-type item next and gets 18 dp
                // insets, row 1 comes before a type 8 item and gets 0, and row 2 is last and hides
                // its divider.
                bigFileViewHolder.updateDivider(18);
            }
        }
    }

    /**
     * dp转化为px.
     *
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 18 dp at
        // density 2.75 gives 49.5 + 0.5 = 50.
        return (int) (dp * density + 0.5f);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void setAllChecked(boolean isChecked) {
        // Every item is flagged and the same list is refilled with the same objects. No notify is
        // issued here, so rows redraw only when the caller notifies the adapter.
        List<BigFileItem> fileInfos = new ArrayList<>();

        for (BigFileItem fileInfo : items) {
            fileInfo.checked = isChecked;
            fileInfos.add(fileInfo);
        }

        items.clear();
        items.addAll(fileInfos);
    }

}
