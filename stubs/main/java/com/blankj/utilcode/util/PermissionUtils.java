// Stand-in for utilcode's com.blankj.utilcode.util.PermissionUtils (not usable here, see README):
// the members the app calls. This host has no permission dialog, so request() reports the state
// the system holds for the manifest's permissions of the asked groups.
package com.blankj.utilcode.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PermissionUtils {
    private final Set<String> permissions = new LinkedHashSet<>();
    private OnRationaleListener onRationaleListener;
    private FullCallback fullCallback;

    private PermissionUtils(String... groupsOrPermissions) {
        List<String> manifest = manifestPermissions();
        for (String p : groupsOrPermissions) {
            for (String member : groupMembers(p)) {
                if (manifest.contains(member)) {
                    permissions.add(member);
                }
            }
        }
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public static boolean isGranted(String... permissions) {
        for (String p : permissions) {
            if (Utils.getApp().checkPermission(p, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        onRationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        fullCallback = callback;
        return this;
    }

    public void request() {
        final Activity top = Utils.getTopActivity();
        if (onRationaleListener != null && top != null) {
            for (String p : permissions) {
                if (!isGranted(p) && top.shouldShowRequestPermissionRationale(p)) {
                    // whether asked again or not, without a dialog the answer is the state held
                    onRationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                        @Override
                        public void again(boolean again) {
                            report(top);
                        }
                    });
                    return;
                }
            }
        }
        // Here the callbacks run inside request() even when a permission is not granted, while
        // utilcode first opens the system dialog and reports only once it is answered.
        report(top);
    }

    private void report(Activity top) {
        if (fullCallback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (String p : permissions) {
            if (isGranted(p)) {
                granted.add(p);
            } else {
                denied.add(p);
                if (top != null && !top.shouldShowRequestPermissionRationale(p)) {
                    deniedForever.add(p);
                }
            }
        }
        if (!granted.isEmpty()) {
            fullCallback.onGranted(granted);
        }
        if (!denied.isEmpty()) {
            fullCallback.onDenied(deniedForever, denied);
        }
    }

    private static List<String> groupMembers(String groupOrPermission) {
        if (Manifest.permission_group.LOCATION.equals(groupOrPermission)) {
            return Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (Manifest.permission_group.STORAGE.equals(groupOrPermission)) {
            return Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Only the location and storage groups are expanded here, so any other group name, such as
        // camera, passes through as one permission name, while utilcode expands each group it
        // defines.
        return Arrays.asList(groupOrPermission);
    }

    private static List<String> manifestPermissions() {
        try {
            PackageInfo info = Utils.getApp().getPackageManager()
                    .getPackageInfo(Utils.getApp().getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // no manifest entry: nothing to ask for
        }
        return new ArrayList<>();
    }

    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }
}
