/*
 * Binds a RubbishGroup to an expandable row and builds RubbishChildItem children from the group's
 * entries. Kind 2 groups render as header rows without a sum or checkbox. Other groups show an
 * icon, their selected size and a select-all checkbox. A child toggle calls setSize with a signed
 * delta, and a select-all click calls setAllChecked. Both adjust the group's total and forward the
 * delta to the OnSizeCallback, if one is set.
 */
package com.bravimex.smartassist.features.garbageclean.module.rubbish;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.garbageclean.module.adapter.base.ExpandableNode;
import com.bravimex.smartassist.features.garbageclean.module.adapter.base.NodeViewHolder;
import com.bravimex.smartassist.features.garbageclean.module.adapter.base.TreeNode;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.CleanupUtils;
import com.bravimex.smartassist.features.garbageclean.module.listener.OnSizeCallback;

import java.util.ArrayList;
import java.util.List;

import tmsdk.fg.module.cleanV2.RubbishEntity;

public class RubbishGroupItem extends ExpandableNode<RubbishGroup> {
    private Context context;
    private List<RubbishEntry> items;
    /**
     * Receives each size delta from this group, so a listener can keep an overall figure in step;
     * nothing is reported while it is null.
     */
    private OnSizeCallback listener4;

    private RubbishGroup group;
    public RubbishGroupItem(RubbishGroup group,Context context) {
        super(group);
        this.context = context;
    }

    @Override
    protected List<TreeNode> loadChildren(RubbishGroup value) {
        // group and items are only assigned here, so bindViewHolder and setAllChecked rely on
        // loadChildren having run first.
        group = value;
        items = value.getChildren();
        List<TreeNode> nodes = new ArrayList<>();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    nodes.add(new RubbishChildItem(items.get(i), this, this.context));
                }
            }
        return nodes;
    }

    @Override
    protected int computeLayoutId() {
        return R.layout.cleanup_listview_group_expandable;
    }

    @Override
    public void bindViewHolder(NodeViewHolder holder) {
        if (group.getKind() == 2) {
            holder.setVisible(R.id.group_expandable_tv_sum, false);
            holder.setVisible(R.id.group_expandable_checkbox_container, false);
            holder.setImageResource(R.id.group_expandable_imgv, group.getLevel());
            holder.setText(R.id.group_expandable_tv_titie, group.getLabel());
            holder.setText(R.id.group_expandable_tv_choice, group.getKey());
        }
        else{
            holder.setVisible(R.id.group_expandable_tv_sum, true);
            holder.setVisible(R.id.group_expandable_checkbox_container, true);
            // A non-zero level is used as a drawable resource id. With level 0, a null or empty
            // name gets the default uninstall icon; otherwise the app icon is looked up by name.
            if (group.getLevel() != 0) {
                holder.setImageResource(R.id.group_expandable_imgv, group.getLevel());
            } else if (group.getName()==null||group.getName().isEmpty()){
                holder.setImageDrawable(R.id.group_expandable_imgv,
                        context.getResources().getDrawable(R.drawable.cleanup_uninstall_default_icon));
            } else {
                holder.setImageDrawable(R.id.group_expandable_imgv,
                    CleanupUtils.getAppIcon(group.getName(), this.context));
            }
            holder.setText(R.id.group_expandable_tv_titie, group.getLabel());
            holder.setText(R.id.group_expandable_tv_choice, group.getKey());
            holder.setText(R.id.group_expandable_tv_sum, CleanupUtils.formatSize(group.getSizeSelected()));
            RelativeLayout relativeLayout = ((RelativeLayout) holder.findView(R.id.group_expandable_checkbox_container));
            final CheckBox checkBox = (CheckBox) holder.findView(R.id.group_expandable_checkbox);
            // Recomputed from the children on each bind, so the box reflects their current checked
            // flags.
            checkBox.setChecked(isAllChecked());
            relativeLayout.setOnClickListener(new View.OnClickListener() {
             @Override public void onClick(View v) {
             // The click applies the opposite of the box's shown state to every child at once,
             // then refreshes the whole list so the child rows rebind too.
             setAllChecked(!checkBox.isChecked());
             mode.notifyDataSetChanged();
             }
            });
        }
    }

    private void setAllChecked(boolean check) {
        long size;
        // Checking sets the total to sizeSelected and reports the difference: a total of 300 with
        // sizeSelected 1000 yields a delta of 700. Unchecking reports minus the total and zeroes
        // it, so a total of 1000 yields -1000.
        if (check) {
            size = group.getSizeSelected() - group.getSizeTotal();
            group.setSizeTotal(group.getSizeSelected());
        } else {
            size = -group.getSizeTotal();
            group.setSizeTotal(0);
        }
        if (items != null && !items.isEmpty()) {
            for (RubbishEntry it : items) {
                it.setChecked(check);
                // An entry with a single entity updates just that one; otherwise each entity in
                // its list is updated, and entries with neither are skipped.
                if (it.getEntity() != null) {
                    it.getEntity().setStatus(check ? 1 : 0);
                } else {
                    List<RubbishEntity> entities = it.getEntities();
                    if (entities == null || entities.isEmpty()) {
                        continue;
                    }
                    for (RubbishEntity entity : entities) {
                        entity.setStatus(check ? 1 : 0);
                    }
                }
            }
        }
        if(listener4!=null){
            listener4.onSize(size);
        }
    }

    private boolean isAllChecked() {
        // A missing or empty child list counts as all checked, so such a group shows a ticked box.
        if (items == null || items.isEmpty()) {
            return true;
        }
        for (RubbishEntry item : items) {
            if (!item.isChecked()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void notifyPosition(int position) {
        // Only the group's selected flag flips here; no size is reported and no row is refreshed.
        boolean select = !group.isSelected();
        group.setSelected(select);
    }

    @Override
    public void setSize(long size) {
        // Adds the child's signed delta to sizeTotal, forwards the same delta to the listener,
        // then rebinds this row. For example, a total of 1000 with a delta of 4096 becomes 5096.
        long temp = group.getSizeTotal();
        temp += size;
        this.group.setSizeTotal(temp);
        if(listener4!=null){
            listener4.onSize(size);
        }
        int pos = mode.indexOf(this);
        mode.notifyItemChanged(pos);
    }
    public void setListener(OnSizeCallback listener4){
        this.listener4 = listener4;
    }
    public Context getContext(){
        return context;
    }
}
