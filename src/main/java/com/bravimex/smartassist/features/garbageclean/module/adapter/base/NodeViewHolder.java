/*
 * Wraps one inflated row and gives nodes a chainable way to fill it in. create inflates the layout
 * whose id TreeAdapter also uses as the view type. findView looks child views up by id and caches
 * them for this holder. Each setter fetches its view through findView, applies one value and
 * returns the holder, so calls can be chained.
 */
package com.bravimex.smartassist.features.garbageclean.module.adapter.base;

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

public class NodeViewHolder extends RecyclerView.ViewHolder {
  private Context context;
  private View view;
  private SparseArray<View> views;

  public NodeViewHolder(Context context, View itemView) {
    super(itemView);
    this.context = context;
    this.view = itemView;
    views = new SparseArray<>();
  }

  public static NodeViewHolder create(Context context, ViewGroup parent, int layoutId){
    // attachToRoot is false because RecyclerView attaches the row itself.
    View view = LayoutInflater.from(context).inflate(layoutId, parent,false);
    return new NodeViewHolder(context,view);
  }

  /**
   * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException where
   * the result is assigned.
   */
  public <T extends View> T findView(int id){
    View view = views.get(id);
    if(view == null){
      view = this.view.findViewById(id);
      views.put(id,view);
    }
    return (T)view;
  }

  public NodeViewHolder setText(int id, String txt){
    TextView textView = findView(id);
    textView.setText(txt);
    return this;
  }

  public NodeViewHolder setImageResource(int id, int res){
    ImageView imageView = findView(id);
    imageView.setImageResource(res);
    return this;
  }

  public NodeViewHolder setImageDrawable(int id, Drawable drawable){
    ImageView imageView = findView(id);
    imageView.setImageDrawable(drawable);
    return this;
  }

  public NodeViewHolder setVisible(int id, boolean visible){
    View v = findView(id);
    // GONE rather than INVISIBLE, so a hidden view also gives up its space.
    v.setVisibility(visible?View.VISIBLE:View.GONE);
    return this;
  }

  public NodeViewHolder setChecked(int id, boolean checked){
    Checkable view = findView(id);
    view.setChecked(checked);
    return this;
  }
}
