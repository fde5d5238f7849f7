/*
 * Supplies the mobileslimming_screenshots drawable and mobile_slimming_screenshots string ids to
 * ModuleItem.
 */
package com.bravimex.smartassist.features.mobileslimming.module.category;

import com.bravimex.smartassist.R;

public class ScreenshotsCategory extends ModuleItem {
    public ScreenshotsCategory() {
        super(R.drawable.mobileslimming_screenshots, R.string.mobile_slimming_screenshots);
    }
}
