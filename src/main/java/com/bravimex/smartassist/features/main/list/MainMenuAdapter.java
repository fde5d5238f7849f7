/*
 * Builds the home menu list from a flat list of AdInfo entries. getItemViewType maps each entry to
 * one of five view types, onCreateViewHolder inflates the layout for that type, and
 * onBindViewHolder hands the position to the holder's refresh method, which reads the entry from
 * items. Cells, long items and the special-clean entry report taps to the single
 * OnItemClickListener, passing their position and entry. Each ad holder creates its own AdLoader2
 * and records it in adLoaders, so that releaseAds can destroy all of them together.
 */
package com.bravimex.smartassist.features.main.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.view.RoundRectView;
import com.bravimex.smartassist.features.ads.AdPlacement;
import com.bravimex.smartassist.features.ads.ui.AdLoader2;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.AppInstallChecker;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.AppInfo;
import com.bravimex.smartassist.features.garbageclean.rubbish.RubbishCache;
import com.bravimex.smartassist.features.main.menu.MenuInfoParser.AdInfo;
import com.bravimex.smartassist.features.main.util.SystemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Home menu list that mixes cells, long items, titles, an ad slot and a special-clean entry,
 * chosen per item by AdInfo.eventId and by position.
 */
public class MainMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private OnItemClickListener listener;
    /**
     * The entries shown; setData replaces them, and each holder reads them by adapter position.
     */
    private List<AdInfo> items = new ArrayList<>();

    /**
     * Holds one loader per AdViewHolder ever created; entries are only added, never removed.
     */
    private List<AdLoader2> adLoaders = new ArrayList<>();

    public MainMenuAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The type numbers match those from getItemViewType; a number outside 0 to 4 would leave the
     * holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_main_list_long_item_view, parent, false);
            viewHolder = new AppViewHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_main_list_cell_view, parent, false);
            viewHolder = new CellViewHolder(view);
        }else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_main_list_title, parent, false);
            viewHolder = new TitleViewHolder(view);
        }else if (viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_main_list_ad_item_view, parent, false);
            viewHolder = new AdViewHolder(view);
        }else if (viewType == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_main_list_special_clean_item_view, parent, false);
            viewHolder = new SpecialCleanViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder classes are distinct, so exactly one branch matches, and that holder reads
        // its entry by position.
        if (holder instanceof AppViewHolder) {
            ((AppViewHolder)holder).refresh(position);
        } else if (holder instanceof CellViewHolder) {
            ((CellViewHolder)holder).refresh(position);
        } else if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder)holder).refresh(position);
        }else if (holder instanceof AdViewHolder) {
            ((AdViewHolder)holder).refresh(position);
        }else if (holder instanceof SpecialCleanViewHolder) {
            ((SpecialCleanViewHolder)holder).refresh(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // view types: 0 cell, 1 long item, 2 title, 3 ad, 4 special clean
    @Override
    public int getItemViewType(int position) {
        // The eventId checks come before the position test, so an ad, title or special-clean entry
        // keeps its type anywhere in the list. Other entries are cells at positions 0 to 4 and
        // long items from position 5 on: an entry at position 4 is a cell, and one at position 5
        // is a long item.
        AdInfo adInfo = items.get(position);
        if ("ADVERTISING_AREA".equals(adInfo.eventId)){
            return 3;
        }else if("FAVORITE_TOOLS_TITLE".equals(adInfo.eventId) || "SPECIAL_CLEAN".equals(adInfo.eventId)){
            return 2;
        }else if("SPECAIL_CLEAN_EVENT_ID".equals(adInfo.eventId)){
            return 4;
        }else if(position > 4){
            return 1;
        }else{
            return 0;
        }
    }

    /**
     * Null or empty input leaves the list empty. The entries are copied into items and no change
     * is notified, so the caller has to call a notify method for the RecyclerView to redraw.
     */
    public void setData(List<AdInfo> adInfos) {
        items.clear();
        if(adInfos == null || adInfos.size() == 0) {
            return;
        }
        LogUtil.logWarn("MainMenuRecyclerAdapter", "setData size:" + adInfos.size());
        items.addAll(adInfos);
    }

    /**
     * Shows the label and icon of the app named by the entry's packageName, both looked up through
     * AppInstallChecker, and reports taps on its container.
     */
    public class SpecialCleanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nameView;
        ImageView iconView;
        FrameLayout container;
        /**
         * Set by refresh and passed with item to the listener when the container is tapped.
         */
        int position;
        AdInfo item;

        public SpecialCleanViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.special_clean_app_name);
            iconView = (ImageView) itemView.findViewById(R.id.special_clean_app_icon);
            container = (FrameLayout) itemView.findViewById(R.id.special_clean_container);
            container.setOnClickListener(this);
        }

        public void refresh(int position) {
            this. position = position;
            LogUtil.logWarn("MainMenuRecyclerAdapter", "FavoriteTitleViewHolder refresh position:" + position);
            AdInfo adInfo = items.get(position);
            item = adInfo;
            Drawable specialCleanAppIcon = AppInstallChecker.getAppIconByPackage(context, adInfo.packageName);
            String specialCleanAppName = AppInstallChecker.getAppLabel(context, adInfo.packageName);
            iconView.setImageDrawable(specialCleanAppIcon);
            nameView.setText(specialCleanAppName);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // The container is the only view given this listener, so this case handles every
                // tap.
                case R.id.special_clean_container:{
                    if(listener != null){
                        listener.onItemClick(position, item);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Shows only the text from titleResId and handles no clicks.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.favorite_title);
        }

        public void refresh(int position) {
            LogUtil.logWarn("MainMenuRecyclerAdapter", "TitleViewHolder refresh position:" + position);
            AdInfo adInfo = items.get(position);
            titleView.setText(adInfo.titleResId);
        }
    }

    /**
     * Each holder owns one AdLoader2 built on the application context and registered in adLoaders;
     * a loaded ad view is placed into the holder's container.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder{
        FrameLayout container;
        AdLoader2 adLoader2;

        public AdViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.main_long_item_ad);
            adLoader2 = new AdLoader2(context.getApplicationContext());
            adLoaders.add(adLoader2);
            adLoader2.setStateListener(new AdLoader2.AdStateListener() {
                @Override
                public void onAdSuccess() {
                    // When getSimpleAdView returns null, nothing is added to the container.
                    View adView = adLoader2.getSimpleAdView();
                    LogUtil.logInfo("MainMenuRecyclerAdapter", "get adv success" + " and simple view is null == " + (adView == null));
                    if (adView != null){
                        // A view can have only one parent, and addView throws if it still has one,
                        // so the ad view is first detached from any previous parent. ViewGroup
                        // types such as AdapterView throw UnsupportedOperationException from
                        // removeView; that is logged and the add still runs.
                        ViewGroup parent = (ViewGroup) adView.getParent();
                        if (parent != null) {
                            try {
                                parent.removeView(adView);
                            }catch (UnsupportedOperationException e){
                                LogUtil.logWarn("MainMenuRecyclerAdapter", "UnsupportedOperationException()");
                            }
                        }
                        container.addView(adView, createLayoutParams());
                    }
                }
                @Override
                public void onAdFailed() {}
            });
        }

        /**
         * Every bind starts a load for the home page placement. The position is not used, and the
         * view arrives later through onAdSuccess.
         */
        public void refresh(int position) {
            LogUtil.logInfo("MainMenuRecyclerAdapter", "ad refresh");
            adLoader2.loadAdsForScene(AdPlacement.HOME_PAGE);

        }

        private FrameLayout.LayoutParams createLayoutParams() {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // Margins are raw pixels: 20 above and 20 below the ad.
            params.bottomMargin = 20;
            params.topMargin = 20;
            return params;
        }
    }

    /**
     * Long list item: the label comes from titleResId, the icon from descResId and the summary
     * from iconResId.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView iconView;
        TextView labelView;
        TextView summaryView;
        FrameLayout container;

        /**
         * Stays -1 until the first refresh, and onClick ignores taps while it is -1.
         */
        int position = -1;
        AdInfo item;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            labelView = (TextView) itemView.findViewById(R.id.app_label);
            summaryView = (TextView) itemView.findViewById(R.id.app_summary);
            container = (FrameLayout) itemView.findViewById(R.id.main_long_item_container);
            container.setOnClickListener(this);
        }

        public void refresh(int position) {
            this.position = position;
            AdInfo adInfo = items.get(position);
            item = adInfo;
            labelView.setText(adInfo.titleResId);
            iconView.setImageResource(adInfo.descResId);
            // Ad items hide the summary. An iconResId of 0 also hides it, so a recycled holder
            // shows no text from its previous bind.
            if("ADVERTISING_AREA".equals(adInfo.eventId) || adInfo.iconResId == 0){
                summaryView.setVisibility(View.GONE);
            }else if (adInfo.iconResId != 0){
                summaryView.setVisibility(View.VISIBLE);
                summaryView.setText(adInfo.iconResId);
            }
        }

        @Override
        public void onClick(View v) {
            if (position != -1) {
                switch (v.getId()){
                    case R.id.main_long_item_container:{
                        if(listener != null){
                            listener.onItemClick(position, item);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Grid cell with two badges: a rubbish-size badge for the CLEAN_UP_MANAGER entry and an
     * update-count badge for the UPGRADE entry.
     */
    public class CellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView iconView;
        TextView labelView;
        RoundRectView garbageSizeView;
        RoundRectView updateNumView;
        LinearLayout container;

        int position;
        AdInfo item;

        public CellViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            labelView = (TextView) itemView.findViewById(R.id.app_label);
            garbageSizeView = (RoundRectView) itemView.findViewById(R.id.garbage_size);
            updateNumView = (RoundRectView) itemView.findViewById(R.id.app_update_num);
            container = (LinearLayout) itemView.findViewById(R.id.cell_item_container);
            container.setOnClickListener(this);
        }

        public void refresh(int position) {
            this.position = position;
            AdInfo adInfo = items.get(position);
            item = adInfo;

            //垃圾清理缓存显示
            if("CLEAN_UP_MANAGER".equals(adInfo.eventId)
                    && !RubbishCache.getInstance().isScanExpired()
                    && RubbishCache.getInstance().getRubbishSize() != 0){
                // Shown only while the cached scan has not expired and found a nonzero size; the
                // badge text is the formatted AppInfo's getName() followed by its getPath().
                AppInfo returnInfo = SystemInfo.formatStorageSizeDetailed(RubbishCache.getInstance().getRubbishSize());
                garbageSizeView.setTextContent(returnInfo.getName() + returnInfo.getPath());
                garbageSizeView.setVisibility(View.VISIBLE);
            }else if("UPGRADE".equals(adInfo.eventId)){
                garbageSizeView.setVisibility(View.GONE);
                // The count is read from the "update_save_data" preferences under "update_count",
                // defaulting to 0. A positive count is shown as text; otherwise the badge turns
                // INVISIBLE and keeps its layout space.
                SharedPreferences mPreferences = context.getSharedPreferences("update_save_data", Context.MODE_PRIVATE);
                int updateCount = mPreferences.getInt("update_count", 0);
                if (updateCount > 0) {
                    updateNumView.setTextContent(String.valueOf(updateCount));
                    updateNumView.setVisibility(View.VISIBLE);
                }else {
                    updateNumView.setVisibility(View.INVISIBLE);
                }
            }else{
                // INVISIBLE hides the size badge but keeps its space, so the cells keep the same
                // layout.
                garbageSizeView.setVisibility(View.INVISIBLE);
            }

            labelView.setText(adInfo.titleResId);
            // The icon comes from idResId; the two-argument getDrawable with a null theme needs
            // API level 21 or later.
            iconView.setImageDrawable(context.getResources().getDrawable(adInfo.idResId, null));
        }

        @Override
        public void onClick(View v) {
            if (position != -1) {
                switch (v.getId()){
                    case R.id.cell_item_container:{
                        if(listener != null){
                            listener.onItemClick(position, item);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Receives the adapter position and the entry when a cell, a long item or the special-clean
     * entry is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, AdInfo item);
    }

    /**
     * Destroys every loader created by ad holders while holding the list's lock. The list itself
     * is kept, so the loaders stay referenced after this call.
     */
    public void releaseAds() {
        synchronized (adLoaders) {
            if (adLoaders != null && !adLoaders.isEmpty()) {
                for (AdLoader2 loader : adLoaders) {
                    loader.destroy();
                }
            }
        }
    }
}
