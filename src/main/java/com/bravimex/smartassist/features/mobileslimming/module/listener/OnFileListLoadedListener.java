/*
 * Callback receiving a loaded list of screenshot models along with the request code of that load.
 */
package com.bravimex.smartassist.features.mobileslimming.module.listener;

import java.util.List;

import com.bravimex.smartassist.features.mobileslimming.module.adapter.screenshot.ScreenShotModel;

public interface OnFileListLoadedListener {
    void onFileListLoaded(List<ScreenShotModel> screenShotList, int requestCode);
}
