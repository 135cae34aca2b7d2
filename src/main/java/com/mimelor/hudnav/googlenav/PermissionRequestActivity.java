/*
 * Shows a settings screen with two list rows, one for the accessibility service and one for the
 * notification listener, each starting that permission's grant flow when tapped. onCreate builds
 * the rows once and keeps them in fields. onResume runs again when the user comes back from
 * another screen; it rereads both grant states and restyles the rows. When both are granted, a
 * dialog appears, and confirming it finishes the activity.
 */
package com.mimelor.hudnav.googlenav;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.mimelor.hudnav.R;
import com.mimelor.hudnav.base.BaseActivity;
import com.mimelor.hudnav.googlenav.service.accessibility.AccessibilityServiceUtil;
import com.mimelor.hudnav.googlenav.service.accessibility.NavAccessibilityService;
import com.mimelor.hudnav.googlenav.service.notification.NotificationServiceUtil;

public class PermissionRequestActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate, so it is null before that call.
     */
    @BindView(R.id.groupListView) QMUIGroupListView mGroupListView;
    /**
     * Both rows are created in onCreate and restyled in onResume, which the activity lifecycle
     * always runs after onCreate.
     */
    QMUICommonListItemView accessibilityPermissionItem;
    QMUICommonListItemView notificationPermissionItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        ButterKnife.bind(this);


        // Both rows start with the not-granted detail text and a chevron; the first onResume
        // replaces these with the real state.
        accessibilityPermissionItem = mGroupListView.createItemView(null,
                getString(R.string.accessibility_permission),
                getString(R.string.click_to_gain_permission),
                QMUICommonListItemView.HORIZONTAL,
                QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        notificationPermissionItem = mGroupListView.createItemView(null,
                getString(R.string.access_notification_permission),
                getString(R.string.click_to_gain_permission),
                QMUICommonListItemView.HORIZONTAL,
                QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        // Each row gets its own click listener, and the listeners stay attached whether or not the
        // permission is already granted.
        QMUIGroupListView.newSection(getActivity())
                .setTitle(getString(R.string.we_need_this_two_permission_to_get_google_nav_info))
                .addItemView(accessibilityPermissionItem, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccessibilityServiceUtil.checkSetting(getActivity(), NavAccessibilityService.class);
                    }
                })
                .addItemView(notificationPermissionItem, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system listener settings when access is missing; when access
                        // is already granted, it instead rebinds the listener service once per
                        // process.
                        NotificationServiceUtil.checkNotification(getActivity());
                    }
                })
                .addTo(mGroupListView);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both states are read fresh on every resume, so a change made in system settings shows up
        // as soon as the user returns.
        boolean isAccessiblityPermissionGained = AccessibilityServiceUtil.isSettingOpen(NavAccessibilityService.class, getActivity());
        boolean isNotificationPermissionGained = NotificationServiceUtil.isNotificationListenerEnabled(getApplicationContext());

        // Granted rows lose the chevron and show the granted text; ungranted rows get both back,
        // so a permission revoked while away is shown again with the chevron.
        if (isAccessiblityPermissionGained) {
            accessibilityPermissionItem.setDetailText(getString(R.string.permission_gained));
            accessibilityPermissionItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        } else {
            accessibilityPermissionItem.setDetailText(getString(R.string.click_to_gain_permission));
            accessibilityPermissionItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        }
        if (isNotificationPermissionGained) {
            notificationPermissionItem.setDetailText(getString(R.string.permission_gained));
            notificationPermissionItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        } else {
            notificationPermissionItem.setDetailText(getString(R.string.click_to_gain_permission));
            notificationPermissionItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        }

        // Because onResume runs on every return to the front, a new dialog is built and shown each
        // time the screen resumes with both permissions granted.
        if (isAccessiblityPermissionGained && isNotificationPermissionGained) {
            QMUIDialog dialog = new QMUIDialog.MessageDialogBuilder(getActivity())
                    .setMessage(getString(R.string.permission_gained_please_reclick_nav_button))
                    .addAction(getString(R.string.common_confirm), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            // Finishing the activity closes the screen, and the dialog is then
                            // dismissed explicitly.
                            getActivity().finish();
                            dialog.dismiss();
                        }
                    })
                    .create(R.style.QMUI_Dialog);
            dialog.show();
        }

    }

    @Override
    protected void initTopBar(QMUITopBar topBar) {
        super.initTopBar(topBar);
        // Sets the title after the base class's own top bar setup has run.
        topBar.setTitle(getString(R.string.permission_request));
    }

}
