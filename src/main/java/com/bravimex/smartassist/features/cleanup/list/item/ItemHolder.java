/*
 * View holder that inflates a layout and caches child views by id, with chainable setters for
 * text, images, visibility and checked state.
 */
package com.bravimex.smartassist.features.cleanup.list.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemHolder extends RecyclerView.ViewHolder {
    private Context context;
    /**
     * Filled lazily by findView, so each id is looked up in the view tree once it yields a view
     * and served from the cache afterwards.
     */
    private SparseArray<View> views;
    private View rootView;

    public ItemHolder(Context context, View rootView) {
        super(rootView);
        this.context = context;
        this.rootView = rootView;
        this.views = new SparseArray<>();
    }

    public static ItemHolder create(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView adds the view itself; parent still supplies
        // the layout params.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ItemHolder(context, view);
    }

    /**
     * The result type is inferred at the call site and cast unchecked, so asking for the wrong
     * view type fails with ClassCastException at the caller's assignment.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }


    /**
     * Each setter returns this, so calls chain, as in holder.setText2(titleId,
     * text).setVisible(iconId, true).
     */
    public ItemHolder setText2(int viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    public ItemHolder setImageResource2(int viewId, int resId) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public ItemHolder setImageDrawable2(int viewId, Drawable drawable) {
        ImageView imageView = findView(viewId);
        imageView.setImageDrawable(drawable);
        return this;
    }

    /**
     * Hidden views use GONE, so they take no layout space.
     */
    public ItemHolder setVisible(int viewId, boolean visible) {
        findView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ItemHolder setChecked2(int viewId, boolean checked) {
        // The id must name a view implementing Checkable, such as a CheckBox.
        Checkable checkable = findView(viewId);
        checkable.setChecked(checked);
        return this;
    }
}
