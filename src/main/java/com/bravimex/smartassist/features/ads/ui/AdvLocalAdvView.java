/*
 * Shows one locally defined promotion card, inflated from ads_local_ads_layout, whose icon, title
 * and description are picked from resources by the event id of a MenuInfoParser.AdInfo, and which
 * starts the activity named by that entry when tapped. The constructor inflates the layout into
 * this view and caches its child views; no content is bound until setAdvType is called. setAdvType
 * stores the entry, then initData fills the text, icon and target fields from it, and bindContent
 * copies those fields into the child views and installs the click listener, so the two private
 * methods must run in that order.
 */
package com.bravimex.smartassist.features.ads.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.main.menu.MenuInfoParser;

/**
 * Extends LinearLayout so the inflated layout's views become its own children.
 */
public class AdvLocalAdvView extends LinearLayout {
    /**
     * log tag.
     */
    private static final String TAG = AdvLocalAdvView.class.getSimpleName();

    public static int sDefaultIndex = -1;

    private MenuInfoParser.AdInfo advType;

    /**
     * These fields are filled by initData and read by bindContent; they keep their previous values
     * when a later entry's event id matches no branch.
     */
    private int iconResId;
    private int backgroundColorRes;
    private String titleText;
    private String descriptionText;
    private String buttonText;
    /**
     * Flattened component name of the activity to open, read when the card is tapped rather than
     * when it is bound.
     */
    private String targetComponent;

    private Context context;
    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView buttonView;
    private LinearLayout leftContainer;

    public AdvLocalAdvView(Context context) {
        // Delegates with null attributes so code-created and XML-inflated instances share one
        // setup path.
        this(context, null);
    }

    public AdvLocalAdvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views under this LinearLayout, so the
        // lookups below search this view's own children.
        View adsBasicLayout = inflater.inflate(R.layout.ads_local_ads_layout, this);
        iconView = (ImageView) adsBasicLayout.findViewById(R.id.adv_local_img);
        titleView = (TextView) adsBasicLayout.findViewById(R.id.adv_local_title);
        descriptionView = (TextView) adsBasicLayout.findViewById(R.id.adv_local_description);
        buttonView = (TextView) adsBasicLayout.findViewById(R.id.adv_local_btn);
        leftContainer = (LinearLayout) adsBasicLayout.findViewById(R.id.adv_local_left_container);
    }

    private void bindContent() {
        // iconResId is whatever initData last set; it is still 0 if no branch has matched on any
        // call so far.
        iconView.setImageDrawable(getResources().getDrawable(iconResId));
        titleView.setText(titleText);
        descriptionView.setText(descriptionText);
        buttonView.setText(buttonText);
        // A new listener replaces any earlier one; because it reads targetComponent when clicked,
        // a tap uses the value from the latest setAdvType call.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // unflattenFromString expects "package/class" form, where a class part starting
                // with "." is taken as relative to the package, as in "pkg/.Cls"; a string with no
                // "/" yields null.
                intent.setComponent(ComponentName.unflattenFromString(targetComponent));
                // Starts the activity from the context given to the constructor, not from whatever
                // host the view is later attached to.
                AdvLocalAdvView.this.context.startActivity(intent);
            }
        });
    }

    /**
     * The entry must be non-null and have a non-null event id, since initData calls methods on the
     * entry and equals on the id.
     */
    public void setAdvType(MenuInfoParser.AdInfo advType) {
        this.advType = advType;
        // initData has to run first, because bindContent only copies the fields initData sets.
        initData();
        bindContent();
    }

    private void initData(){
        // Taken before the branch chain, so the click target follows the entry even when its event
        // id matches no branch.
        targetComponent = advType.getComponentName();
        LogUtil.logInfo(TAG, "initData-name:" + advType.getComponentName() + " ,eventId:" + advType.getEventId());

        // Set the same for every entry, ahead of the id checks.
        backgroundColorRes = R.color.main_activity_background;
        // Exact, case-sensitive matches against twelve known ids; each match sets an icon, a
        // title, a description and the shared adv_enter button label, and an unmatched id changes
        // none of these four fields.
        if (advType.getEventId().equals("DRAWER_APP_DEFAULT")) {
            iconResId = R.drawable.ic_app_default_new;
            // Titles and descriptions come from string resources, so the card text follows the
            // device locale.
            titleText = getResources().getString(R.string.swsettings_title);
            descriptionText = getResources().getString(R.string.adv_default_app_descp);
            buttonText = getResources().getString(R.string.adv_enter);
        } else if (advType.getEventId().equals("DRAWER_BOOT_OPTIMIZE")){
            iconResId = R.drawable.ic_boot_optimize_new;
            titleText = getResources().getString(R.string.app_poon_optimize);
            descriptionText = getResources().getString(R.string.adv_boot_optimizer);
            buttonText = getResources().getString(R.string.adv_enter);
        } else if (advType.getEventId().equals("CLEAN_UP_MANAGER")) {
            iconResId = R.drawable.ic_cleanup_new;
            titleText = getResources().getString(R.string.cleanup_title);
            descriptionText = getResources().getString(R.string.adv_clean_descp);
            buttonText = getResources().getString(R.string.adv_enter);
        } else if (advType.getEventId().equals("DRAWER_FREEZE_APP")) {
            iconResId = R.drawable.ic_app_freeze_main;
            titleText = getResources().getString(R.string.freeze_title_text);
            descriptionText = getResources().getString(R.string.adv_freezeapp);
            buttonText = getResources().getString(R.string.adv_enter);
        } else if (advType.getEventId().equals("MEMORY_SPEED_UP")) {
            iconResId = R.drawable.ic_ram_boost_new;
            titleText = getResources().getString(R.string.memory_su_memory_speed_up);
            descriptionText = getResources().getString(R.string.adv_memory_speed);
            buttonText = getResources().getString(R.string.adv_enter);
        } else if (advType.getEventId().equals("MOBILE_SLIM")) {
            iconResId = R.drawable.ic_drawer_mobile_slim_main;
            titleText = getResources().getString(R.string.mobile_slimming);
            descriptionText = getResources().getString(R.string.adv_mobile_slimming);
            buttonText = getResources().getString(R.string.adv_enter);
        } else if (advType.getEventId().equals("DRAWER_NOTIFICATION_MGR")) {
            iconResId = R.drawable.ic_notify_manager_new;
            titleText = getResources().getString(R.string.app_notification_manager);
            descriptionText = getResources().getString(R.string.adv_notification_descp);
            buttonText = getResources().getString(R.string.adv_enter);
        } else if (advType.getEventId().equals("DRAWER_PERMISSION_MANAGER")) {
            iconResId = R.drawable.ic_permission_new;
            titleText = getResources().getString(R.string.per_app_name);
            descriptionText = getResources().getString(R.string.adv_permission_descp);
            buttonText = getResources().getString(R.string.adv_enter);
        } else if (advType.getEventId().equals("DRAWER_POWER_MANAGER")) {
            iconResId = R.drawable.ic_battery_manager_new;
            titleText = getResources().getString(R.string.battery_app_name);
            descriptionText = getResources().getString(R.string.adv_battery_descp);
            buttonText = getResources().getString(R.string.adv_enter);
        } else if (advType.getEventId().equals("DRAWER_TRAFFIC_MANAGER")) {
            iconResId = R.drawable.ic_traffic_new;
            titleText = getResources().getString(R.string.str_traffic_manage);
            descriptionText = getResources().getString(R.string.adv_traffic_descp);
            buttonText = getResources().getString(R.string.adv_enter);
        } else if (advType.getEventId().equals("DRAWER_UPGRADE")) {
            iconResId = R.drawable.ic_app_update_new;
            titleText = getResources().getString(R.string.update_app_name);
            descriptionText = getResources().getString(R.string.adv_update_descp);
            buttonText = getResources().getString(R.string.adv_enter);
        } else if (advType.getEventId().equals("ANTIVIRUS_MANAGER")) {
            iconResId = R.drawable.ic_virus_new;
            titleText = getResources().getString(R.string.str_scan_title);
            descriptionText = getResources().getString(R.string.adv_virus_descp);
            buttonText = getResources().getString(R.string.adv_enter);
        }
    }

}
