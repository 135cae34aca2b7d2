/*
 * Registers a connected device with a remote activation service, at most once per stored device
 * address. checkActive reads the version string DeviceManager saved after its handshake and takes
 * the first space-separated token as the device name. It posts that name together with the
 * colon-stripped address. A normal reply caches the address in shared preferences, so later calls
 * return early. A reply flagged invalid instead broadcasts InvalidDeviceEvent on EventBus and
 * caches nothing.
 */
package com.mimelor.hudnav.device;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.mimelor.ble.CommandDispatcher;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ActiveUtils {
    private static final String TAG = "ActiveUtils";

    /**
     * Precondition: DeviceManager must already hold a version string, which its onConnected sets
     * before it calls this method.
     */
    public static void checkActive() {
        String deviceVersionString = DeviceManager.getInstance().getDeviceVersion();
        String [] tmpSplit = deviceVersionString.split(" ");
        ArrayList<String> infoSplit = new ArrayList<>();
        // Empty tokens from repeated spaces are dropped, so "ABC  1.0" yields ["ABC", "1.0"] and
        // the name sent is "ABC".
        for (String s:tmpSplit) {
            if (!TextUtils.isEmpty(s)) {
                infoSplit.add(s);
            }
        }
        String DeviceName = infoSplit.get(0);
        // Colons are removed, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF; this one form is both the
        // serial number sent and the key cached after success.
        final String addressFinal = CommandDispatcher.getInstance().getDeviceAddress().replaceAll(":", "");
        String actived_address = SPUtils.getInstance().getString("actived_address");
        //如果已经激活，不再进行激活
        if (TextUtils.equals(addressFinal, actived_address)) {
            return;
        }
        final String mimelorActiveURL = "http://activation.example:5643/mimelor/activate";
        RequestParams params = new RequestParams(mimelorActiveURL);
        params.addBodyParameter("SerialNumber", addressFinal);
        params.addBodyParameter("DeviceName", DeviceName);
        params.addBodyParameter("MobilePhoneType", "ANDROID");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String message = object.getString("message");

                    //解析激活信息，判断是否有效
                    if (TextUtils.equals("invalid device, kill App", message)) {
                       EventBus.getDefault().post(new InvalidDeviceEvent());
                       return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on any other message, and also when the body is not JSON or lacks
                // "message", because the JSONException is only printed.
                SPUtils.getInstance().put("actived_address", addressFinal);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //设备激活失败时触发
    public static class InvalidDeviceEvent {
    }
}
