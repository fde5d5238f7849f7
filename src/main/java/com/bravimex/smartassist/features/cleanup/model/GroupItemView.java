/*
 * Drives an expandable group row in the cleanup list and keeps the group's selected byte total
 * consistent with its children. loadChildren wraps each CleanupItem in a ChildItemView owned by
 * this row. Child clicks report signed size deltas back through setStableId, and the group
 * checkbox checks or clears every child at once through setAllChildrenChecked. Both paths update
 * CleanupGroup.selectedSize and pass the same delta to the SizeListener, so an outside total can
 * be kept by summing deltas.
 */
package com.bravimex.smartassist.features.cleanup.model;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.cleanup.callback.SizeListener;
import com.bravimex.smartassist.features.cleanup.list.item.BaseItem;
import com.bravimex.smartassist.features.cleanup.list.item.ExpandableItem;
import com.bravimex.smartassist.features.cleanup.list.item.ItemHolder;
import com.bravimex.smartassist.features.cleanup.util.CleanupUtils;

import java.util.ArrayList;
import java.util.List;

import tmsdk.fg.module.cleanV2.RubbishEntity;

/**
 * 可展开的垃圾分组ItemView
 */

public class GroupItemView extends ExpandableItem<CleanupGroup> {

    private CleanupGroup group;
    private Context context;
    private List<CleanupItem> children2;
    private SizeListener sizeListener;

    public GroupItemView(CleanupGroup group, Context context) {
        super(group);
        this.context = context;
    }

    @Override
    protected List<BaseItem> loadChildren(CleanupGroup group) {
        // group is assigned only here, so bind, dispatchClick and setStableId need loadChildren to
        // have run first. The child list is kept by reference, so select-all acts on the same
        // CleanupItem objects the child rows show. A null list gives a group with no rows.
        this.group = group;
        children2 = group.getChildren();
        List<BaseItem> items = new ArrayList<BaseItem>();
        if(children2 != null){
            for (int i = 0; i < children2.size(); i++) {
                items.add(new ChildItemView(children2.get(i), this, context));
            }
        }

        return items;
    }

    @Override
    protected int computeLayoutId() {
        return R.layout.cleanup_listview_group_expandable;
    }

    /**
     *绑定ItemView
     * @param holder
     */
    @Override
    public void bind(ItemHolder holder) {
        // Type 2 groups show only icon and title, with no selection controls.
        if(group.getType() == 2){
            holder.setVisible(R.id.group_expandable_tv_choice,false);
            holder.setVisible(R.id.group_expandable_tv_sum,false);
            holder.setVisible(R.id.group_expandable_checkbox_container, false);
            holder.setImageResource2(R.id.group_expandable_imgv, group.getIconRes());
            holder.setText2(R.id.group_expandable_tv_titie, group.getTitle());
        }else{
            holder.setVisible(R.id.group_expandable_tv_choice,true);
            holder.setVisible(R.id.group_expandable_tv_sum, true);
            holder.setVisible(R.id.group_expandable_checkbox_container, true);
            if (group.getIconRes() != 0) {
                holder.setImageResource2(R.id.group_expandable_imgv, group.getIconRes());
            } else if (group.getIconPath() != null && !group.getIconPath().isEmpty()) {
                holder.setImageDrawable2(R.id.group_expandable_imgv, CleanupUtils.loadAppIcon(group.getIconPath(), context));
            } else {
                holder.setImageDrawable2(R.id.group_expandable_imgv, context.getResources().getDrawable(R.drawable.cleanup_uninstall_default_icon));
            }
            holder.setText2(R.id.group_expandable_tv_titie, group.getTitle());
            holder.setText2(R.id.group_expandable_tv_choice, context.getResources().getString(R.string.cleanup_selected) + " " + CleanupUtils.formatSize(group.getSelectedSize()));
            holder.setText2(R.id.group_expandable_tv_sum, CleanupUtils.formatSize(group.getTotalSize()));
            RelativeLayout checkboxContainer = (RelativeLayout) holder.findView(R.id.group_expandable_checkbox_container);
            final CheckBox checkBox = (CheckBox) holder.findView(R.id.group_expandable_checkbox);
            // Recomputed from the children on each bind, so it is on only when every child is
            // checked; a null or empty child list also counts as all checked.
            checkBox.setChecked(isAllChildrenChecked());
            checkboxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the box state from before the click, so clicking a partly checked group
                    // checks every child. notifyDataSetChanged then redraws the group and all
                    // child rows.
                    setAllChildrenChecked(!checkBox.isChecked());
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 设置全部子项选中状态
     * @param checked
     */
    private void setAllChildrenChecked(boolean checked){
        // Checking sets selected to total and reports the difference; total 10 MB with 4 MB
        // selected reports +6 MB. Clearing reports minus the selected size, here -4 MB, and sets
        // it to 0.
        long deltaSize;
        if(checked){
            deltaSize = group.getTotalSize() - group.getSelectedSize();
            group.setSelectedSize(group.getTotalSize());
        }else{
            deltaSize = - group.getSelectedSize();
            group.setSelectedSize(0);
        }
        if(children2 != null && !children2.isEmpty()){
            for (CleanupItem item : children2) {
                item.setChecked(checked);
                // A child with a single entity updates only that one; otherwise its entity list,
                // if any, is updated. Status is 1 for checked and 0 for cleared.
                if(item.getEntity() != null){
                    item.getEntity().setStatus(checked?1:0);
                }else{
                    List<RubbishEntity> rubbishEntities = item.getEntities();
                    if(rubbishEntities != null && !rubbishEntities.isEmpty()){
                        for (RubbishEntity entity : rubbishEntities) {
                            entity.setStatus(checked?1:0);
                        }
                    }
                }
            }
        }
        // The listener gets one call with the combined delta, not one per child.
        if(sizeListener != null){
            sizeListener.onSizeChanged(deltaSize);
        }
    }

    /**
     * 全部子项是否选中
     * @return
     */
    private boolean isAllChildrenChecked(){
        if(children2 != null && !children2.isEmpty()){
            for(CleanupItem item : children2){
                if(!item.isChecked()){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 点击分组
     * @param idAndPosition
     */
    @Override
    public void dispatchClick(int idAndPosition) {
        // Flips only the group's own checked flag; children and sizes stay as they are.
        boolean groupChecked = true;
        if(group.isChecked()){
            groupChecked = false;
        }
        group.setChecked(groupChecked);
    }

    /**
     * 子项大小变化时更新分组已选大小并通知
     * @param deltaSize
     */
    @Override
    public void setStableId(long deltaSize){
        // Reached from ChildItemView.dispatchClick with the child's size, positive when checked
        // and negative when cleared. The group row is then redrawn at its current adapter index so
        // the new selected size shows.
        group.setSelectedSize(group.getSelectedSize() + deltaSize);
        if(sizeListener != null){
            sizeListener.onSizeChanged(deltaSize);
        }
        adapter.notifyItemChanged(adapter.indexOf(this));
    }

    public void setSizeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public Context getContext() {
        return context;
    }
}
