/*
 * Renders and toggles one cleanup entry under an expandable group row. bind fills the row from a
 * CleanupItem and picks the icon source by the item's type. dispatchClick flips the item's checked
 * flag, copies it to the RubbishEntity status, then passes the signed size change to the owning
 * group through setStableId, which keeps the group's selected total and its SizeListener in step.
 */
package com.bravimex.smartassist.features.cleanup.model;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.cleanup.list.item.BaseItem;
import com.bravimex.smartassist.features.cleanup.list.item.ExpandableItem;
import com.bravimex.smartassist.features.cleanup.list.item.ItemHolder;
import com.bravimex.smartassist.features.cleanup.util.CleanupUtils;
import com.bravimex.smartassist.features.cleanup.util.ImageLoader;

import tmsdk.fg.module.cleanV2.RubbishEntity;

/**
 * 垃圾列表Child的ItemView
 */

public class ChildItemView extends BaseItem<CleanupItem> {

    private Context context;
    private CleanupItem item;
    private ItemHolder holder;

    public ChildItemView(CleanupItem item, ExpandableItem owner, Context context) {
        super(item, owner);
        this.context = context;
        this.item = item;
    }

    @Override
    protected int computeLayoutId() {
        return R.layout.cleanup_listview_child;
    }

    /**
     *绑定
     * @param holder
     */
    @Override
    public void bind(ItemHolder holder) {
        this.holder = holder;
        // Type 0 rows show no icon or description. Type 1 treats the title as an apk file path
        // loaded through ImageLoader; any other type treats it as an installed package name.
        if(item.getType() == 0){
            holder.setVisible(R.id.groupchild_imgv,false);
            holder.setVisible(R.id.groupchild_tv_description,false);
        }else{
            holder.setVisible(R.id.groupchild_imgv,true);
            holder.setVisible(R.id.groupchild_tv_description,true);
            if(item.getType() == 1){
                // The context comes from the owner, so the owner must be a GroupItemView or the
                // cast throws.
                ImageLoader.getInstance().display(item.getTitle(), (ImageView) holder.findView(R.id.groupchild_imgv), ((GroupItemView) getOwner()).getContext());
            }else{
                holder.setImageDrawable2(R.id.groupchild_imgv, CleanupUtils.loadAppIcon(item.getTitle(), ((GroupItemView) getOwner()).getContext()));
            }
            holder.setText2(R.id.groupchild_tv_description, item.getDescription());
            holder.setVisible(R.id.groupchild_tv_description,true);
            holder.setText2(R.id.groupchild_tv_description,item.getDescription());
        }
        holder.setText2(R.id.groupchild_tv_titie, item.getPackageName());
        holder.setText2(R.id.groupchild_tv_size, CleanupUtils.formatSize(item.getSize()));
        // The box only mirrors item.isChecked and is made unclickable, so toggling goes through
        // dispatchClick.
        holder.setChecked2(R.id.groupchild_checkbox, item.isChecked());
        ((CheckBox)holder.findView(R.id.groupchild_checkbox)).setClickable(false);
    }

    /**
     *点击
     * @param idAndPosition
     */
    @Override
    public void dispatchClick(final int idAndPosition) {
        boolean checked = true;
        if(item.isChecked()){
            checked = false;
        }
        item.setChecked(checked);
        // Type 2 items update every entity in their list; other types update the single entity.
        // Status is 1 when checked and 0 when not.
        if(item.getType() == 2){
            for (RubbishEntity entity : item.getEntities()) {
                entity.setStatus(checked?1:0);
            }
        }else{
            item.getEntity().setStatus(checked?1:0);
        }
        // Sends a signed delta: checking a 2048-byte item adds 2048 to the group's selected size,
        // and unchecking subtracts it.
        owner.setStableId(checked ? item.getSize() : -item.getSize());
        adapter.notifyItemChanged(idAndPosition);
    }
}
