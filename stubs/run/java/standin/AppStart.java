// The start (mvn -q test -Pstart): plays the host's part to run the app as its users do, in
// Robolectric. Bluetooth on, the HUD stand-in advertising, the activation stand-in up, the app's
// Mapbox address pointed at the geocoding and directions stand-ins on this machine; the user
// allows the system's permission requests; MyApplication and MainActivity start; the main looper
// runs long enough for the link and the activation; it prints what the screen shows.
package standin;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.mimelor.hudnav.MainActivity;
import com.mimelor.hudnav.R;
import com.mimelor.hudnav.mapbox.NavigationSettingsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HudDevice.install(app);
        // the user allows the system's permission requests
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivationServer activation = ActivationServer.start();
        HttpServer mapbox = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        GeocodingServer.addTo(mapbox);
        DirectionsServer.addTo(mapbox);
        mapbox.start();
        SPUtils.getInstance().put(NavigationSettingsActivity.MAPBOX_SERVER_SP_KEY, "http://localhost:" + mapbox.getAddress().getPort());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== HUD Navi started (Bluetooth on, HUD stand-in " + HudDevice.NAME + " " + HudDevice.ADDRESS
                    + ", activation stand-in on port " + ActivationServer.PORT + ")");
            Dialog privacy = ShadowDialog.getLatestDialog();
            print(main, privacy);
            Button agree = button(privacy, main.getString(R.string.agree));
            if (agree != null) {
                System.out.println("-- the user taps \"" + agree.getText() + "\"");
                agree.performClick();
            }
            // the link and the activation: BLE runs on the main looper, the HTTP post on a worker thread
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end && (ShadowDialog.getLatestDialog() == privacy
                    || !ShadowDialog.getLatestDialog().isShowing())) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            print(main, ShadowDialog.getLatestDialog());
            System.out.println("== activations asked: " + activation.requests());
        } finally {
            mapbox.stop(0);
            activation.stop();
        }
    }

    private static void print(MainActivity main, Dialog dialog) {
        System.out.println("top bar: " + texts(main.findViewById(R.id.topbar), false) + " buttons " + texts(main.findViewById(R.id.topbar), true));
        System.out.println("status: " + ((TextView) main.findViewById(R.id.tvBleStatus)).getText());
        if (dialog != null && dialog.isShowing()) {
            View root = dialog.getWindow().getDecorView();
            System.out.println("dialog: " + texts(root, false));
            System.out.println("buttons: " + texts(root, true));
        } else {
            System.out.println("dialog: none");
        }
    }

    private static Button button(Dialog dialog, String text) {
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                return (Button) v;
            }
        }
        return null;
    }

    private static List<String> texts(View root, boolean buttons) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        List<String> out = new ArrayList<>();
        for (View v : views) {
            if (v instanceof TextView && (v instanceof Button) == buttons && ((TextView) v).length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
