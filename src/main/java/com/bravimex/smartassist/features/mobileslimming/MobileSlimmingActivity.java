/*
 * Main slimming screen: it lists space-saving categories in a RecyclerView, shows a percentage
 * next to a circular progress view, and asks for storage permission. The list adapter is built
 * only once storage access is granted, either at start-up or in the permission callback, so every
 * later use checks it for null. Resume prunes stale similar-photo groups from the shared scan
 * controller and re-enables item clicks, pause disables them, and destroy releases the controller,
 * the image memory cache and the ad.
 */
package com.bravimex.smartassist.features.mobileslimming;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.mobileslimming.scan.SpaceController2;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.category.MobileSlimmingListAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.category.decoration.DividerItemDecoration;
import com.bravimex.smartassist.features.mobileslimming.view.custom.CircleProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.List;

import tmsdk.fg.module.spacemanager.PhotoSimilarResult;

public class MobileSlimmingActivity extends BaseMobileSlimmingActivity {

    private RecyclerView recyclerView;
    private MobileSlimmingListAdapter adapter;
    private TextView percentText;
    private CircleProgressView circleProgress;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_mobile_slimming);

        AppHelper.recordEvent("FREESPACE_MANAGER");
    }

    @Override
    protected void initToolbar() {
        setupToolbar(R.id.mobile_slimming_toolbar);
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.moblie_slimming_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        // When permission is not yet granted, the list stays without an adapter until
        // onRequestPermissionsResult builds it.
        if (AppHelper.checkPermission(this, AppHelper.STORAGE_PERMISSION)) {
            adapter = new MobileSlimmingListAdapter(this);
            recyclerView.setAdapter(adapter);
        }

        percentText = (TextView) findViewById(R.id.mobile_slimming_percent_text);
        circleProgress = (CircleProgressView) findViewById(R.id.mobile_slimming_circle);
        circleProgress.setOnPercentTextChangeListener(new CircleProgressView.OnPercentTextChangeListener() {
            @Override
            public void onPercentTextChanged(float percent) {
                // The cast truncates, so 42.9 shows as "42".
                percentText.setText(String.valueOf((int) percent));
            }
        });

        // Requested on every start, even when already granted, so the callback runs even when
        // access was already given.
        AppHelper.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.logWarn("MobileSlimmingActivity", "onResume");

        // Pruning runs before the refresh below, so the redraw happens after the list has changed.
        filterSimilarPhotoResults();

        if (adapter != null) {
            // Re-enables taps that onPause switched off.
            adapter.setClickEnabled(true);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    // Drops similar-photo groups that no longer hold more than one photo
    private void filterSimilarPhotoResults() {
        List<PhotoSimilarResult> photoSimilarResultList = SpaceController2.getInstance().getSimilarPhotoResults();
        if (photoSimilarResultList != null) {
            // Removing through the iterator edits the shared list in place without a
            // ConcurrentModificationException; a group with 1 item is dropped, and one with 2
            // stays.
            Iterator<PhotoSimilarResult> iterator = photoSimilarResultList.iterator();
            while (iterator.hasNext()) {
                PhotoSimilarResult result = iterator.next();
                if (result.mItemList.size() <= 1) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.setClickEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.logWarn("MobileSlimmingActivity", "onDestroy");
        SpaceController2.getInstance().onDestroy();
        ImageLoader.getInstance().clearMemoryCache();
        if (adBanner != null) {
            // The listener is cleared before destroy so the ad no longer holds this activity's
            // listener.
            adBanner.setStateListener(null);
            adBanner.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Any denied permission, or an empty result as from an interrupted request, closes the
        // activity.
        if (grantResults.length == 0) {
            finish();
            return;
        }
        // Indexes grantResults by the permissions array, and the request code is not checked. One
        // denied entry, for example read granted but write denied, is enough to finish.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
        }

        LogUtil.logWarn("MobileSlimmingActivity", "onRequestPermissionsResult successfully");
        // The shared controller is reset before the adapter is built or refreshed with the new
        // access.
        SpaceController2.getInstance().onDestroy();
        // Null when permission was missing during initViews; otherwise the existing adapter just
        // redraws.
        if (adapter == null) {
            adapter = new MobileSlimmingListAdapter(this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first asks the ad helper to show its native ad, then leaves as usual.
        releaseAds();
        super.onBackPressed();
    }

    private void releaseAds() {
        if (adManager != null) {
            adManager.showNativeAd();
        }
    }
}
