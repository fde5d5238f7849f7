/*
 * Builds the two pages of a ViewPager: page 0 lists model.getImageItems() with the no-audio
 * message, and page 1 lists model.getVideoItems() with the no-video message. Each page is a
 * RecyclerView backed by an AudioVideoListAdapter, or an empty-state view when its list is empty.
 * Pages are cached in pageViews by position from instantiateItem until destroyItem drops them, and
 * notifyPageChanged and setPageAllChecked reach a page's list through that cache. This adapter
 * registers itself as each list's CheckedChangeListener and passes row toggles on to the listener
 * given to its constructor.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.audiovideo;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.bigfile.CheckedChangeListener;
import com.bravimex.smartassist.features.mobileslimming.scan.SpaceController2;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频或者视频viewPage有关的Adapter.
 *
 */
public class AudioVideoPagerAdapter extends PagerAdapter implements CheckedChangeListener {
    private Context context;
    private SpaceController2 model;
    protected SparseArray<View> pageViews;
    private CheckedChangeListener listener;

    public AudioVideoPagerAdapter(Context context, CheckedChangeListener listener) {
        super();
        this.context = context;
        model = SpaceController2.getInstance();
        pageViews = new SparseArray<>();
        this.listener = listener;
    }


    @Override
    public int getCount() {
        // Fixed at two, so the ViewPager only asks createPage for positions 0 and 1, and the
        // default switch branch with emptyMessageId -1 is not reached from it.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every pager notifyDataSetChanged destroy and re-instantiate both
        // pages, which is how notifyPageChanged swaps an emptied list for its empty message.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Dropping the cache entry means the page is inflated fresh the next time it is
        // instantiated.
        pageViews.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    public View createPage(ViewGroup container, int position) {
        View pageView = pageViews.get(position);
        LogUtil.logWarn("AudioVideoPagerAdapter", "position:"+ position);
        // Only a newly inflated page is added to the container, after being inflated with a null
        // parent; a cached page is reused as it is.
        if (pageView == null) {
            LogUtil.logWarn("AudioVideoPagerAdapter", "view is null");
            pageView = LayoutInflater.from(context)
                    .inflate(R.layout.fragment_bigfile_audio_video_page_item, null);
            pageViews.put(position, pageView);
            container.addView(pageViews.get(position));
        }
        LinearLayout emptyContainer = (LinearLayout) pageView.
                findViewById(R.id.bigfile_pager_audio_video_empty_container);
        TextView emptyText = (TextView) pageView.findViewById(R.id.bigfile__audio_video_empty_message);
        RecyclerView recyclerView = (RecyclerView) pageView.
                findViewById(R.id.recyclerview_audio_video);
        List<AudioVideoModel> audioVideoModels = new ArrayList<>();
        int emptyMessageId = -1;
        switch (position) {
            case 0:
                audioVideoModels = model.getImageItems();
                emptyMessageId = R.string.mobile_slimming_no_audio_message;
                break;
            case 1:
                audioVideoModels = model.getVideoItems();
                emptyMessageId = R.string.mobile_slimming_no_video_message;
                break;
            default:
                break;
        }

        // Each call binds the list to a new adapter. An empty list hides the RecyclerView and
        // shows the page's message instead.
        if(audioVideoModels.size() > 0) {
            AudioVideoListAdapter audioVideoListAdapter = new AudioVideoListAdapter(audioVideoModels, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(audioVideoListAdapter);
            audioVideoListAdapter.notifyDataSetChanged();
        }else{
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setText(emptyMessageId);
        }

        return pageView;
    }

    /**
     * 刷新音频或者视音频页面.
     *
     */
    public void notifyPageChanged(int position) {
        // Returns early when the position is not below the number of cached pages, or when no page
        // is cached at that key.
        if (position > pageViews.size() - 1) {
            LogUtil.logWarn("AudioVideoPagerAdapter", "notifyDataSetChanged,position is out of range");
            return;
        }
        View pageView = pageViews.get(position);
        if (pageView == null) {
            LogUtil.logWarn("AudioVideoPagerAdapter", "notifyDataSetChanged,view is null");
            return;
        }
        RecyclerView recyclerView = (RecyclerView) pageView.
                findViewById(R.id.recyclerview_audio_video);
        if(recyclerView == null) {
            LogUtil.logWarn("AudioVideoPagerAdapter", "notifyDataSetChanged,recyclerView is null");
            return;
        }
        if(recyclerView.getAdapter() == null) {
            LogUtil.logWarn("AudioVideoPagerAdapter", "notifyDataSetChanged,getAdapter is null");
            return;
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        // Once the page's list holds no items, the pager is notified, so both pages are rebuilt
        // and createPage shows the empty message. For example, page 1 with a count of 0 comes back
        // with the no-video text.
        if (recyclerView.getAdapter().getItemCount() == 0) {
            LogUtil.logWarn("AudioVideoPagerAdapter", "notifyDataSetChanged,getAdapter count is 0");
            notifyDataSetChanged();
        }
    }


    /**
     * 设置全选或者取消.
     *
     */
    public void setPageAllChecked(int position, boolean isChecked) {
        if (position > pageViews.size() - 1) {
            LogUtil.logWarn("AudioVideoPagerAdapter", "setAllChecked,position is out of range");
            return;
        }
        View pageView = pageViews.get(position);
        if (pageView == null) {
            LogUtil.logWarn("AudioVideoPagerAdapter", "setAllChecked,view is null");
            return;
        }
        RecyclerView recyclerView = (RecyclerView) pageView.
                findViewById(R.id.recyclerview_audio_video);
        if(recyclerView == null) {
            LogUtil.logWarn("AudioVideoPagerAdapter", "setAllChecked,recyclerView is null");
            return;
        }
        if(recyclerView.getAdapter() == null) {
            LogUtil.logWarn("AudioVideoPagerAdapter", "setAllChecked,getAdapter is null");
            return;
        }

        // The cast holds because createPage only sets AudioVideoListAdapter instances.
        // setAllChecked changes only the models, so notifyDataSetChanged must follow to redraw the
        // checkboxes.
        AudioVideoListAdapter adapter = (AudioVideoListAdapter) recyclerView.getAdapter();
        adapter.setAllChecked(isChecked);
        adapter.notifyDataSetChanged();
    }

    // 回调,转发给外部监听
    @Override
    public void onItemChecked(Boolean isChecked, int position) {
        // The position is the row index inside whichever page's list fired, and both pages report
        // the same way, so the page index is not part of the callback.
        if (listener != null) {
            listener.onItemChecked(isChecked, position);
        }
    }
}
