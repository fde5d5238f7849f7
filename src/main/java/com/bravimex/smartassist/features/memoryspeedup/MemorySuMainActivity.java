/*
 * Lists the apps reported as running (or cached) with their memory use, lets the user tick which
 * to clean, then either kills their background processes or force-stops them and opens a finish
 * screen showing the amount freed. onCreate builds the views, shows a blocking loading dialog and
 * runs InitTask on a cached thread pool. The task's background step reads memory totals and builds
 * one checked row per app; its UI step fills the RecyclerView, staggers the row animations and
 * counts the percentage up through the handler. whiteListPackages and selectedSize hold the
 * checked packages and their summed size, kept in step by onItemCheckChanged and read by the clean
 * paths. Cleaning slides the rows off screen, and the end of that animation, or the empty-list
 * timer, launches the finish screen.
 */
package com.bravimex.smartassist.features.memoryspeedup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.base.ui.BaseCompatActivity;
import com.bravimex.smartassist.common.freeze.ForceStopLauncher;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.cleanup.list.adapter.ExpandableAdapter;
import com.bravimex.smartassist.features.cleanup.list.adapter.ShowMode;
import com.bravimex.smartassist.features.cleanup.list.item.BaseItem;
import com.bravimex.smartassist.features.cleanup.model.SizeText;
import com.bravimex.smartassist.features.cleanup.util.CleanupUtils;
import com.bravimex.smartassist.features.garbageclean.GarbageCleanFinishAdvActivity;
import com.bravimex.smartassist.features.main.accelerate.MemoryMonitor;
import com.bravimex.smartassist.features.main.menu.MenuInfoParser;
import com.bravimex.smartassist.features.memoryspeedup.anim.AnimationAdapter;
import com.bravimex.smartassist.features.memoryspeedup.listener.MemoryItemListener;
import com.bravimex.smartassist.features.memoryspeedup.model.AppInfo;
import com.bravimex.smartassist.features.memoryspeedup.model.EmptyProcessItem;
import com.bravimex.smartassist.features.memoryspeedup.model.WhiteListItem;
import com.bravimex.smartassist.features.memoryspeedup.utils.MemorySuAppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the MemoryItemListener set on each WhiteListItem, so the button label and package list
 * follow the user's ticks.
 */
public class MemorySuMainActivity extends BaseCompatActivity implements MemoryItemListener{
    private static final String TAG = MemorySuMainActivity.class.getSimpleName();
    private RelativeLayout headerBgContainer;
    private CollapsingToolbarLayout collapsingToolbar;
    private ColorDrawable scrimDrawable;
    private RecyclerView recyclerView;//recycleview控件
    private ExpandableAdapter<BaseItem> adapter;
    private List<BaseItem> itemList = new ArrayList<>();//recycleview的list集合
    private InitTask initTask;//初始化数据的异步任务
    private List<AppInfo> processInfos = new ArrayList<>();//application集合
    private ProgressDialog progressDialog = null;//正在加载的对话框
    private TextView percentText;//百分比控件
    private TextView memoryText;//内存描述控件
    /**
     * Packages of the currently checked rows, which are the ones killed or force-stopped; filled
     * in loadMemoryInfo and changed by onItemCheckChanged. It is created as an ArrayList and never
     * reassigned, which forceStopSelected relies on when casting.
     */
    private List<String> whiteListPackages = new ArrayList<>();
    private TextView processNumberText;//正在运行的进程数量
    private TextView cleanButton;
    /**
     * Sum of the sizes of all listed apps, added up on the loader thread; selectedSize starts from
     * it once loading ends.
     */
    private long totalSize = 0;
    /**
     * Size shown on the clean button and passed to the finish screen; it may be replaced by a
     * measured memory gain and can go negative, which startCleanFinishActivity clamps to 0.
     */
    private long selectedSize = 0;
    private TextView processHintText;
    private LinearLayout titleLayout;
    private ExecutorService executor = Executors.newCachedThreadPool();//加载任务线程池
    private MemoryMonitor accelerateHelper;//获取内存信息的工具类
    private MemorySuAppManager memoryInfoProvider;
    private int memoryPercent;//内存占用的百分比
    private String memoryDescription;
    private AlertDialog forceAccelerateDialog;
    private AnimationAdapter animationAdapter;
    /**
     * Set once the rows start sliding out; it blocks opening the white list screen from the menu
     * during cleaning.
     */
    private boolean cleaning = false;
    /**
     * Number of rows used to cap the entry animation delay, computed from the screen height in
     * loadMemoryInfo.
     */
    private int maxVisibleItems;
    private long totalMemory;
    private long availMemory;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: the views must exist before updateCleanButton(0) touches cleanButton,
        // and the adapter built in initViews must exist before the task fills itemList. With no
        // usage access and no packages yet, the zero call leaves the button visible but disabled.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memory_su_main_act_layout);
        logDebug("onCreate start");
        initViews();
        updateCleanButton(0);
        showLoadingDialog();
        startInitTask();
        AppHelper.markEntry(this, true);
        AppHelper.logEvent("MEMORY_ACCELERATION");
        Intent intent = getIntent();
        if(intent != null){
            // The extra may be absent, in which case null is passed on as the entry source.
            AppHelper.setSource(this,intent.getStringExtra(AppHelper.EXTRA_FROM));
        }
        logDebug("onCreate end");
    }

    @Override
    protected void onDestroy() {
        // Cancels loading, closes the dialog and drops pending percent and finish messages before
        // the superclass tears the activity down.
        releaseResources();
        super.onDestroy();
        logDebug("onDestroy");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();  // 进入finish()退出界面
    }

    /**
     * 加载进程数据的异步任务
     */
    public class InitTask extends AsyncTask{
        /**
         * The cast succeeds because startInitTask passes a String[] as the whole varargs array;
         * loadMemoryInfo does not use it.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return loadMemoryInfo((String[])params);
        }

        @Override
        protected void onPostExecute(Object object) {
            // The result is the activity's own itemList field, which the adapter already wraps, so
            // this local name refers to the same list.
            List<BaseItem> itemList = (List<BaseItem>)object;
            applyResults(itemList);
        }

        @Override
        protected void onPreExecute() {
            logDebug("InitTask-onPreExecute");
        }

        /**
         * 加载数据，包括计算内存占比和图表数据
         */
        protected List<BaseItem> loadMemoryInfo(String... params){
            // Runs off the main thread but writes activity fields (memory values, processInfos,
            // itemList, totalSize, whiteListPackages) that applyResults reads after AsyncTask
            // returns control to the UI thread. During a monkey test run the app list is not
            // loaded, so processInfos stays the empty list it was created as, and a single
            // empty-state row is shown.
            logDebug("InitTask-doInBackground start");
            totalMemory = memoryInfoProvider.getTotalMemory();
            availMemory = memoryInfoProvider.getAvailableMemory();
            computeMemoryText();

            if(!ActivityManager.isUserAMonkey()) {
                // 获得正在运行的进程
                if(!AppHelper.shouldUseCachedApps()) {
                    processInfos = memoryInfoProvider.getRunningApps();
                }else{
                    processInfos = memoryInfoProvider.getCachedApps();
                }
            }
            //初始化列表数据
            if(processInfos == null || processInfos.isEmpty()){
                EmptyProcessItem item = new EmptyProcessItem(MemorySuMainActivity.this);
                itemList.add(item);
            }else{
                for(AppInfo processInfo : processInfos){
                    // Every app starts checked, so the initial selection covers all rows and
                    // selectedSize later starts equal to totalSize.
                    processInfo.setChecked(true);
                    WhiteListItem item = new WhiteListItem(processInfo,MemorySuMainActivity.this);
                    item.setCheckListener(MemorySuMainActivity.this);
                    itemList.add(item);
                    totalSize += processInfo.getSize();
                    whiteListPackages.add(processInfo.getPackageName());
                }
            }

            //获取屏幕高度
            int heightPixel = getWindowManager().getDefaultDisplay().getHeight();
            int heightDp = pxToDp(MemorySuMainActivity.this,heightPixel);
            // Worked example: a 1920 px tall screen at density 3.0 is 640 dp; (640-202-25)/48.0 is
            // about 8.6, ceil gives 9, and minus 1 gives 8.
            maxVisibleItems = (int)Math.ceil((heightDp-202-25)/48.0)-1;
            logDebug("InitTask-doInBackground end");
            return itemList;
        }

        protected void applyResults(List<BaseItem> itemList){
            logDebug("InitTask-onPostExecute start");
            // Dismissing here relies on showLoadingDialog having run in onCreate before the task
            // started.
            progressDialog.dismiss();
            //刷新内存文字
            memoryText.setText(memoryDescription);

            //更新去除按钮数值
            selectedSize = totalSize;
            updateCleanButton(selectedSize);
            if(processInfos != null && !processInfos.isEmpty()){
                recyclerView.setAdapter(adapter);
                // The button stays disabled while the rows fly in; message 2 re-enables it after
                // the same delay the animation is given.
                cleanButton.setEnabled(false);
                animationAdapter = new AnimationAdapter<>(adapter,recyclerView);
                animationAdapter.setMaxVisibleItems(maxVisibleItems);
                processNumberText.setText(""+processInfos.size());
                int itemCount =0;
                if(itemList != null && !itemList.isEmpty()) {
                    itemCount = itemList.size();
                }

                //设置动画
                int config;
                // The value serves as both the animation start delay and the button delay. With
                // maxVisibleItems 8, 5 rows give 1500 ms and 20 rows are capped at 2400 ms.
                int sum = maxVisibleItems * 300;
                if(itemCount < maxVisibleItems){
                    config = itemCount * 300;
                }else{
                    config = sum;
                }

                animationAdapter.getConfig().setStartDelay(config);
                animationAdapter.getConfig().setDuration(300);
                animationAdapter.getConfig().setTranslationY(-200);
                recyclerView.setAdapter(animationAdapter);
                //动画结束后启用清理按钮
                handler.sendEmptyMessageDelayed(2, config);
            }else{
                // With no apps the list holds only the empty-state row. The header and button are
                // hidden, and after one second message 1 opens the finish screen with a
                // selectedSize of 0.
                recyclerView.setAdapter(adapter);
                titleLayout.setVisibility(View.GONE);
                cleanButton.setVisibility(View.GONE);
                //进入完成页面
                handler.sendEmptyMessageDelayed(1, 1000);
            }

            //开始动画显示中央百分比
            for(int i =1;i<=30;i++){
                // Counts the percentage up in 30 steps 20 ms apart, reaching memoryPercent at 600
                // ms; with 62 percent, step 15 posts 31 at 300 ms. If releaseResources has already
                // set handler to null, the send throws and the loop stops.
                float realPercent = (float)i/30;
                try{
                    int count = (int)(realPercent*memoryPercent);
                    handler.sendMessageDelayed(Message.obtain(handler,0,count,0),i*20);
                }catch (Exception e){
                    e.printStackTrace();
                    break;
                }
            }
            logDebug("InitTask-onPostExecute end");
        }

    }

    /**
     * Main-thread handler shared by the loader and the clean paths: what 0 shows arg1 as the
     * percentage, 1 opens the finish screen, 2 enables the clean button.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    //动画显示
                    int value = msg.arg1;
                    percentText.setText(value + "");
                    break;
                case 1:
                    //释放内存中的进程后进入完成页面
                    startCleanFinishActivity();
                    break;
                case 2:
                    //启用清理按钮
                    cleanButton.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * 清理按钮的监听事件
     */
    private void onCleanClick() {
        // Reads free memory before cleaning so that, without usage access, the button's size can
        // be replaced by the measured increase; for example, 800 before and 1100 after gives 300.
        // If getPreInstallTime returns 0, the background processes of the checked packages are
        // killed directly. Otherwise they are force-stopped, but only once the user has accepted
        // the confirmation dialog, whose acceptance is stored in preferences.
        long beforeMemory = accelerateHelper.getAvailableMemory();

        if (MenuInfoParser.getPreInstallTime(getApplicationContext()) == 0) {
            // Disabling the button first keeps a second tap from starting another clean while the
            // rows animate.
            cleanButton.setEnabled(false);
            memoryInfoProvider.killBackgroundProcesses(whiteListPackages);
            if(!AppHelper.hasUsageAccess(this)){
                long currentMemory = accelerateHelper.getAvailableMemory();
                selectedSize = currentMemory - beforeMemory;
            }
            animateItemsOut();
        } else
        {
            if (isConfirmed()) {
                cleanButton.setEnabled(false);
                forceStopSelected();
                if(!AppHelper.hasUsageAccess(this)){
                    long currentMemory = accelerateHelper.getAvailableMemory();
                    selectedSize = currentMemory - beforeMemory;
                }
                animateItemsOut();
            }else{
                showConfirmDialog();
            }
        }
    }

    private void finishActivity() {
        finish();
    }

    /**
     * 显示正在加载的对话框
     */
    private void showLoadingDialog(){
        // The dialog is not cancelable, so only applyResults or releaseResources closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.per_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void initViews(){
        setupToolbar(R.id.toolbar);
        headerBgContainer = (RelativeLayout) findViewById(R.id.cleanup_header_bg_container);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.cleanup_header_collapsing_toolbar);
        setHeaderColor(getResources().getColor(R.color.memory_su_bg_blue));

        // Both helpers get the application context, not the activity.
        memoryInfoProvider = new MemorySuAppManager(getApplicationContext());
        accelerateHelper = new MemoryMonitor(getApplicationContext());
        recyclerView = (RecyclerView)this.findViewById(R.id.memory_su_main_act_rev);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));//设置布局管理器
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter wraps the itemList field itself, so the rows added by loadMemoryInfo appear
        // once the adapter is attached in applyResults.
        adapter =  new ExpandableAdapter<>(this,itemList, ShowMode.SHOW_DEFUTAL);

        percentText = (TextView) findViewById(R.id.memory_su_main_act_percent);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf");
        percentText.setTypeface(typeface);

        memoryText = (TextView) findViewById(R.id.memory_su_main_act_memory_txt);
        processNumberText = (TextView)findViewById(R.id.memory_su_main_act_process_number);
        processHintText = (TextView)findViewById(R.id.memory_su_main_act_process_hint);
        // Without usage access an advice hint is shown, and the button label carries no size (see
        // updateCleanButton).
        if(!AppHelper.hasUsageAccess(this)) {
            processHintText.setText(getResources().getString(R.string.memory_su_running_process_advice));
        }

        titleLayout = (LinearLayout)findViewById(R.id.memory_su_main_act_recv_title);

        cleanButton = (TextView) findViewById(R.id.memory_su_main_act_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.logEvent("BOOST_MEMORY_COUNT");
                onCleanClick();
            }
        });
    }

    private void releaseResources(){
        // cancel(true) may interrupt the loader thread, and AsyncTask does not call onPostExecute
        // for a cancelled task.
        if (initTask != null && !initTask.isCancelled()) {
            initTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler = null;
        }
    }

    private void setHeaderColor(int color) {
        // The same colour fills the collapsed toolbar scrim and the expanded header background.
        scrimDrawable = new ColorDrawable(color);
        collapsingToolbar.setContentScrim(scrimDrawable);
        headerBgContainer.setBackgroundColor(color);
    }

    /**
     * 解析menu布局
     * @param menu
     * @return 是否显示Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses a shared toolbar menu and replaces its first item's icon and title for this
        // screen.
        getMenuInflater().inflate(R.menu.default_toolbar_menu, menu);
        menu.getItem(0).setIcon(R.drawable.memory_su_edit);
        menu.getItem(0).setTitle(R.string.memory_su_edit);
        return true;
    }

    /**
     * Menu事件
     * @param item 所点击的菜单信息
     * @return 是否执行完菜单事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.common_menu) {
            Intent intent = new Intent(this, MemorySuWhiteListActivity.class);
                //start SmartAssist white list activity
            if(!ActivityManager.isUserAMonkey() && !cleaning) {
                // The white list screen does not open during a monkey test run or once cleaning
                // has begun.
                this.startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void startInitTask(){
        //创建运行任务线程，初始化信息
        logDebug("initItemList");
        initTask = new InitTask();
        // Runs on the cached pool rather than AsyncTask's default serial executor.
        initTask.executeOnExecutor(executor, new String[0]);
    }

    @Override
    public void onItemCheckChanged(AppInfo item, boolean isChecked) {
        //增加和删除size
        if(isChecked){
            // Keeps the package list and the selected size in step with the row; unchecking
            // removes one occurrence of the package. For example, unchecking a size of 120 from a
            // selection of 500 leaves 380.
            whiteListPackages.add(item.getPackageName());
            selectedSize += item.getSize();
        }else{
            selectedSize -= item.getSize();
            whiteListPackages.remove(item.getPackageName());
        }
        //更新按钮
        updateCleanButton(selectedSize);
    }

    /**
     * With usage access, the label includes the selected size and the button is disabled at zero.
     * Without it, the label has no size and the button depends only on whether any package is
     * checked.
     */
    private void updateCleanButton(long size){
        if(AppHelper.hasUsageAccess(this)){
            updateCleanButtonWithSize(size);
        }else{
            updateCleanButtonState();
        }
    }

    private void updateCleanButtonWithSize(long size){
        // A pre-install time of 0 picks the one-click clean label, matching the kill path in
        // onCleanClick; any other value picks the force-accelerate label used with force-stop.
        int lableStringId = R.string.memory_su_force_accelerate;
        if (MenuInfoParser.getPreInstallTime(this) == 0) {
            lableStringId = R.string.memory_su_one_click_clean;
        }
        if(size == 0){
            cleanButton.setVisibility(View.VISIBLE);
            cleanButton.setEnabled(false);
            cleanButton.setText(getResources().getString(lableStringId));
        }else {
            cleanButton.setVisibility(View.VISIBLE);
            cleanButton.setEnabled(true);
            // The label reads as the base text followed by the formatted size in parentheses.
            cleanButton.setText(getResources().getString(lableStringId) + "(" + CleanupUtils.formatSize(size) + ")");
        }
    }

    private void updateCleanButtonState(){
        int lableStringId = R.string.memory_su_force_accelerate;
        if (MenuInfoParser.getPreInstallTime(this) == 0) {
            lableStringId = R.string.memory_su_one_click_clean;
        }
        cleanButton.setVisibility(View.VISIBLE);
        if(whiteListPackages.size() <= 0){
            cleanButton.setEnabled(false);
        }else{
            cleanButton.setEnabled(true);
        }
        cleanButton.setText(getResources().getString(lableStringId));
    }
    private void startCleanFinishActivity(){
        // 进入完成页面
        if (!ActivityManager.isUserAMonkey()) {
            try {
                // Returns early once the activity is finishing, so a call that arrives after
                // finish() launches no second finish screen.
                if (isFinishing()) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A negative measured gain, for example -50 after free memory dropped, is reported as
            // 0 in both the formatted parts and the raw extra.
            SizeText sizeText = CleanupUtils.formatSizeParts(selectedSize >= 0 ? selectedSize :0);

            Intent intent = new Intent();
            intent.setClass(this, GarbageCleanFinishAdvActivity.class);
            LogUtil.logError(TAG, "startCleanUpFinishActivity-size:" + selectedSize + " ,getUnit:" + sizeText.getUnit());
            // The extras describe the result to GarbageCleanFinishAdvActivity: jump type 1, size
            // and unit, description and title string ids, header colour, and the MEMORY_COMPLETE
            // source.
            intent.putExtra("CleanJumpType", 1);
            intent.putExtra("CleanRubbishesSize", selectedSize >= 0? selectedSize : 0);

            intent.putExtra("CleanRubbishesUnit", sizeText.getUnit());
            intent.putExtra("CleanRubbishesDescription", R.string.adv_mem_mem_release);
            intent.putExtra("CleanRubbishesDescriptionDetail", R.string.adv_mem_release_size);
            intent.putExtra("CleanFinishedTitle", R.string.adv_mem_speed_up);
            intent.putExtra("CleanFinishBgColor", getResources().getColor(R.color.memory_su_bg_blue));
            intent.putExtra(AppHelper.EXTRA_FROM,"MEMORY_COMPLETE");
            this.startActivity(intent);
            logDebug("MemorySuMainAct finish");
            // Closes this screen after the finish screen starts, so going back from it does not
            // return to the list.
            finishActivity();
        }
    }

    private void computeMemoryText(){
        // Each raw value is divided by 1024 twice: a raw total of 4194304 becomes 4.00 and an
        // available 1572864 becomes 1.50, giving "1.50GB/4.00GB". String.format uses the default
        // locale, so the decimal mark may be a comma.
        float total = totalMemory/1024.f/1024.f;
        float avail = availMemory/1024.f/1024.f;

        memoryDescription = String.format("%.2fGB/",avail) + String.format("%.2fGB",total);
        // This is the used share: 1.5 available of 4.0 gives 62. If total is zero,
        // the float division yields NaN, which casts to 0, or an infinity, which casts to an
        // Integer extreme.
        memoryPercent = (int)((total-avail)/total*100);
    }

    /**
     * px转dp
     * @param context
     * @param pxValue
     * @return
     */
    public static int pxToDp(Context context, float pxValue) {
        // Divides by the display density and adds 0.5 before truncating, which rounds to the
        // nearest value: 1921 px at density 3.0 gives 640.33 + 0.5, truncated to 640.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue/scale+0.5f);
    }

    private void animateItemsOut(){

        cleaning = true;
        // The distance is twice the whole list's height, not one row's, so every child ends well
        // above the visible list.
        int rowHeight = recyclerView.getHeight();

        List<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();
        for(int i=0;i<recyclerView.getChildCount();i++){
            View view = recyclerView.getChildAt(i);
            if(view == null){
                break;
            }
            // Only the attached child views are animated. Child i starts i*100 ms later, so with 4
            // children the last one starts at 300 ms and ends at 700 ms.
            ObjectAnimator remove = ObjectAnimator.ofFloat(view, "translationY", 0, -rowHeight*2);
            remove.setDuration(400);remove.setStartDelay(i*100);
            animators.add(remove);
        }

        //添加监听

        if(!animators.isEmpty()){
            // The last animator has the longest delay and the same 400 ms duration, so its end
            // marks the end of all slides, and the finish screen is launched from there.
            ObjectAnimator lastAnimator = animators.get(animators.size() - 1);

            lastAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Posting defers launching the finish screen until the animator's end callback
                    // has returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            startCleanFinishActivity();
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        //监听结束

        for (ObjectAnimator animator : animators) {
            animator.start();
        }
    }

    private boolean isConfirmed() {
        // The confirmation flag lives in a private preferences file and defaults to false, so the
        // first force-stop click shows the dialog.
        SharedPreferences sp = getSharedPreferences("confirm_file", MODE_PRIVATE);
        return sp.getBoolean("key_confirm", false);
    }

    private void saveConfirm(boolean confirm) {
        SharedPreferences sp = getSharedPreferences("confirm_file", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("key_confirm", confirm);
        // apply() writes to disk asynchronously, but the in-memory value changes at once, so
        // isConfirmed sees it on the next click.
        ed.apply();
    }

    private void forceStopSelected() {
        Bundle args = new Bundle();
        // The launcher receives the checked packages under the "forcestop" key.
        args.putStringArrayList("forcestop", (ArrayList<String>) whiteListPackages);
        ForceStopLauncher.launch(this, args);
    }

    private void showConfirmDialog(){
        forceAccelerateDialog = null;
        // The message is five string resources joined with no separators added.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.memory_su_force_accelerate_dialog_title));
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.memory_su_force_accelerate_dialog_message1));
        sb.append(getResources().getString(R.string.memory_su_force_accelerate_dialog_message2));
        sb.append(getResources().getString(R.string.memory_su_force_accelerate_dialog_message3));
        sb.append(getResources().getString(R.string.memory_su_force_accelerate_dialog_message4));
        sb.append(getResources().getString(R.string.memory_su_force_accelerate_dialog_message5));
        builder.setMessage(sb.toString());
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting disables the button, force-stops the checked packages and
                        // slides the rows out. It also stores the acceptance so later clicks skip
                        // this dialog.
                        cleanButton.setEnabled(false);
                        forceStopSelected();
                        animateItemsOut();
                        // 保存确认状态
                        saveConfirm(true);
                        forceAccelerateDialog = null;
                    }
                });

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        forceAccelerateDialog = null;
                    }
                });
        if(forceAccelerateDialog == null) {
            forceAccelerateDialog = builder.create();
            forceAccelerateDialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams params = forceAccelerateDialog.getWindow().getAttributes();
            // The width is set after show(), making the dialog 20 px narrower than the screen.
            params.width = width - 20;
            forceAccelerateDialog.getWindow().setAttributes(params);
        }
    }

    private void logDebug(String msg){
        // Tags every message with the class name and a fixed prefix so these lines can be filtered
        // together.
        LogUtil.logDebug("MemorySuMainActivity", "@####@" + msg);
    }

}
