/*
 * Coordinates one file-list screen in the host activity. It picks a list fragment by type and
 * registers itself as every listener on that fragment. It also drives the clear control from the
 * selection totals held by the SpaceController2 singleton. A clear click stops the list scroll,
 * starts tracking and shows a confirm dialog. Confirming calls the fragment's notifyTypeCallback,
 * and onDelete then maps a file type to a delete runnable, whose start and finish callbacks show
 * and dismiss one shared progress dialog and refresh the fragment. The constructor needs the
 * activity's layout to be in place, showFragment must run before clicks, back presses or deletes
 * can reach a fragment, and release clears the activity, statistics and fragment references.
 */
package com.bravimex.smartassist.features.mobileslimming.controller;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.cleanup.util.CleanupUtils;
import com.bravimex.smartassist.features.mobileslimming.logic.delete.AudioVideoDeleteRunnable;
import com.bravimex.smartassist.features.mobileslimming.logic.delete.BaseDeleteRunnable;
import com.bravimex.smartassist.features.mobileslimming.logic.delete.BigFileDeleteRunnable;
import com.bravimex.smartassist.features.mobileslimming.logic.delete.ScreenShotDeleteRunnable;
import com.bravimex.smartassist.features.mobileslimming.logic.delete.SimilarPhotoDeleteRunnable;
import com.bravimex.smartassist.features.mobileslimming.scan.SpaceController2;
import com.bravimex.smartassist.features.mobileslimming.module.listener.OnItemCheckedListener;
import com.bravimex.smartassist.features.mobileslimming.module.listener.OnPathChosenListener;
import com.bravimex.smartassist.features.mobileslimming.module.listener.OnSelectAllListener;
import com.bravimex.smartassist.features.mobileslimming.module.listener.OnTabSelectedListener;
import com.bravimex.smartassist.features.mobileslimming.view.custom.TopCenterImageView;
import com.bravimex.smartassist.features.mobileslimming.view.similarphotos.AudioVideoFragment;
import com.bravimex.smartassist.features.mobileslimming.view.similarphotos.BaseDialogFragment;
import com.bravimex.smartassist.features.mobileslimming.view.similarphotos.BasePhotoListFragment;
import com.bravimex.smartassist.features.mobileslimming.view.similarphotos.DeleteConfirmDialog;
import com.bravimex.smartassist.features.mobileslimming.view.similarphotos.DeletingProgressDialog;
import com.bravimex.smartassist.features.mobileslimming.view.similarphotos.PhotoListFragment;
import com.bravimex.smartassist.features.mobileslimming.view.similarphotos.SimilarPhotoFragment;
import com.bravimex.smartassist.features.mobileslimming.view.similarphotos.VideoListFragment;

public class FileListController
        implements View.OnClickListener, OnSelectAllListener, OnItemCheckedListener,
        OnTabSelectedListener, OnPathChosenListener, BasePhotoListFragment.FileListCallback {
    private static final String TAG = "MobileSlimmingFileListController";
    private TextView clearButton;//"CLEAR"按钮
    private TopCenterImageView clearButtonImage;//clear按钮图片
    private SpaceController2 statistics; //管理视频/相似照片/大文件/截屏等统计信息
    private FragmentActivity activity; //宿主Activity
    private BasePhotoListFragment fragment; //当前显示的Fragment
    private DeletingProgressDialog deleteDialog; //删除进度提示框
    private long totalSize = 0L; //选中文件的总大小
    private FrameLayout clearContainer; //包含"CLEAR"按钮
    /**
     * Holds the type last passed to showFragment, and onBackPressed reads it to decide whether the
     * fragment may consume the back press.
     */
    private int fileListType;

    /**
     * 设置Fragment选择路径监听器
     *
     * @param listener Fragment选择路径监听器
     */
    public void setListener(OnPathChosenListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the paths that onPathChosen relays; while it is null, chosen paths are dropped.
     */
    protected OnPathChosenListener listener;

    /**
     * 构造函数
     *
     * @param context 宿主Activity
     */
    public FileListController(FragmentActivity context) {
        activity = context;
        statistics = SpaceController2.getInstance();
        clearContainer = (FrameLayout) activity.findViewById(R.id.mobile_slimming_clear_container);
        clearButtonImage = (TopCenterImageView) activity.findViewById(R.id.clear_button_image);
        clearButton = (TextView) activity.findViewById(R.id.clear_button);
        // Only one of the two clear controls gets the click listener: the text button when the
        // image is GONE, otherwise the image. updateClearButtonText uses the same visibility test
        // to decide which control to enable.
        if (clearButtonImage.getVisibility() == View.GONE) {
            clearButton.setOnClickListener(this);
        } else {
            clearButtonImage.setOnClickListener(this);
        }
        // Seeds the total from the file-item selection; updateClearButtonText later resets it and
        // recomputes it per tab.
        totalSize = statistics.getSelectedFileItemsSize();
        // One progress dialog instance is reused by all four delete paths, each of which shows it
        // on start and dismisses it on finish.
        deleteDialog = new DeletingProgressDialog();
    }

    /**
     * 显示fragment
     *
     * @param fileListType 当前中的文件类别
     */
    public void showFragment(int fileListType) {
        this.fileListType = fileListType;
        LogUtil.logWarn(TAG, "showFragment mFileListType:" + this.fileListType);
        // 1 and any unknown value give PhotoListFragment, 2 AudioVideoFragment, 5
        // SimilarPhotoFragment and 7 VideoListFragment.
        switch (this.fileListType) {
            case 1:
                fragment = new PhotoListFragment();
                break;
            case 2:
                fragment = new AudioVideoFragment();
                break;
            case 5:
                fragment = new SimilarPhotoFragment();
                break;
            case 7:
                fragment = new VideoListFragment();
                break;
            default:
                fragment = new PhotoListFragment();
                break;
        }

        // The controller becomes the fragment's position, type, progress, title and selection
        // listener, so every fragment event routes back through this class.
        fragment.setPositionListener(this);
        fragment.setTypeCallback(this);
        fragment.setProgressListener(this);
        fragment.setTitleListener(this);
        fragment.setSelectionListener(this);
        attachFragment(fragment);
    }

    private void attachFragment(BasePhotoListFragment baseFragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment sits in activity_container, so only the latest
        // fragment from showFragment is shown and held in the fragment field.
        transaction.replace(R.id.activity_container, baseFragment);
        transaction.commit();
    }

    /**
     * 更新Clear按钮
     *
     * @param type Fragment类型
     */
    private void updateClearButtonText(int type) {
        LogUtil.logWarn(TAG, "updateClearButtonText type:" + type);
        // Resetting first means an unmapped type falls through with zero. For example, type 2
        // matches no case, so the label becomes the plain clear string and the control becomes
        // unclickable.
        totalSize = 0L;
        if (statistics != null) {
            // Type mapping: 1 file items, 3 images (audio page), 4 videos, 5 similar photos,
            // 7 screenshots.
            switch (type) {
                case 1:
                    totalSize = statistics.getSelectedFileItemsSize();
                    break;
                case 3:
                    totalSize = statistics.getSelectedImageSize();
                    break;
                case 4:
                    totalSize = statistics.getSelectedVideoSize();
                    break;
                case 5:
                    totalSize = statistics.getSelectedSimilarPhotosSize();
                    break;
                case 7:
                    totalSize = statistics.getSelectedScreenshotsSize();
                    break;
                default:
                    break;
            }
            LogUtil.logWarn(TAG, "updateClearButtonText mTotalSize:" + totalSize);
            // A zero total shows the plain label, and any other total is formatted by
            // CleanupUtils.formatSize into the sized label string.
            if (totalSize == 0) {
                clearButton.setText(activity.getResources().getString(R.string.mobile_slimming_clear));
            } else {
                clearButton.setText(activity.getResources()
                        .getString(R.string.mobile_slimming_clear_size, CleanupUtils.formatSize(totalSize)));
            }
            // The control accepts clicks only while something is selected. In text mode the button
            // is also enabled or disabled, while in image mode only clickability changes.
            boolean canClear = totalSize > 0;
            if (clearButtonImage.getVisibility() == View.GONE) {
                clearButton.setClickable(canClear);
                clearButton.setEnabled(canClear);
            } else {
                clearButtonImage.setClickable(canClear);
            }
        }
    }

    @Override
    public void onTabSelected(int tabIndex) {
        LogUtil.logWarn(TAG, "onItemCheckChange type:" + tabIndex);
        // The tab index is used directly as the type, so tab positions must line up with the cases
        // in updateClearButtonText.
        updateClearButtonText(tabIndex);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_button_image:
            case R.id.clear_button:
                //准备删除并显示删除确认对话框
                if (fragment != null) {
                    fragment.stopRecyclerScroll();
                    fragment.startTracking();
                }
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {
        DeleteConfirmDialog dialog = new DeleteConfirmDialog();
        // Confirming hands control to the fragment's type callback, which is this controller, set
        // in showFragment.
        dialog.setConfirmListener(new BaseDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                //开始删除操作
                if (fragment != null) {
                    fragment.notifyTypeCallback();
                }
            }
        });
        // Cancelling ends the tracking that onClick started, so the fragment stops tracking when
        // no deletion happens.
        dialog.setCancelListener(new BaseDialogFragment.OnCancelListener() {
            @Override
            public void onCancel() {
                //取消删除操作
                if (fragment != null) {
                    fragment.stopTracking();
                }

            }
        });
        // This overload takes a DeleteConfirmCallback, and its onConfirmed also stops the
        // fragment's tracking.
        dialog.setCancelListener(new DeleteConfirmDialog.DeleteConfirmCallback() {
            @Override
            public void onConfirmed() {
                if (fragment != null) {
                    fragment.stopTracking();
                }

            }
        });

        dialog.show(activity.getSupportFragmentManager(), "DeleteDialogFragment");
    }

    @Override
    public void onDelete(int fileType) {
        LogUtil.logWarn(TAG, "onDelete filetype:" + fileType);
        // The type selects the runnable. 1 goes to BigFileDeleteRunnable, 3 and 4 go to
        // AudioVideoDeleteRunnable with the type passed on, 5 goes to SimilarPhotoDeleteRunnable
        // via deleteScreenShots, and 7 goes to ScreenShotDeleteRunnable via deleteVideos. Any
        // other type deletes nothing.
        switch (fileType) {
            case 1:
                deleteBigFiles();
                break;
            case 3:
            case 4:
                deleteTypedFiles(fileType);
                break;
            case 5:
                deleteScreenShots();
                break;
            case 7:
                deleteVideos(fileType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemChecked(boolean canSend) {
        if (clearContainer != null) {
            // A true canSend hides the clear container and false shows it. A null container, when
            // the layout lacks that view, leaves the call without effect.
            if (canSend) {
                clearContainer.setVisibility(View.GONE);
            } else {
                clearContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    private void deleteBigFiles() {
        BigFileDeleteRunnable bigFileDeleteRunnable = new BigFileDeleteRunnable(activity);
        // onDeleteStart shows the shared progress dialog, and if show throws, the exception is
        // only logged and deletion goes on. onDeleteFinish refreshes the list first and then
        // dismisses with dismissAllowingStateLoss, so a dismiss after the activity saved its state
        // does not throw.
        bigFileDeleteRunnable.setCallback(new BaseDeleteRunnable.Callback() {
            @Override
            public void onDeleteStart() {
                LogUtil.logWarn(TAG, "deletBigFileList onDeleteStart");
                try {
                    deleteDialog.show(activity.getSupportFragmentManager(),
                            "DeletingDialogFragment");
                } catch (Exception e) {
                    LogUtil.logWarn(TAG, "deletScreenShotFileList ex:" + e.toString());
                }
            }

            @Override
            public void onDeleteFinish() {
                if (fragment != null) {
                    fragment.refreshData();
                }
                if (deleteDialog != null) {
                    try {
                        deleteDialog.dismissAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        bigFileDeleteRunnable.startDelete();
    }

    /**
     * Returns the scan-finished flag for tabs 1, 2 (audio and video come from the big-file scan),
     * 5 and 7, and false for every other tab.
     */
    public boolean hasSelection(int tabPosition) {
        switch (tabPosition) {
            case 1:
            case 2:
                return statistics.isBigFileScanned();
            case 5:
                return statistics.isSimilarPhotoScanned();
            case 7:
                return statistics.isScreenshotScanned();
            default:
                break;
        }
        return false;
    }

    /**
     * Returns the scan-in-progress flag for tabs 1, 2, 5 and 7 (screenshots come from the photo
     * scan), and false for every other tab.
     */
    public boolean hasMarkedItems(int tabPosition) {
        switch (tabPosition) {
            case 1:
            case 2:
                return statistics.isBigFileScanning();
            case 5:
            case 7:
                return statistics.isSimilarPhotoScanning();
            default:
                break;
        }
        return false;
    }

    /**
     * Screenshot列表选定项删除
     */
    private void deleteScreenShots() {
        SimilarPhotoDeleteRunnable similarPhotoDeleteRunnable =
                new SimilarPhotoDeleteRunnable(activity);
        // Follows the same show-on-start, refresh-then-dismiss-on-finish pattern as
        // deleteBigFiles.
        similarPhotoDeleteRunnable.setCallback(new BaseDeleteRunnable.Callback() {
            @Override
            public void onDeleteStart() {
                try {
                    deleteDialog.show(activity.getSupportFragmentManager(),
                            "DeletingDialogFragment");
                } catch (Exception e) {
                    LogUtil.logWarn(TAG, "deletScreenShotFileList ex:" + e.toString());
                }
            }

            @Override
            public void onDeleteFinish() {
                if (fragment != null) {
                    fragment.refreshData();
                }
                if (deleteDialog != null) {
                    try {
                        deleteDialog.dismissAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        similarPhotoDeleteRunnable.startDelete();
    }

    /**
     * Audio/Video列表选定项删除
     *
     * @param fileListType 文件类别
     */
    private void deleteTypedFiles(int fileListType) {
        // The runnable receives the type from onDelete, either 3 or 4, so one runnable class
        // serves both lists.
        AudioVideoDeleteRunnable audioVideoDeleteRunnable =
                new AudioVideoDeleteRunnable(activity, fileListType);
        audioVideoDeleteRunnable.setCallback(new BaseDeleteRunnable.Callback() {

            @Override
            public void onDeleteStart() {
                try {
                    deleteDialog.show(activity.getSupportFragmentManager(),
                            "DeletingDialogFragment");
                } catch (Exception e) {
                    LogUtil.logWarn(TAG, "deletScreenShotFileList ex:" + e.toString());
                }
            }

            @Override
            public void onDeleteFinish() {
                if (fragment != null) {
                    fragment.refreshData();
                }
                if (deleteDialog != null) {
                    deleteDialog.dismissAllowingStateLoss();
                }
            }
        });
        audioVideoDeleteRunnable.startDelete();
    }

    /**
     * Video列表选定项删除
     *
     * @param fileListType 文件类别
     */
    private void deleteVideos(int fileListType) {
        ScreenShotDeleteRunnable screenShotDeleteRunnable =
                new ScreenShotDeleteRunnable(activity, fileListType);
        // Passes the type, 7 when reached through onDelete, to the runnable and uses the same
        // progress-dialog callbacks as the other delete paths.
        screenShotDeleteRunnable.setCallback(new BaseDeleteRunnable.Callback() {
            @Override
            public void onDeleteStart() {
                try {
                    deleteDialog.show(activity.getSupportFragmentManager(),
                            "DeletingDialogFragment");
                } catch (Exception e) {
                    LogUtil.logWarn(TAG, "deletScreenShotFileList ex:" + e.toString());
                }
            }

            @Override
            public void onDeleteFinish() {
                if (fragment != null) {
                    fragment.refreshData();
                }
                if (deleteDialog != null) {
                    deleteDialog.dismissAllowingStateLoss();
                }
            }
        });
        screenShotDeleteRunnable.startDelete();
    }

    /**
     * 系统返回键事件处理
     *
     * @return true表示可以退出, false表示已由Fragment处理
     */
    public boolean onBackPressed() {
        boolean needExit = true;
        // Type 1 never consumes the back press. For types 5 and 7 with the view pager shown, the
        // fragment is refreshed and false is returned so the activity stays open; for example,
        // type 7 with the pager shown returns false, while type 2 returns true.
        if (fragment != null && fileListType != 1) {
            LogUtil.logWarn(TAG, "onBackPressed mBaseFragment.isDetailSimilarPhotoUIShow():"
                    + fragment.isViewPagerShown());
            LogUtil.logWarn(TAG, "onBackPressed mFileListType:" + fileListType);
            if ((fileListType == 5
                    || fileListType == 7) &&
                    fragment.isViewPagerShown()) {
                fragment.refresh();
                needExit = false;
            }
        }
        return needExit;
    }

    @Override
    public void onPathChosen(String selectRootPath) {
        // Relays the fragment's chosen path to the outer listener set through setListener.
        if (listener != null) {
            listener.onPathChosen(selectRootPath);
        }

    }

    @Override
    public void onSelectAllChanged(boolean selectAll) {
        // Only the image control is touched here. The text button keeps the clickable state that
        // updateClearButtonText last gave it.
        if (clearButtonImage != null) {
            clearButtonImage.setClickable(selectAll);
        }
    }

    public void release() {
        statistics = null;
        fragment = null;
        activity = null;
    }
}
