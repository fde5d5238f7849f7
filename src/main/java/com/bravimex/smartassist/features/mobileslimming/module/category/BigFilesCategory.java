/*
 * Supplies the mobileslimming_bigfiles drawable and mobile_slimming_big_files string ids to
 * ModuleItem.
 */
package com.bravimex.smartassist.features.mobileslimming.module.category;

import com.bravimex.smartassist.R;

public class BigFilesCategory extends ModuleItem {
    public BigFilesCategory() {
        super(R.drawable.mobileslimming_bigfiles, R.string.mobile_slimming_big_files);
    }
}
