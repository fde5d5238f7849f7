/*
 * Shows the file list for one slimming category chosen on the previous screen. readIntent maps the
 * passed category to a numeric file type and title. initViews hands that type to a
 * FileListController, which shows the matching fragment, and the controller's path callback swaps
 * the toolbar between the current path and the category title. Back presses and teardown are
 * routed through the same controller.
 */
package com.bravimex.smartassist.features.mobileslimming;


import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.mobileslimming.controller.FileListController;
import com.bravimex.smartassist.features.mobileslimming.module.category.AudioVideoCategory;
import com.bravimex.smartassist.features.mobileslimming.module.category.BigFilesCategory;
import com.bravimex.smartassist.features.mobileslimming.module.category.ModuleItem;
import com.bravimex.smartassist.features.mobileslimming.module.category.ScreenshotsCategory;
import com.bravimex.smartassist.features.mobileslimming.module.category.SimilarPhotosCategory;
import com.bravimex.smartassist.features.mobileslimming.module.listener.OnPathChosenListener;

public class MobileSlimmingFileListActivity extends BaseMobileSlimmingActivity {
    private int fileType;
    private FileListController presenter;

    @Override
    protected void initToolbar() {
        setupToolbar(R.id.mobile_slimming_list_activity_toolbar);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_mobile_slimming_file_list);
    }

    @Override
    protected void readIntent() {
        // The caller must pass the category as the Serializable extra "MobileSlimmingInfo", and
        // its runtime class picks the branch below.
        ModuleItem item = (ModuleItem) getIntent().getExtras().getSerializable("MobileSlimmingInfo");
        if (item instanceof BigFilesCategory) {
            fileType = 1;
            titleResId = R.string.mobile_slimming_big_files;
            AppHelper.recordEvent("FREESPACE_BIGFILES");
        } else if (item instanceof AudioVideoCategory) {
            fileType = 2;
            titleResId = R.string.mobile_slimming_audio_video_files;
        } else if (item instanceof SimilarPhotosCategory) {
            fileType = 5;
            titleResId = R.string.mobile_slimming_similar_photos;
            AppHelper.recordEvent("FREESPACE_SIMILARPHOTOS");
        } else if (item instanceof ScreenshotsCategory) {
            fileType = 7;
            titleResId = R.string.mobile_slimming_screenshots;
        }
        // Any other category leaves fileType at 0 and titleResId at -1. Events are recorded only
        // for big files and similar photos.
        LogUtil.logWarn("MobileSlimmingFileListActivity", "click mFileType:" + fileType);
    }

    @Override
    protected void initViews() {
        if (!AppHelper.checkPermission(context, AppHelper.STORAGE_PERMISSION)) {
            // Without storage access the screen closes and presenter is never created.
            finish();
        } else {
            presenter = new FileListController(this);
            presenter.setListener(new OnPathChosenListener() {
                @Override
                public void onPathChosen(String path) {
                    // A null path restores the category title set in readIntent.
                    if (path != null) {
                        setToolbarTitle(R.id.mobile_slimming_list_activity_toolbar, path);
                    } else {
                        setToolbarTitleRes(R.id.mobile_slimming_list_activity_toolbar, titleResId);
                    }
                }
            });

            // Close when there is nothing to list for this type
            if (!presenter.hasSelection(fileType) && !presenter.hasMarkedItems(fileType)) {
                finish();
            } else {
                // For example, fileType 5 for similar photos asks the controller for that type's
                // fragment.
                presenter.showFragment(fileType);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The activity leaves only when the presenter's onBackPressed returns true.
        if (presenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.logWarn("MobileSlimmingFileListActivity", "onDestroy");

        if (presenter != null) {
            // Null when initViews finished early for lack of permission.
            presenter.release();
        }
        super.onDestroy();
    }
}
