/*
 * Binds drawer items to list rows and launches their targets on click. getView inflates or reuses
 * a row and skips rebinding when the reused row already shows the same item. Separators render as
 * subtitle headers. Other items render as icon-and-label rows whose click either sends feedback or
 * starts the item's component.
 */
package com.bravimex.smartassist.features.main.menu;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.main.FeedbackActivity;
import com.bravimex.smartassist.features.main.menu.MenuInfoParser.AdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation drawer menu list adapter.
 */
public class MenuAdapter extends BaseAdapter {

  private final LayoutInflater inflater;

  private List<AdInfo> items = new ArrayList<AdInfo>();
  private final Activity activity;

  public MenuAdapter(Activity activity) {
    this.activity = activity;
    this.inflater = LayoutInflater.from(this.activity);

  }

  /**
   * Copies the elements rather than keeping the caller's list; null or empty input leaves the
   * adapter empty. Observers are not notified here.
   */
  public void setItems(List<AdInfo> list) {
    this.items.clear();
    if (list != null && list.size() > 0) {
      this.items.addAll(list);
    }
  }

  @Override public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override public Object getItem(int position) {
    return items == null ? null : items.get(position);
  }

  /**
   * Every row reports id 0.
   */
  @Override public long getItemId(int position) {
    return 0;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;

    // The holder is stored as the row's tag so reused rows skip the view lookups.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.main_left_drawer_list_item, parent, false);
      holder = new ViewHolder();
      holder.itemLayout = convertView.findViewById(R.id.list_item);
      holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
      holder.label = (TextView) convertView.findViewById(R.id.item_content);
      holder.subtitleLayout = convertView.findViewById(R.id.subtitle_item);
      holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle_text);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    final AdInfo item = items.get(position);
    // Compared by identity: a reused row already bound to the same item object keeps its views and
    // click listener.
    if (item != holder.boundItem) {
      holder.boundItem = item;

      // Enabled items without an icon resource are separators. Only the subtitle shows, with text
      // from titleResId, and no click listener is set.
      if (item.isEnabled() &&
          item.getIdResId() == 0) {
        holder.itemLayout.setVisibility(View.GONE);
        holder.subtitleLayout.setVisibility(View.VISIBLE);
        holder.subtitle.setText(item.getTitleResId());
      } else {
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.subtitleLayout.setVisibility(View.GONE);

        // Enabled items take icon and title from resource ids. Disabled ones use the drawable and
        // label carried by the item.
        if (item.isEnabled()) {
          holder.icon.setImageResource(item.getIdResId());
          holder.label.setText(item.getTitleResId());
        } else {
          holder.icon.setImageDrawable(item.getIconDrawable());
          holder.label.setText(item.getLabel());
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Feedback is sent by email and recorded as an event, except in monkey test runs,
            // where the click does nothing.
            if ("FEEDBACK".equals(item.getEventId())) {
              if (!ActivityManager.isUserAMonkey()) {
                FeedbackActivity.sendFeedbackEmail2(activity);
                AppHelper.recordEvent("FEEDBACK");
              }
            } else {
              Intent intent = new Intent(Intent.ACTION_VIEW);
              // The component string is parsed in package/class form; startForResult items launch
              // with request code 0.
              intent.setComponent(ComponentName.unflattenFromString(item.getComponentName()));

              boolean startForResult = item.isStartForResult();
              if (startForResult) {
                activity.startActivityForResult(intent, 0);
              } else {
                activity.startActivity(intent);
              }
            }
          }
        });
      }
    }
    return convertView;
  }

  private static class ViewHolder {
    View itemLayout;
    ImageView icon;
    TextView label;

    View subtitleLayout;
    TextView subtitle;

    MenuInfoParser.AdInfo boundItem;
  }
}
