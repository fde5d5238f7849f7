/*
 * Shows a list of AudioVideoModel rows with a file name, a formatted size and a checkbox, and lets
 * a tap on a row toggle that model's checked flag. It plugs into CheckableAdapter by overriding
 * createHolder, bindHolder, getItemCount and setAllChecked. The holder is an inner class, so its
 * click handler reads and writes the adapter's own items list and reports through the adapter's
 * listener. The list given to the constructor is kept by reference and changed in place, so any
 * other holder of that list sees the flags change.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.audiovideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.cleanup.util.CleanupUtils;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.CheckableAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.bigfile.CheckedChangeListener;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.holder.SimilarPhotoViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频或者视频列表Adapter.
 *
 */
public class AudioVideoListAdapter extends CheckableAdapter {
    /**
     * The constructor replaces this initial empty list; a null argument leaves getItemCount at 0.
     */
    private List<AudioVideoModel> items = new ArrayList<>();
    private CheckedChangeListener listener;

    public AudioVideoListAdapter(List<AudioVideoModel> items, CheckedChangeListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public SimilarPhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        return new AudioVideoViewHolder(R.layout.fragment_bigfile_audio_video_list_item, parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void bindHolder(SimilarPhotoViewHolder holder, int position) {
        holder.bind(items, position);
    }

    /**
     * 设置全选或者取消.
     *
     */
    @Override
    public void setAllChecked(boolean isChecked) {
        // Sets the flag on every model, then refills the same list with the same objects in the
        // same order. The adapter is not notified here, so setPageAllChecked calls
        // notifyDataSetChanged right after.
        List<AudioVideoModel> imageInfos = new ArrayList<>();
        for (AudioVideoModel imageInfo : items) {
            imageInfo.checked = isChecked;
            imageInfos.add(imageInfo);
        }

        items.clear();
        items.addAll(imageInfos);
    }

    private class AudioVideoViewHolder extends SimilarPhotoViewHolder<List<AudioVideoModel>> {
        public TextView fileNameView;
        public TextView sizeView;
        public CheckBox checkBox;
        private LinearLayout container;

        public AudioVideoViewHolder(int layoutId, ViewGroup parent, int viewType) {
            super(layoutId, parent, viewType);

            fileNameView = (TextView) itemView.findViewById(R.id.audio_video_item_filename_view);
            sizeView = (TextView) itemView.findViewById(R.id.audio_video_item_size_view);
            checkBox = (CheckBox) itemView.findViewById(R.id.audio_video_item_checkbox);
            // The checkbox only displays the state; taps are handled by the row container below.
            checkBox.setClickable(false);

            container = (LinearLayout) itemView.findViewById(R.id.audio_video_item_container);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the row has
                    // no current position, and the tap is ignored then.
                    if (pos != -1) {
                        AudioVideoModel audioVideoModel = items.get(pos);
                        audioVideoModel.checked = !audioVideoModel.checked;
                        // Removing and reinserting the same object at pos keeps the list order;
                        // the checkbox shows the new value once the row is bound again.
                        items.remove(pos);
                        items.add(pos, audioVideoModel);
                        if (listener != null) {
                            listener.onItemChecked(audioVideoModel.checked, getAdapterPosition());
                        }
                    }
                }
            });
        }

        @Override
        public void bind(List<AudioVideoModel> audioVideoModels, int pos) {
            AudioVideoModel audioVideoModel = audioVideoModels.get(pos);

            fileNameView.setText(audioVideoModel.displayName);
            sizeView.setText(CleanupUtils.formatSize(audioVideoModel.size));
            checkBox.setChecked(audioVideoModel.checked);
        }
    }

}
