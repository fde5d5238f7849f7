/*
 * Supplies the mobileslimming_audio_video_files drawable and mobile_slimming_audio_video_files
 * string ids to ModuleItem.
 */
package com.bravimex.smartassist.features.mobileslimming.module.category;

import com.bravimex.smartassist.R;

public class AudioVideoCategory extends ModuleItem {
    public AudioVideoCategory() {
        super(R.drawable.mobileslimming_audio_video_files, R.string.mobile_slimming_audio_video_files);
    }
}
