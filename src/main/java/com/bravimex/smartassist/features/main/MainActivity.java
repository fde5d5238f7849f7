/*
 * Builds the main screen: a toolbar wired to a navigation drawer, a grid of feature entries, and
 * two progress circles for storage and free memory. The grid and the drawer list are refilled from
 * their providers in onResume, and a tap on a grid entry either opens the one-app clean screen
 * with the app's package and label or launches the entry's component. menuAdapter is shared by the
 * span lookup, onResume, the click path and onDestroy, where its ads are released.
 */
package com.bravimex.smartassist.features.main;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.garbageclean.SpecialCleanCleanMainActivity;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.AppInfo;
import com.bravimex.smartassist.features.main.accelerate.MemoryMonitor;
import com.bravimex.smartassist.features.main.list.DividerDecoration;
import com.bravimex.smartassist.features.main.list.MainMenuAdapter;
import com.bravimex.smartassist.features.main.menu.DrawerMenuProvider;
import com.bravimex.smartassist.features.main.menu.MenuAdapter;
import com.bravimex.smartassist.features.main.menu.MenuInfoParser.AdInfo;
import com.bravimex.smartassist.features.main.menu.SimpleMenuProvider;
import com.bravimex.smartassist.features.main.util.SystemInfo;
import com.bravimex.smartassist.features.main.view.circleprogress.CircleProgressLayout;
import com.bravimex.smartassist.features.main.view.circleprogress.holder.SizeViewHolder;

/**
 * Main screen: storage and memory circles, the feature list and the navigation drawer.
 */
public class MainActivity extends AppCompatActivity implements MainMenuAdapter.OnItemClickListener {
    // Cells share a row; every other item takes the whole row.
    private static final int SPAN_COUNT = 4;

    private MainMenuAdapter menuAdapter;
    private MenuAdapter drawerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle gives the toolbar its drawer icon and animates it as the drawer opens and
        // closes; the two strings are its accessibility descriptions.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Matches the icon to the drawer's current open or closed state.
        toggle.syncState();

        RecyclerView menuList = (RecyclerView) findViewById(R.id.main_menu_list);
        menuAdapter = new MainMenuAdapter(this);
        menuAdapter.setOnItemClickListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 takes one of four columns, so four such cells fill a row and a fifth
                // starts the next; any other type spans all four.
                return menuAdapter.getItemViewType(position) == 0 ? 1 : SPAN_COUNT;
            }
        });
        menuList.setLayoutManager(layoutManager);
        menuList.addItemDecoration(new DividerDecoration(this));
        menuList.setAdapter(menuAdapter);

        drawerAdapter = new MenuAdapter(this);
        ((ListView) findViewById(R.id.drawer_list)).setAdapter(drawerAdapter);

        showCircle(R.id.storage_circle, SystemInfo.getStorageSummary());
        AppInfo freeMemory = SystemInfo.formatStorageSize(new MemoryMonitor(this).getAvailableMemory());
        // The formatted size comes back in an AppInfo, whose name and path are joined as the
        // label.
        showCircle(R.id.ram_circle, freeMemory.getName() + freeMemory.getPath());
    }

    private void showCircle(int id, String text) {
        CircleProgressLayout circle = (CircleProgressLayout) findViewById(id);
        // The size text sits at the bottom centre of the circle's frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Inflated with the circle as parent but not attached, so setContent places it with these
        // params.
        circle.setContent(new SizeViewHolder(LayoutInflater.from(this).inflate(R.layout.layout_circle_size, circle, false)),
                params, text);
        // -1: the circle reads the live usage of its type
        circle.showProgress(-1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each return, so the junk and update badges follow the latest state.
        menuAdapter.setData(SimpleMenuProvider.getInstance().getMenuItems(this));
        // Notifies after the new list is set so the grid redraws with it.
        menuAdapter.notifyDataSetChanged();
        drawerAdapter.setItems(DrawerMenuProvider.getInstance().getMenuItems(this));
        drawerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position, AdInfo item) {
        // The id string is matched as it stands; this entry opens the one-app clean screen for its
        // package and label.
        if ("SPECAIL_CLEAN_EVENT_ID".equals(item.getEventId())) {
            Intent intent = new Intent(this, SpecialCleanCleanMainActivity.class);
            intent.putExtra("SPECIAL_CLEAN_APP_PACKAGE_NAME", item.packageName);
            intent.putExtra("SPECIAL_CLEAN_APP_LABEL", item.getLabel());
            startActivity(intent);
        } else if (item.getComponentName() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // unflattenFromString expects a "package/class" string.
            intent.setComponent(ComponentName.unflattenFromString(item.getComponentName()));
            // Request code 0 for entries flagged to start for result.
            if (item.isStartForResult()) {
                startActivityForResult(intent, 0);
            } else {
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Ads are released before the activity runs its own teardown in super.onDestroy.
        menuAdapter.releaseAds();
        super.onDestroy();
    }
}
