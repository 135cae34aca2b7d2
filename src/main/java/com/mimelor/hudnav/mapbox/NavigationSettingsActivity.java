package com.mimelor.hudnav.mapbox;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.blankj.utilcode.util.SPUtils;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.mimelor.hudnav.R;
import com.mimelor.hudnav.base.BaseActivity;
import com.mimelor.hudnav.utils.MyConstants;

/**
 * Mapbox settings: whether MainActivity's navigation button uses Mapbox, and the Mapbox server the
 * searches and routes go to.
 */
public class NavigationSettingsActivity extends BaseActivity {

    /**
     * The stored Mapbox server address; without one, Mapbox's own (R.string.mapbox_server_address).
     */
    public static final String MAPBOX_SERVER_SP_KEY = "MAPBOX_SERVER_SP_KEY";

    public static String getServerAddress(Context context) {
        String address = SPUtils.getInstance().getString(MAPBOX_SERVER_SP_KEY);
        return TextUtils.isEmpty(address) ? context.getString(R.string.mapbox_server_address) : address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapbox_navigation_settings_activity);
        // BaseActivity has already given the top bar its back button.
        ((QMUITopBar) findViewById(R.id.topbar)).setTitle(getString(R.string.mapbox_navigation_settings));

        Switch switchUseMapbox = findViewById(R.id.switchUseMapbox);
        // MainActivity reads the same key with the same default (on).
        switchUseMapbox.setChecked(SPUtils.getInstance().getBoolean(MyConstants.USE_MAPBOX_NAVI_SP_KEY, true));
        switchUseMapbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.getInstance().put(MyConstants.USE_MAPBOX_NAVI_SP_KEY, isChecked);
            }
        });
    }
}
