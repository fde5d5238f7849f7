/*
 * Binds one RubbishEntry to a child row of the cleanup tree and toggles the entry's selection.
 * bindViewHolder chooses the icon source and whether the description shows from the entry's type.
 * notifyPosition flips the checked flag and mirrors it into the underlying RubbishEntity status.
 * It then passes a signed size to the parent group, which updates its total and refreshes.
 */
package com.bravimex.smartassist.features.garbageclean.module.rubbish;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.garbageclean.module.adapter.base.ExpandableNode;
import com.bravimex.smartassist.features.garbageclean.module.adapter.base.NodeViewHolder;
import com.bravimex.smartassist.features.garbageclean.module.adapter.base.TreeNode;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.AppIconLoader;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.CleanupUtils;

import tmsdk.fg.module.cleanV2.RubbishEntity;

/**
 * Leaf row of the rubbish tree. Its parent must be a RubbishGroupItem, because bindViewHolder casts to
 * it to get a Context.
 */
public class RubbishChildItem extends TreeNode<RubbishEntry> {
    private Context context;
    private RubbishEntry item;
    private NodeViewHolder viewHolder;

    public RubbishChildItem(RubbishEntry item,ExpandableNode group,Context context) {
        super(item,group);
        this.context = context;
        this.item = item;


    }

    @Override
    protected int computeLayoutId() {
        return R.layout.cleanup_listview_child;
    }

    @Override
    public void bindViewHolder(NodeViewHolder holder) {
        this.viewHolder = holder;
        // Type 0 rows show only title and size. Type 1 gets its icon through AppIconLoader; any
        // other type gets it directly from CleanupUtils.getAppIcon.
        if (item.getType() == 0) {
            holder.setVisible(R.id.groupchild_imgv, false);
            holder.setVisible(R.id.groupchild_tv_description, false);
        } else {
            holder.setVisible(R.id.groupchild_imgv, true);
            holder.setVisible(R.id.groupchild_tv_description, true);
            if (item.getType() == 1) {
                AppIconLoader.getInstance().displayIcon(item.getName(),
                        (ImageView) holder.findView(R.id.groupchild_imgv),
                        ((RubbishGroupItem)this.getParent()).getContext());
            } else {
                holder.setImageDrawable(R.id.groupchild_imgv,
                        CleanupUtils.getAppIcon(item.getName(), ((RubbishGroupItem)this.getParent()).getContext()));

            }
            holder.setText(R.id.groupchild_tv_description, item.getSummary());
            holder.setVisible(R.id.groupchild_tv_description, true);
            holder.setText(R.id.groupchild_tv_description, item.getSummary());
        }
        holder.setText(R.id.groupchild_tv_titie, item.getTitle());
        holder.setText(R.id.groupchild_tv_size, CleanupUtils.formatSize(item.getSize()));
        holder.setChecked(R.id.groupchild_checkbox, item.isChecked());
        CheckBox checkBox=(CheckBox)holder.findView(R.id.groupchild_checkbox);
        // With clicks disabled, the checkbox only displays item.isChecked(); the toggle itself
        // happens in notifyPosition.
        checkBox.setClickable(false);

    }

    @Override
    public void notifyPosition(int position) {
        boolean check = !item.isChecked();
        item.setChecked(check);
        // Type 2 entries carry a list of entities and each one gets the new status. Every other
        // type must hold a single non-null entity. Status is 1 when checked and 0 when not.
        if (item.getType() == 2) {
            for (RubbishEntity e:item.getEntities()) {
                e.setStatus(check ? 1 : 0);
            }
        } else {
            item.getEntity().setStatus(check ? 1 : 0);
            }
        // The parent receives the size as a delta: checking an entry of size 4096 adds 4096 to the
        // group's total, and unchecking it subtracts 4096.
        parent.setSize(check ? item.getSize() : -item.getSize());
        mode.notifyItemChanged(position);
    }
}
