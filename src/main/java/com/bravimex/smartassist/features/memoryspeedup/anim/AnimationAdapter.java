package com.bravimex.smartassist.features.memoryspeedup.anim;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Wraps an adapter and slides its first rows in from getConfig().translationY to their place, one
 * after the other, spread over getConfig().startDelay. Everything else goes to the wrapped adapter.
 */
public class AnimationAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final RecyclerView.Adapter<VH> adapter;
    private final Config config = new Config();
    private int maxVisibleItems = 0;
    private int lastAnimatedPosition = -1;

    public AnimationAdapter(RecyclerView.Adapter<VH> adapter, RecyclerView recyclerView) {
        this.adapter = adapter;
        setHasStableIds(adapter.hasStableIds());
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
    }

    public Config getConfig() {
        return config;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        adapter.onBindViewHolder(holder, position);
        // Each row animates once, the first time it is bound, and only the first visible ones.
        if (position > lastAnimatedPosition && position < maxVisibleItems) {
            lastAnimatedPosition = position;
            int count = Math.max(1, Math.min(getItemCount(), maxVisibleItems));
            holder.itemView.setTranslationY(config.translationY);
            holder.itemView.animate()
                    .translationY(0)
                    .setDuration(config.duration)
                    .setStartDelay((long) config.startDelay * position / count)
                    .start();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        adapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Timing of the slide-in: total stagger (ms), duration of one row (ms) and start offset (px).
     */
    public static class Config {
        private int startDelay = 0;
        private int duration = 300;
        private int translationY = 0;

        public void setStartDelay(int startDelay) {
            this.startDelay = startDelay;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setTranslationY(int translationY) {
            this.translationY = translationY;
        }
    }
}
