/*
 * Supplies the mobileslimming_similar_photos drawable and mobile_slimming_similar_photos string
 * ids to ModuleItem.
 */
package com.bravimex.smartassist.features.mobileslimming.module.category;

import com.bravimex.smartassist.R;

public class SimilarPhotosCategory extends ModuleItem {
    public SimilarPhotosCategory() {
        super(R.drawable.mobileslimming_similar_photos, R.string.mobile_slimming_similar_photos);
    }
}
