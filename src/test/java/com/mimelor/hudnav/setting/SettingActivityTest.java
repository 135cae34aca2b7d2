/*
 * Exercises SettingActivity under Robolectric against a HudDevice installed on the test
 * application. Each test may link through DeviceManager, then opens the screen, taps rows and
 * fills and confirms dialogs. It then checks the payload HudDevice last received for a command and
 * the row text, both on the same screen and on a freshly opened one. Time moves only when the
 * helpers idle the main looper in 100 ms steps, so link, open, tap and clickInDialog each wait
 * long enough for requests to be answered. Rows are found by their title text, and their value is
 * read from their second TextView.
 */
package com.mimelor.hudnav.setting;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mimelor.ble.CommandDispatcher;
import com.mimelor.ble.RequestDispatcher;
import com.mimelor.ble.blebase.BleAdapter;
import com.mimelor.ble.blebase.ByteUtil;
import com.mimelor.ble.blescan.MyBleScanner;
import com.mimelor.hudnav.R;
import com.mimelor.hudnav.device.DeviceManager;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.HudDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Created fresh in setUp. Tests read what it received (lastPayload, receivedFrames) and steer
     * its answers (answerError, answerNothing, setValue).
     */
    private HudDevice hud;

    @Before
    public void setUp() throws Exception {
        // Clears every static field whose type is its own class in these five classes, plus
        // BleAdapter's androidBle. This keeps a link made in one test from carrying into the next
        // inside the same JVM.
        for (Class<?> c : new Class<?>[]{DeviceManager.class, CommandDispatcher.class, RequestDispatcher.class,
                BleAdapter.class, MyBleScanner.class}) {
            for (Field f : c.getDeclaredFields()) {
                // && binds before ||, so a field matches when it is static and of the class's own
                // type, or when it is BleAdapter's field named androidBle.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c
                        || c == BleAdapter.class && f.getName().equals("androidBle")) {
                    // Lets the write reach private fields.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        hud = HudDevice.install(RuntimeEnvironment.getApplication());
    }

    // --- one test per kind of option, through the screen against the HUD stand-in ---

    @Test
    public void numberIsSetOnTheHudAndReadBack() {
        link();
        SettingActivity screen = open();
        assertEquals("5", detail(screen, R.string.setting_brightness));
        assertEquals("HUD H402 V1.0", detail(screen, R.string.setting_device_version));
        // get(1) under each list item is its detail text, and get(0) is its title, which row()
        // relies on.
        for (int i = 0; i < screen.mGroupListView.getChildCount(); i++) {
            View child = screen.mGroupListView.getChildAt(i);
            if (child instanceof QMUICommonListItemView) { // every option was read
                String shown = texts(child).get(1).getText().toString();
                // An empty detail, "Reading…" or "Read failed" means that row's read did not
                // finish within the 3 s that open() waits.
                assertFalse(shown, shown.isEmpty() || shown.equals("Reading…") || shown.equals("Read failed"));
            }
        }

        tap(screen, R.string.setting_brightness);
        dialogView(EditText.class, 0).setText("8");
        clickInDialog("OK");
        // Command 0x600B carries 1 and then the entered level, here 8. Only the first two bytes
        // are compared, so any further bytes are not checked.
        assertArrayEquals(new byte[]{1, 8}, Arrays.copyOf(hud.lastPayload(0x600B), 2));
        assertEquals("8", detail(screen, R.string.setting_brightness));
        // A second open() reads from HudDevice again, so this shows the value was stored on the
        // device and not only displayed.
        assertEquals("8", detail(open(), R.string.setting_brightness));
    }

    @Test
    public void choiceIsSetOnTheHudAndReadBack() {
        link();
        SettingActivity screen = open();
        assertEquals("Metric", detail(screen, R.string.setting_unit));

        tap(screen, R.string.setting_unit);
        clickInDialog("UK");
        // The unit command 0x2001 carries the choice as its first byte, and choosing UK sends 3.
        assertEquals(3, hud.lastPayload(0x2001)[0]);
        assertEquals("UK", detail(screen, R.string.setting_unit));
        assertEquals("UK", detail(open(), R.string.setting_unit));
    }

    @Test
    public void displayContentsSendAllFiveAndReadBack() {
        link();
        SettingActivity screen = open();
        assertEquals("Speed, Compass, Time, Drive time, Drive distance", detail(screen, R.string.setting_display_content));

        tap(screen, R.string.setting_display_content);
        dialogView(CheckBox.class, 1).performClick();
        dialogView(CheckBox.class, 3).performClick();
        clickInDialog("OK");
        // All five contents go as triples of 0, position, state. Clicking the boxes at indexes 1
        // and 3 unticks positions 2 and 4 (Compass, Drive time), which carry 2, while the ticked
        // ones carry 1.
        assertArrayEquals(new byte[]{0, 1, 1, 0, 2, 2, 0, 3, 1, 0, 4, 2, 0, 5, 1},
                Arrays.copyOf(hud.lastPayload(0x600D), 15));
        assertEquals("Speed, Time, Drive distance", detail(screen, R.string.setting_display_content));
        assertEquals("Speed, Time, Drive distance", detail(open(), R.string.setting_display_content));
    }

    @Test
    public void fatigueMinutesTravelAsMillisecondsAndReadBackAsMinutes() {
        link();
        SettingActivity screen = open();
        tap(screen, R.string.setting_tired_alarm);
        dialogView(EditText.class, 0).setText("90");
        clickInDialog("OK");
        byte[] sent = hud.lastPayload(0x5001);
        // Payload 0x5001 starts with the four bytes 0, 3, 1, 4, followed by the duration in four
        // bytes from ByteUtil.intTo4Bytes. For 90 minutes that is 90 * 60 * 1000 = 5,400,000 ms.
        assertArrayEquals(new byte[]{0, 3, 1, 4}, Arrays.copyOf(sent, 4));
        assertArrayEquals(ByteUtil.intTo4Bytes(90 * 60 * 1000), Arrays.copyOfRange(sent, 4, 8));
        // The millisecond value comes back shown as whole minutes with a " min" suffix.
        assertEquals("90 min", detail(screen, R.string.setting_tired_alarm));
        assertEquals("90 min", detail(open(), R.string.setting_tired_alarm));
    }

    // --- the rules ---

    @Test
    public void notLinkedRowsSaySoAndATapOnlySaysSo() {
        SettingActivity screen = open();
        // With no link made, rows show this text in place of a value.
        assertEquals("HUD not connected", detail(screen, R.string.setting_brightness));
        assertEquals("HUD not connected", detail(screen, R.string.setting_device_version));

        tap(screen, R.string.setting_unit);
        assertEquals("HUD not connected", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(hud.receivedFrames().isEmpty());
    }

    @Test
    public void errorAnswerOrTimeoutKeepsTheOldValue() {
        link();
        SettingActivity screen = open();
        // HudDevice answers the next 0x600B with error code 1, so the row must keep the 5 it read
        // at open.
        hud.answerError(0x600B, 0x01);
        tap(screen, R.string.setting_brightness);
        dialogView(EditText.class, 0).setText("9");
        clickInDialog("OK");
        assertEquals("Setting failed", ShadowToast.getTextOfLatestToast());
        assertEquals("5", detail(screen, R.string.setting_brightness));

        // Cleared so the next check can tell that no toast has appeared yet.
        ShadowToast.reset();
        hud.answerNothing(0x2001);
        tap(screen, R.string.setting_unit);
        clickInDialog("US");
        // clickInDialog has already idled 3 s and no failure toast is shown yet, so the timeout is
        // longer than that.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Six more seconds bring the wait since the click to about 9 s, past the timeout, and the
        // failure toast appears.
        idleFor(6000);
        assertEquals("Setting failed", ShadowToast.getTextOfLatestToast());
        assertEquals("Metric", detail(screen, R.string.setting_unit));
    }

    @Test
    public void brightnessZeroReadsAsOff() {
        // Stored before link and open, so the first read of 0x600C already returns it.
        hud.setValue(0x600C, new byte[]{0, 0, 7});
        link();
        assertEquals("Off", detail(open(), R.string.setting_brightness));
    }

    @Test
    public void aNumberDialogRefusesAnEmptyEntry() {
        link();
        SettingActivity screen = open();
        // Counted before the tap, so the final check shows that the refused OK sent no frame.
        int framesBefore = hud.receivedFrames().size();
        tap(screen, R.string.setting_speed_factor);
        clickInDialog("OK");
        assertEquals("Please enter a whole number", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refusal, so the entry can be corrected.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(framesBefore, hud.receivedFrames().size());
    }

    // --- helpers ---

    private void link() {
        // Polls up to 50 times at 100 ms each, about 5 s of looper time, for BLE_CONNECTED, and
        // stops early once it is reached.
        DeviceManager.getInstance().start();
        for (int i = 0; i < 50 && DeviceManager.getInstance().getBleStatus() != DeviceManager.BLE_CONNECTED; i++) {
            idleFor(100);
        }
        assertEquals(DeviceManager.BLE_CONNECTED, DeviceManager.getInstance().getBleStatus());
        idleFor(3000); // the link's own requests (0x400E, 0x600F) finish
    }

    private SettingActivity open() {
        // setup() takes the activity through create, start, resume and visible. The 3 s idle lets
        // each row's read answer arrive before any assertion.
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idleFor(3000);
        return screen;
    }

    private static void idleFor(long ms) {
        // Advances the main looper clock in 100 ms steps and runs due tasks at each step, so
        // delayed posts fire in order. The total is rounded up to a multiple of 100, so 150 gives
        // two steps, or 200 ms.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Compares the first TextView under each list item with the title string and returns the first
     * match. It throws AssertionError when no row has that title.
     */
    private static QMUICommonListItemView row(SettingActivity screen, int titleRes) {
        String title = screen.getString(titleRes);
        for (int i = 0; i < screen.mGroupListView.getChildCount(); i++) {
            View child = screen.mGroupListView.getChildAt(i);
            if (child instanceof QMUICommonListItemView && title.equals(texts(child).get(0).getText().toString())) {
                return (QMUICommonListItemView) child;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String detail(SettingActivity screen, int titleRes) {
        return texts(row(screen, titleRes)).get(1).getText().toString();
    }

    private static void tap(SettingActivity screen, int titleRes) {
        // Fails if a dialog is still showing, so a test cannot tap a row that sits behind an open
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        row(screen, titleRes).performClick();
        // 100 ms is enough for the click's dialog or toast to appear.
        idleFor(100);
    }

    private static List<TextView> texts(View root) {
        List<TextView> found = new ArrayList<>();
        collect(root, TextView.class, found);
        return found;
    }

    /**
     * Depth-first with each parent before its children, so indexes into the result follow layout
     * order.
     */
    private static <V extends View> void collect(View view, Class<V> type, List<? super V> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * index counts matches of type in layout order across the latest dialog's whole window. It
     * throws IndexOutOfBoundsException when there are fewer matches.
     */
    private static <V extends View> V dialogView(Class<V> type, int index) {
        List<V> found = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        collect(dialog.getWindow().getDecorView(), type, found);
        return found.get(index);
    }

    private static void clickInDialog(String text) {
        for (TextView view : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            // EditText is a TextView too, so it is skipped rather than clicking an entry field
            // whose text equals the label. The first matching view wins.
            if (text.contentEquals(view.getText()) && !(view instanceof EditText)) {
                view.performClick();
                // Waits 3 s for the command to go out and for its answer or failure to arrive.
                idleFor(3000);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the dialog");
    }
}
