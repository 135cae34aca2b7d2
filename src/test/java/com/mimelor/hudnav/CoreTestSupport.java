package com.mimelor.hudnav;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Fresh singletons, dialog reading and an exit trap for the app-core tests. */
final class CoreTestSupport {
    private CoreTestSupport() {
    }

    /** Singletons outlive a test method in the sandbox: start each test from scratch. */
    static void resetSingletons() throws Exception {
        nullStatic("com.mimelor.hudnav.device.DeviceManager", "deviceManager");
        nullStatic("com.mimelor.ble.CommandDispatcher", "instance");
        nullStatic("com.mimelor.ble.RequestDispatcher", "requestDispatcher");
        nullStatic("com.mimelor.ble.blebase.BleAdapter", "androidBle");
        nullStatic("com.mimelor.ble.blescan.MyBleScanner", "instance");
        nullStatic("com.mimelor.hudnav.location.MyLocationManager", "instance");
        nullStatic("de.greenrobot.event.EventBus", "defaultInstance");
    }

    private static void nullStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The latest dialog if it shows, else null. */
    static Dialog showingDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts of a dialog's views: the message lines, then "[button]" for each button. */
    static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            String t = ((TextView) v).getText().toString();
            out.add(v instanceof Button ? "[" + t + "]" : t);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static Button button(Dialog dialog, String text) {
        return button(dialog.getWindow().getDecorView(), text);
    }

    /** The button with that text under root ("" for the first image button). */
    static <T extends View> T button(View root, String text) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (v instanceof Button && text.contentEquals(((Button) v).getText())
                    || v instanceof android.widget.ImageButton && text.isEmpty()) {
                @SuppressWarnings("unchecked") T found = (T) v;
                return found;
            }
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                    all.add(((ViewGroup) v).getChildAt(c));
                }
            }
        }
        throw new AssertionError("no button " + text + " in " + texts(root));
    }

    /** Runs the main looper (fake clock) and gives worker threads real time, until done or 20 s. */
    static void runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Thrown instead of ending the JVM while the trap is set. */
    static final class ExitException extends SecurityException {
        final int status;

        ExitException(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /** Java 17 still takes a SecurityManager: this one allows all but System.exit. */
    @SuppressWarnings("removal")
    static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitException(status);
            }
        });
    }

    @SuppressWarnings("removal")
    static void releaseExit() {
        System.setSecurityManager(null);
    }

    /** Runs the action and returns the exit status it asked for, failing when it did not exit. */
    static int exitStatusOf(Runnable action) {
        try {
            action.run();
        } catch (ExitException e) {
            return e.status;
        }
        throw new AssertionError("the app did not exit");
    }
}
