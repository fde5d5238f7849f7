/*
 * Hosts the interception screen as tabs backed by fragments: blocked calls and the blacklist on a
 * two-page ViewPager, plus an SMS fragment that tab index -1 maps to. TabController holds the
 * selected tab index, and page swipes and new intents push an index into it. onSelectionChanged
 * and onResume both call updateFragmentsVisibility, which shows the matching fragment, hides the
 * others, sets whether the add menu item appears and moves the pager if it disagrees. Pager
 * positions and tab indexes are converted with RtlUtil.mirrorIndex. On creation it requests
 * permissions and closes if a required one is refused.
 */
package com.bravimex.smartassist.features.interception.Guard;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.base.ui.BaseAdActivity;
import com.bravimex.smartassist.common.AppConstants;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.interception.utils.RtlUtil;

public class GuardMainActivity extends BaseAdActivity implements TabController.TabSelectionListener {

    private final String TAG = "L.zx";
    private ImageView mCursor;
    private ViewPager mTabPager;
    private TabPagerAdapter mTabsAdapter;
    private BlockedSmsFragment mSmsFragment;
    private CallLogFragment mCallLogFragment;
    private BlacklistFragment mBlacklistFragment;
    private TabController mTabController;

    /**
     * One instance is reused; it is registered in initViews.
     */
    private final TabPageChangeListener mTabPageChangeListener = new TabPageChangeListener();
    /**
     * Read by onCreateOptionsMenu; set to true only for the blacklist tab (index 1), always just
     * before invalidateOptionsMenu rebuilds the menu.
     */
    private boolean mShowAddBlockItem = false;
    /**
     * Requested only when AppHelper.useDefaultPermissions returns false.
     */
    private final String[] PERMISSION_REQ_GROUP = {
            "android.permission.PROCESS_OUTGOING_CALLS",
            "android.permission.CALL_PHONE"};
    private final int requestCode = 0x01;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the fragments and mTabController; onResume and onNewIntent rely on both existing.
        initViews(savedInstanceState);
        if (AppHelper.useDefaultPermissions()){
            AppHelper.requestPermissions(this, AppConstants.DEFAULT_PERMISSIONS, requestCode);
        } else {
            AppHelper.requestPermissions(this,PERMISSION_REQ_GROUP,requestCode);
        }
        AppHelper.applyWindowStyle(this, true);
        AppHelper.reportFeature("BLACK_LIST");
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateFragmentsVisibility();
        // Static flag: when set, the blacklist reloads once on this resume and the flag is
        // cleared.
        if (BlockListManager.debug) {
            if (mBlacklistFragment != null) {
                mBlacklistFragment.loadBlacklist();
            }
            BlockListManager.debug = false;
        }
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
            // The tab comes from the "navBar.selectedTab" extra, default 0 (calls), and goes to
            // the controller without mirroring; only the log shows the mirrored value.
            int index = intent.getIntExtra("navBar.selectedTab", 0);
		LogUtil.logError("L.zx-onNewIntent", "index:" + index + " ,rtlPosition:" + RtlUtil.mirrorIndex(index));
            mTabController.selectTabAndNotify(index, false);
            super.onNewIntent(intent);
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtil.logWarn(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.guard_options, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_add);
        // The add-to-blacklist item appears only when the blacklist tab is current.
        if (mShowAddBlockItem) {
            menuItem.setVisible(true);
        }else {
            menuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Home shows an ad and then closes. The add and settings items start activities by action
        // string and then fall through to the superclass result.
        switch (item.getItemId()) {
        case android.R.id.home:
        		showAd();
        		finish();
            return true;
        case R.id.menu_add:
            startActivity(new Intent("com.bravimex.cleanassist.interception.GUARD_ADD_BLACKLIST"));
        	break;
        case R.id.menu_settings:
            startActivity(new Intent("com.bravimex.cleanassist.interception.GUARD_SETTING"));
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only permissions in AppHelper.getRequiredPermissions count; the first refused one closes
        // the activity, and the others are ignored.
        for (int i = 0; i < permissions.length; i++) {
            if (AppHelper.getRequiredPermissions().contains(permissions[i])
                    && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                finish();
                break;
            }
        }
    }

    /**
     * After recreation, fragments are looked up by tag rather than created again. The blacklist
     * fragment is created only together with the call fragment, so if the call fragment is
     * restored, the blacklist fragment is also taken from its tag.
     */
    private void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.guard_main);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mCursor = (ImageView) findViewById(R.id.cursor);
        mTabPager = (ViewPager) findViewById(R.id.tab_pager);
        mTabsAdapter = new TabPagerAdapter();
        mTabPager.setAdapter(mTabsAdapter);
        mTabPager.setOnPageChangeListener(mTabPageChangeListener);
        mSmsFragment = (BlockedSmsFragment) fragmentManager.findFragmentByTag("tab-pager-sms");
        mCallLogFragment = (CallLogFragment) fragmentManager.findFragmentByTag("tab-pager-call");
        mBlacklistFragment = (BlacklistFragment) fragmentManager.findFragmentByTag("tab-pager-blacklist");
        if (mSmsFragment == null) {
            mSmsFragment = new BlockedSmsFragment();
        }
        if (mCallLogFragment == null) {
            mCallLogFragment = new CallLogFragment();
            mBlacklistFragment = new BlacklistFragment();
            transaction.add(R.id.tab_pager, mCallLogFragment, "tab-pager-call");
            transaction.add(R.id.tab_pager, mBlacklistFragment, "tab-pager-blacklist");
        }
        transaction.commitAllowingStateLoss();
        // Runs the adds immediately, so both fragments are attached before the tab controller is
        // built and restores its tab.
        fragmentManager.executePendingTransactions();
        mTabController = new TabController(this, this, getActionBar());
        // A saved state takes effect if present; otherwise the intent extra is used, defaulting to
        // tab 0.
        mTabController.restoreState(savedInstanceState,
                getIntent().getIntExtra("navBar.selectedTab", 0));
    }

    @Override
    public void onSelectionChanged() {
        LogUtil.logWarn(TAG, "onSelectedTabChanged");
        updateFragmentsVisibility();
    }

    /**
     * Pages are fragments already added in initViews. Instead of adding and removing them, the
     * adapter shows and hides them within one shared transaction per pager update, which
     * finishUpdate commits.
     */
    private class TabPagerAdapter extends PagerAdapter {

        private FragmentTransaction mCurTransaction = null;
        private final FragmentManager mFragmentManager;
        private Fragment mCurrentFragment;

        public TabPagerAdapter() {
            mFragmentManager = getFragmentManager();
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Returns the tab index for a fragment. The SMS fragment's -1 equals
         * PagerAdapter.POSITION_UNCHANGED, while an unknown object gets POSITION_NONE.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object == mSmsFragment) {
                return -1;
            } else if (object == mCallLogFragment) {
                return 0;
            } else if (object == mBlacklistFragment) {
                return 1;
            }
            return POSITION_NONE;
        }

        /**
         * Maps tab index -1, 0 or 1 to its fragment; any other value throws.
         */
        private Fragment getFragmentAt(int position) {
            if (position == -1) {
                return mSmsFragment;
            } else if (position == 0){
                return mCallLogFragment;
            } else if (position == 1){
                return mBlacklistFragment;
            } else {
                throw new IllegalArgumentException("position: " + position);
            }
        }

        @Override
        public Object instantiateItem(View container, int rawPosition) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            int position = RtlUtil.mirrorIndex(rawPosition);
            Fragment fragment = getFragmentAt(position);
            mCurTransaction.show(fragment);
            fragment.setUserVisibleHint(fragment == mCurrentFragment);
            return fragment;
        }

        /**
         * Hides instead of removing, so the fragment and its view survive being paged away.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.hide((Fragment) object);
        }

        /**
         * Commits the shared transaction and clears it, so the next update starts a new one;
         * executePendingTransactions applies the show/hide before the pager measures.
         */
        @Override
        public void finishUpdate(View container) {
            if (mCurTransaction != null) {
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }

        /**
         * A page matches when the fragment's root view is the pager's child view.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (mCurrentFragment != fragment) {
                if (mCurrentFragment != null) {
                    mCurrentFragment.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setUserVisibleHint(true);
                }
                mCurrentFragment = fragment;
            }
        }
    }

    /**
     * Moves the tab cursor while the pager scrolls and syncs the selected tab.
     */
    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        TabPageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        	// Each of the 2 tabs spans half the screen, so the cursor follows half the scroll
        	// offset. In LTR, flag equals position, and only position 0 animates: an offset of 540
        	// px on a 1080 px screen moves the cursor by 270 px. In RTL, position 0 gives flag 1,
        	// so the cursor sits at offset/2 minus half the screen; position 1 matches no case and
        	// does not animate. Start and end x are equal, and fillAfter keeps the cursor at that
        	// point.
        	int flag = 1;
        	if (RtlUtil.isRtl()) {
        		if (position == 1) {
            		flag = 0;
        		} else {
        			flag = 1;
        		}
        	} else {
        		flag = position;
        	}
            DisplayMetrics displayMetrics = new DisplayMetrics();
            GuardMainActivity.this.getWindowManager()
                    .getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
        	if (flag == position) {
        		switch (position) {
        		case 0:
        			TranslateAnimation animationSms = new TranslateAnimation(
        					positionOffsetPixels / 2, positionOffsetPixels / 2, 0, 0);
        			animationSms.setFillAfter(true);
        			animationSms.setDuration(300);
        			mCursor.startAnimation(animationSms);
        			break;
        		}
        	}
        	if (flag != position) {
        		switch (flag) {
        		case 1:
        			TranslateAnimation animationBlacklist = new TranslateAnimation(
        					positionOffsetPixels / 2 - screenWidth / 2, positionOffsetPixels / 2 - screenWidth / 2, 0, 0);
        			animationBlacklist.setFillAfter(true);
        			animationBlacklist.setDuration(300);
        			mCursor.startAnimation(animationBlacklist);
        			break;
        		}
        	}
        }

        @Override
        public void onPageSelected(int position) {
        	// The pager position is mirrored to a tab index; the add item appears only for tab 1,
        	// and the menu is rebuilt before the controller is told.
        	LogUtil.logWarn("L.zx-onPageSelected", "position:" + position +
        			" ,RtlPosition:" + RtlUtil.mirrorIndex(position) + " ,currentTab:" + mTabController.getSelectedTab());
        	if (RtlUtil.mirrorIndex(position) == 1) {
        		mShowAddBlockItem = true;
        	} else {
        		mShowAddBlockItem = false;
        	}
        	invalidateOptionsMenu();
        	mTabController.selectTabAndNotify(RtlUtil.mirrorIndex(position), false);
        }
    }

    /**
     * Example for tab 0: the SMS and blacklist fragments are queued for hiding, the call fragment
     * for showing, GuardNotifier.resetCallBlocked is called and the add item is turned off. The
     * show and hide helpers only queue changes on ft and skip fragments already in the wanted
     * state.
     */
    private void updateFragmentsVisibility() {
        LogUtil.logWarn(TAG, "updateFragmentsVisibility-currentTab:" + mTabController.getSelectedTab());
        int currentTab = mTabController.getSelectedTab();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        switch(currentTab) {
        case -1:
            showFragment(ft, mSmsFragment);
            GuardNotifier.getInstance(getApplicationContext()).resetSmsBlocked();
            hideFragment(ft, mCallLogFragment);
            hideFragment(ft, mBlacklistFragment);
            mShowAddBlockItem = false;
            LogUtil.logWarn(TAG, "tab SMS");
            invalidateOptionsMenu();
            break;
        case 0:
            hideFragment(ft, mSmsFragment);
            showFragment(ft, mCallLogFragment);
            GuardNotifier.getInstance(getApplicationContext()).resetCallBlocked();
            hideFragment(ft, mBlacklistFragment);
            mShowAddBlockItem = false;
            LogUtil.logWarn(TAG, "tab CALL");
            invalidateOptionsMenu();
            break;
        case 1:
            hideFragment(ft, mSmsFragment);
            hideFragment(ft, mCallLogFragment);
            showFragment(ft, mBlacklistFragment);
            mShowAddBlockItem = true;
            LogUtil.logWarn(TAG, "tab BLACKLIST");
            invalidateOptionsMenu();
            break;
        }
        LogUtil.logWarn(TAG, "currentViewPager:" + mTabPager.getCurrentItem() + " ,tab:" + currentTab);
        // If the mirrored pager page differs from the tab, the pager scrolls to the mirrored tab;
        // that change fires onPageSelected, which reports the same index back to the controller.
        if (RtlUtil.mirrorIndex(mTabPager.getCurrentItem()) != currentTab) {
            mTabPager.setCurrentItem(RtlUtil.mirrorIndex(currentTab), true);
        }
    }

    /**
     * Skips null fragments and fragments already visible, so no redundant show is queued.
     */
    protected static void showFragment(FragmentTransaction ft, Fragment f) {
        if (f != null && f.isHidden())  {
            ft.show(f);
        }
    }

    /**
     * Skips null fragments and fragments already hidden.
     */
    protected static void hideFragment(FragmentTransaction ft, Fragment f) {
        if (f != null && !f.isHidden()) {
            ft.hide(f);
        }
    }

    @Override
    public void onBackPressed() {
    		// Shows an ad before the normal back handling, as the home button does.
    		showAd();
        super.onBackPressed();
    }
}
