/*
 * Main screen that shows the Bluetooth connection state and starts the navigation flows. On
 * creation it requests location and storage permissions, subscribes to EventBus, starts the
 * DeviceManager and, once the privacy terms are agreed (a flag kept in SPUtils), checks Bluetooth.
 * BLE status events refresh the status text, and an invalid-device event shows a dialog that
 * closes the app. Button clicks arrive through onViewClicked and open Amap, the Mapbox example
 * screen, Google Maps, settings or a Bluetooth prompt. Leaving by the back key, the top-bar exit
 * button or finish ends the process with System.exit.
 */
package com.mimelor.hudnav;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.mapbox.services.android.navigation.testapp.example.ui.ExampleActivity;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.mimelor.hudnav.base.BaseActivity;
import com.mimelor.hudnav.device.ActiveUtils;
import com.mimelor.hudnav.device.DeviceManager;
import com.mimelor.hudnav.device.event.BLEStatusEvent;
import com.mimelor.hudnav.googlenav.GoogleNaviInfoHandler;
import com.mimelor.hudnav.googlenav.PermissionRequestActivity;
import com.mimelor.hudnav.googlenav.service.accessibility.AccessibilityServiceUtil;
import com.mimelor.hudnav.googlenav.service.accessibility.NavAccessibilityService;
import com.mimelor.hudnav.googlenav.service.notification.NotificationServiceUtil;
import com.mimelor.hudnav.location.MyLocationManager;
import com.mimelor.hudnav.mapbox.NavigationSettingsActivity;
import com.mimelor.hudnav.nav.CustomAmapRouteActivity;
import com.mimelor.hudnav.nav.NavInfoSendUtil;
import com.mimelor.hudnav.setting.CheckTermsActivity;
import com.mimelor.hudnav.setting.SettingActivity;
import com.mimelor.hudnav.utils.BluetoothUtil;
import com.mimelor.hudnav.utils.MyConstants;
import com.mimelor.hudnav.utils.MyFileUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set by MainActivity_ViewBinding when ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.tvBleStatus)
    TextView tvBleStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Must come after setContentView, since binding looks up tvBleStatus and the buttons in
        // the inflated layout, and updateConnectStatus below needs tvBleStatus set.
        ButterKnife.bind(this);
        requestLocationPermission();
        // Registered until onDestroy so the two onMessageEvent subscribers get BLE status and
        // invalid-device events on the main thread.
        EventBus.getDefault().register(this);
        DeviceManager.getInstance().start();
        // Sets the text from the current DeviceManager status right away instead of waiting for
        // the first BLEStatusEvent.
        updateConnectStatus();

        // The back key ends the whole process rather than only finishing this activity.
        addOnKeyBackListener(new OnKeyBackListener() {
            @Override
            public boolean onKeyBack() {
                System.exit(0);
                return true;
            }
        });
        // The runnable runs at once when agreement was saved earlier, or after the user taps
        // agree; cancelling exits the app, so Bluetooth is never checked without agreement.
        showPrivacyDialog(new Runnable() {
            @Override
            public void run() {
                checkBluetoothOpen();
                if (NotificationServiceUtil.isNotificationListenerEnabled(getActivity())) {
                    NotificationServiceUtil.toggleNotificationListenerService(getActivity());
                }
            }
        });
        if (MyConstants.DEBUG) {
        }
    }

    /**
     * Replaces the default left views with an exit button that closes every activity and ends the
     * process.
     */
    @Override
    protected void initTopBar(QMUITopBar topBar) {
        super.initTopBar(topBar);
        topBar.removeAllLeftViews();
        topBar.setTitle(getString(R.string.hud_navigation));
        Button exitBtn = topBar.addLeftTextButton(getString(R.string.common_exit), 0);
        exitBtn.setTextColor(Color.WHITE);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishApp();
            }
        });
    }

    /**
     * Finishes the activity stack first, then System.exit ends the process, so nothing after this
     * call runs.
     */
    private void finishApp() {
        ActivityUtils.finishAllActivities();
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including coming back from a navigation screen.
        NavInfoSendUtil.stopAndClearStatus();
    }

    @Override
    public void finish() {
        super.finish();
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus from delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Prompts only when Bluetooth is off; both the startup path and the Bluetooth button call
     * this.
     */
    private void checkBluetoothOpen() {
        if (!BluetoothUtil.isBluetoothOpened()) {
            BluetoothUtil.enableBluetooth(getActivity(), 999);
        }
    }

    /**
     * Requests the whole location and storage permission groups together, and the rationale
     * callback always asks again. On grant, each feature starts only if its own permission is in
     * the granted list: fine location starts MyLocationManager, and write storage creates the app
     * directories and turns on crash logging into MyConstants.CRASH_DIR.
     */
    private void requestLocationPermission() {
        PermissionUtils
                .permission(Manifest.permission_group.LOCATION, Manifest.permission_group.STORAGE)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(ShouldRequest shouldRequest) {
                        shouldRequest.again(true);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        if (permissionsGranted.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            MyLocationManager.getInstance().startLocation();
                        }
                        if (permissionsGranted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            MyFileUtils.initDirs();
                            CrashUtils.init(MyConstants.CRASH_DIR);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever,
                                         List<String> permissionsDenied) {
                        // Among the denied permissions, only fine location brings up the
                        // explanation dialog.
                        if (permissionsDenied.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            showLocationPermissionDeniedDialog();
                        }
                    }
                })
                .request();
    }

    /**
     * Informational only: the confirm button just dismisses, and the permission request is not
     * retried.
     */
    private void showLocationPermissionDeniedDialog() {
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setMessage(getString(R.string.message_location_permission_denied))
                .addAction(getString(R.string.common_confirm), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .create(R.style.QMUI_Dialog)
                .show();
    }

    /**
     * Runs successRunnable at once if agreement was already saved; otherwise shows a three-action
     * dialog. Cancel exits the app, terms opens CheckTermsActivity and, unlike the other two, does
     * not call dismiss, and agree saves the flag before running successRunnable, so later launches
     * skip the dialog.
     */
    private void showPrivacyDialog(final Runnable successRunnable) {
        if (SPUtils.getInstance().getBoolean(MyConstants.PRIVACY_AGREE_KEY)) {
            successRunnable.run();
            return;
        }
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setMessage(getString(R.string.privacy_dialog_content))
                .addAction(getString(R.string.common_cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        finishApp();
                    }
                })
                .addAction(getString(R.string.terms), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        startActivity(new Intent(getActivity(), CheckTermsActivity.class));
                    }
                })
                .addAction(getString(R.string.agree), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        // The third argument asks SPUtils for a synchronous commit, so the flag is
                        // written before successRunnable runs.
                        SPUtils.getInstance().put(MyConstants.PRIVACY_AGREE_KEY, true, true);
                        dialog.dismiss();
                        successRunnable.run();
                    }
                })
                .create(R.style.QMUI_Dialog)
                .show();
    }

    /**
     * Delivered on the main thread, which updating tvBleStatus needs; the event's contents are
     * ignored and the status is read again from DeviceManager.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(BLEStatusEvent event) {
        updateConnectStatus();
    }

    /**
     * An invalid device leaves no way forward: the only action closes every activity and ends the
     * process.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(ActiveUtils.InvalidDeviceEvent event) {
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setMessage("Invalid Device")
                .addAction("OK", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        ActivityUtils.finishAllActivities();
                        System.exit(0);
                    }
                })
                .create(R.style.QMUI_Dialog)
                .show();
    }

    /**
     * Any status other than connected, disconnected and connect failed shows Bluetooth as not
     * open.
     */
    private void updateConnectStatus() {
        if (DeviceManager.getInstance().getBleStatus() == DeviceManager.BLE_CONNECTED) {
            tvBleStatus.setText(getString(R.string.bluetooth_connected));
        } else if (DeviceManager.getInstance().getBleStatus() == DeviceManager.BLE_DISCONNECTED) {
            tvBleStatus.setText(getString(R.string.bluetooth_disconnected));
        } else if (DeviceManager.getInstance().getBleStatus() == DeviceManager.BLE_CONNECT_FAIL) {
            tvBleStatus.setText(getString(R.string.bluetooth_connect_fail));
        } else {
            tvBleStatus.setText(getString(R.string.bluetooth_not_open));
        }
    }

    /**
     * One handler for all six buttons, wired by MainActivity_ViewBinding, which passes the clicked
     * view so the switch can use its id.
     */
    @OnClick({R.id.btnNavTest2, R.id.btnNavTest, R.id.btnNav, R.id.btnSetting, R.id.btnBluetooth, R.id.btnGoogleNav})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnBluetooth:
                checkBluetoothOpen();
                break;
            case R.id.btnNav:
                // Checks only coarse location; when it is missing the full permission request runs
                // again instead of navigating, so the user must tap again after granting.
                if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    requestLocationPermission();
                    return;
                }
                navClick();
                break;
            case R.id.btnNavTest2:
                navTest2Click();
                break;
            case R.id.btnNavTest:
                navTestClick();
                break;
            case R.id.btnSetting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.btnGoogleNav:
                googleNavClick();
                break;
            default:
        }
    }

    private void navTestClick() {
    }

    /**
     * Callback handed to the Amap route page. Only navigation start and page exit matter here,
     * each posted on EventBus as a CustomAmapRouteActivity event, and the three custom-view
     * methods supply no views.
     */
    private INaviInfoCallback naviInfoCallback = new INaviInfoCallback() {
        @Override
        public void onInitNaviFailure() {

        }

        @Override
        public void onGetNavigationText(String s) {

        }

        @Override
        public void onStartNavi(int i) {
            EventBus.getDefault().post(new CustomAmapRouteActivity.NaviStartEvent());
        }

        @Override
        public void onStopSpeaking() {

        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

        }

        @Override
        public void onReCalculateRoute(int i) {

        }

        @Override
        public void onExitPage(int i) {
            EventBus.getDefault().post(new CustomAmapRouteActivity.NaviStopEvent());
        }

        @Override
        public void onStrategyChanged(int i) {

        }

        @Override
        public View getCustomNaviBottomView() {
            return null;
        }

        @Override
        public View getCustomNaviView() {
            return null;
        }

        @Override
        public View getCustomMiddleView() {
            return null;
        }

        @Override
        public void onArriveDestination(boolean b) {

        }

        @Override
        public void onArrivedWayPoint(int i) {

        }

        @Override
        public void onMapTypeChanged(int i) {

        }

        @Override
        public void onCalculateRouteFailure(int i) {

        }

        @Override
        public void onCalculateRouteSuccess(int[] ints) {

        }
    };

    /**
     * Opens the Amap route page in driving mode with start, way points and end left null, built-in
     * voice on and no exit-confirmation dialog; CustomAmapRouteActivity is given as the route
     * activity class, and naviInfoCallback receives its events.
     */
    private void naviByAmap() {
        AmapNaviParams params = new AmapNaviParams(null, null, null, AmapNaviType.DRIVER);
        params.setUseInnerVoice(true);
        params.setShowExitNaviDialog(false);
        AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params, naviInfoCallback, CustomAmapRouteActivity.class);
    }

    private void naviByGoogle() {
        // Called only for its side effect; the returned instance is discarded.
        GoogleNaviInfoHandler.getInstance();
        // Google Maps is launched only when both the notification listener and
        // NavAccessibilityService are enabled; otherwise PermissionRequestActivity is shown.
        if (NotificationServiceUtil.isNotificationListenerEnabled(MyApplication.getInstance()) &&
                AccessibilityServiceUtil.isSettingOpen(NavAccessibilityService.class, getActivity())) {
            startActivity(getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps"));
        } else {
            startActivity(new Intent(getActivity(), PermissionRequestActivity.class));
        }
    }

    private void navClick() {
        // A device locale with country CN always uses Amap; elsewhere the stored flag decides,
        // defaulting to true. For example, locale en_US with no saved flag opens ExampleActivity,
        // while a flag saved as false falls back to Amap.
        if (TextUtils.equals(Locale.getDefault().getCountry(), "CN")) {
            naviByAmap();
        } else {
            if (SPUtils.getInstance().getBoolean(MyConstants.USE_MAPBOX_NAVI_SP_KEY, true)) {
                startActivity(new Intent(getActivity(), ExampleActivity.class));
            } else {
                naviByAmap();
            }
        }
    }

    private void navTest2Click() {
        startActivity(new Intent(getActivity(), NavigationSettingsActivity.class));
    }

    private void googleNavClick() {
        naviByGoogle();
    }
}
