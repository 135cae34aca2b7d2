/*
 * Turns navigation notifications relayed by the app's notification listener into turn requests for
 * the head-up display. The single instance registers a broadcast receiver and fingerprints every
 * bundled turn icon up front. Each broadcast is posted to the Handler of the thread that created
 * the instance. handleNotificationBroadcast pulls texts and an icon bitmap from either a
 * RemoteViews payload or plain extras. determineTurnInfo then parses a distance from the texts,
 * matches the icon against the stored fingerprints by Hamming distance, and, when an icon matches,
 * stores a NavTurnInfoRequest through NavInfoSendUtil.
 */
package com.mimelor.hudnav.googlenav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.mimelor.hudnav.MyApplication;
import com.mimelor.hudnav.R;
import com.mimelor.hudnav.googlenav.service.notification.NavNotificationListenerService;
import com.mimelor.hudnav.nav.NavInfoSendUtil;
import com.mimelor.hudnav.nav.request.NavTurnInfoRequest;

import java.util.ArrayList;

//处理googlenav通知中的转弯信息
public class GoogleNaviInfoHandler {
    private static final String TAG = "GoogleNaviInfoHandler";
    private static GoogleNaviInfoHandler googleNaviInfoHandler;
    /**
     * da_turn_mipmap_name, da_turn_mipmap_ids, v_turn_ids and turnMipmapFingerprints are parallel:
     * entry i of each describes the same icon. Adding or reordering an icon means changing all of
     * them at the same position; the names are used only in the log.
     */
    private String[] da_turn_mipmap_name = {"da_turn_depart_6001", "da_turn_fork_left_2006", "da_turn_fork_right_1002", "da_turn_generic_merge_7001", "da_turn_generic_roundabout_9001", "da_turn_generic_roundabout_left_c001", "da_turn_left_0007", "da_turn_mylocation_000d", "da_turn_ramp_left_0006", "da_turn_ramp_right_0002", "da_turn_right_0003", "da_turn_roundabout_1_1004", "da_turn_roundabout_1_left_1008", "da_turn_roundabout_2_1003", "da_turn_roundabout_2_left_1007", "da_turn_roundabout_3_6002", "da_turn_roundabout_3_left_9006", "da_turn_roundabout_4_8001", "da_turn_roundabout_4_left_b001", "da_turn_roundabout_5_9006", "da_turn_roundabout_5_left_6002", "da_turn_roundabout_6_1007", "da_turn_roundabout_6_left_4003", "da_turn_roundabout_7_1008", "da_turn_roundabout_7_left_2004", "da_turn_roundabout_8_1009", "da_turn_roundabout_8_left_2009", "da_turn_roundabout_exit_a001", "da_turn_roundabout_exit_left_d001", "da_turn_sharp_left_0008", "da_turn_sharp_right_0004", "da_turn_slight_left_7006", "da_turn_slight_right_5002", "da_turn_straight_0001", "da_turn_uturn_0009", "da_turn_uturn_left_0005"};

    private int da_turn_mipmap_ids[] = {R.mipmap.da_turn_depart_6001,
            R.mipmap.da_turn_fork_left_2006,
            R.mipmap.da_turn_fork_right_1002,
            R.mipmap.da_turn_generic_merge_7001,
            R.mipmap.da_turn_generic_roundabout_9001,
            R.mipmap.da_turn_generic_roundabout_left_c001,
            R.mipmap.da_turn_left_0007,
            R.mipmap.da_turn_mylocation_000d,
            R.mipmap.da_turn_ramp_left_0006,
            R.mipmap.da_turn_ramp_right_0002,
            R.mipmap.da_turn_right_0003,
            R.mipmap.da_turn_roundabout_1_1004,
            R.mipmap.da_turn_roundabout_1_left_1008,
            R.mipmap.da_turn_roundabout_2_1003,
            R.mipmap.da_turn_roundabout_2_left_1007,
            R.mipmap.da_turn_roundabout_3_6002,
            R.mipmap.da_turn_roundabout_3_left_9006,
            R.mipmap.da_turn_roundabout_4_8001,
            R.mipmap.da_turn_roundabout_4_left_b001,
            R.mipmap.da_turn_roundabout_5_9006,
            R.mipmap.da_turn_roundabout_5_left_6002,
            R.mipmap.da_turn_roundabout_6_1007,
            R.mipmap.da_turn_roundabout_6_left_4003,
            R.mipmap.da_turn_roundabout_7_1008,
            R.mipmap.da_turn_roundabout_7_left_2004,
            R.mipmap.da_turn_roundabout_8_1009,
            R.mipmap.da_turn_roundabout_8_left_2009,
            R.mipmap.da_turn_roundabout_exit_a001,
            R.mipmap.da_turn_roundabout_exit_left_d001,
            R.mipmap.da_turn_sharp_left_0008,
            R.mipmap.da_turn_sharp_right_0004,
            R.mipmap.da_turn_slight_left_7006,
            R.mipmap.da_turn_slight_right_5002,
            R.mipmap.da_turn_straight_0001,
            R.mipmap.da_turn_uturn_0009,
            R.mipmap.da_turn_uturn_left_0005};

    /**
     * Holds the ID sent to the device for the matched icon at the same index. Every value is
     * positive, so any accepted match passes the vTurnID > 0 check.
     */
    private int[] v_turn_ids = {0x6001, 0x2006, 0x1002, 0x7001, 0x9001, 0xC001,
            0x0007, 0x000D, 0x0006, 0x0002, 0x0003, 0x1004, 0x1008,
            0x1003, 0x1007, 0x6002, 0x9006, 0x8001, 0xB001, 0x9006,
            0x6002, 0x1007, 0x4003, 0x1008, 0x2004, 0x1009, 0x2009,
            0xA001, 0xD001, 0x0008, 0x0004, 0x7006, 0x5002, 0x0001,
            0x0009, 0x0005};

    //存放导航转弯图标的指纹
    private ArrayList<String> turnMipmapFingerprints = new ArrayList<>();

    private GoogleNaviInfoHandler() {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // onReceive only posts the Intent to the handler, so parsing and view inflation
                // happen in the handler's message loop rather than inside the receiver callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleNotificationBroadcast(intent);
                    }
                });
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NavNotificationListenerService.NAV_NOTIFICATION);
        // Only senders holding the app's signature permission (the app's own listener) reach it.
        MyApplication.getInstance().registerReceiver(broadcastReceiver, intentFilter, NavNotificationListenerService.NAV_NOTIFICATION_PERMISSION, null);
        // Fingerprints are added in the order of da_turn_mipmap_ids, which is what lets index i
        // line up with the other arrays.
        for (int id : da_turn_mipmap_ids) {
            Bitmap mipmapBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), id);
            String fingerprint = ImageHelper.produceFingerPrint(mipmapBitmap);
            turnMipmapFingerprints.add(fingerprint);
        }
    }

    /**
     * Lazily creates the single instance; the first call performs the receiver registration and
     * the fingerprinting.
     */
    public static GoogleNaviInfoHandler getInstance() {
        if (googleNaviInfoHandler == null) {
            googleNaviInfoHandler = new GoogleNaviInfoHandler();
        }
        return googleNaviInfoHandler;
    }

    /**
     * Field initializers run before the constructor body, so this Handler exists before the
     * receiver can deliver anything. It is bound to the Looper of the thread that first calls
     * getInstance.
     */
    private Handler handler = new Handler();


    /**
     * Searches depth-first in child order. A TextView is returned alone, a ViewGroup contributes
     * the TextViews of all its descendants, and any other view gives an empty list.
     */
    ArrayList<TextView> findAllTextView(View view) {
        ArrayList<TextView> textViews = new ArrayList<>();
        if (view instanceof TextView) {
            textViews.add((TextView) view);
            return textViews;
        } else {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View child = ((ViewGroup) view).getChildAt(i);
                    ArrayList<TextView> subTextViews = findAllTextView(child);
                    if (subTextViews.size() > 0) {
                        textViews.addAll(subTextViews);
                    }
                }
            }
        }
        return textViews;
    }

    /**
     * Searches depth-first and returns the first ImageView met in child order, or null when the
     * tree has none.
     */
    ImageView findImageViwe(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        } else {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View child = ((ViewGroup) view).getChildAt(i);
                    ImageView imageView = findImageViwe(child);
                    if (imageView != null) {
                        return imageView;
                    }
                }
            }
        }
        return null;
    }

    private void handleNotificationBroadcast(Intent intent) {
        // Handles two payload shapes: a RemoteViews object, which is inflated to read every text
        // and the first image, or plain title/content/icon extras.
        if (intent.hasExtra("remoteViews")) {
            FrameLayout layout = new FrameLayout(MyApplication.getInstance());
            RemoteViews notificationRemoteViews = intent.getParcelableExtra("remoteViews");
            // apply inflates the notification layout against the FrameLayout, and addView then
            // attaches the result before its views are searched.
            View contenView = notificationRemoteViews.apply(MyApplication.getInstance(), layout);
            layout.addView(contenView, 0);

            ArrayList<String> navNotificationTexts = new ArrayList<>();
            ArrayList<TextView> textViews = findAllTextView(contenView);
            for (TextView textView : textViews) {
                navNotificationTexts.add(textView.getText().toString());
            }
            ImageView imageView = findImageViwe(contenView);
            // A layout without an image, or with one that is not a bitmap, gives no icon.
            Bitmap iconBitmap = imageView != null && imageView.getDrawable() instanceof BitmapDrawable
                    ? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null;

            determineTurnInfo(navNotificationTexts, iconBitmap);
        } else if (intent.hasExtra("title")) {
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            Bitmap iconBitmap = intent.getParcelableExtra("icon");

            Log.v(TAG, " ");
            Log.v(TAG, " ");
            Log.v(TAG, "title:" + title);
            Log.v(TAG, "content:" + content);
            Log.v(TAG, "icon:" + iconBitmap);
            // Only the title is handed on; content is read and logged but not searched for a
            // distance.
            ArrayList<String> navNotificationTexts = new ArrayList<>();
            navNotificationTexts.add(title);
            determineTurnInfo(navNotificationTexts, iconBitmap);
        }
    }

    //获取转弯信息
    private void determineTurnInfo(ArrayList<String> navNotificationTexts, Bitmap navIconBitmap) {
        //获取距离下一次转弯的距离
        float nextTurnMeter = -1;
        // The first text with a positive distance wins. For texts {"Main St", "300 ft"} the result
        // is 300 × 0.3048 ≈ 91.4 meters, and a parsed zero is skipped like a miss.
        for (String s : navNotificationTexts) {
            float meter = GoogleNavInfoParseUtils.nextTurnMeterFromNotificationTitle(s);
            if (meter > 0) {
                nextTurnMeter = meter;
                break;
            }
        }
        //获取下一转弯的图标
        int vTurnID = -1;
        // A recycled bitmap cannot have its pixels read, so it is skipped and vTurnID stays -1.
        if (navIconBitmap != null && !navIconBitmap.isRecycled()) {
            try {
                //从google maps的图标中找到匹配google maps的ID
                String produceFingerprint = ImageHelper.produceFingerPrint(navIconBitmap);
                int minDistance = Integer.MAX_VALUE;
                int minDistanceIndex = -1;
                // A linear nearest-neighbour search; because of the strict <, a tie keeps the
                // lower index.
                for (int i = 0; i < turnMipmapFingerprints.size(); i++) {
                    int distance = ImageHelper.hammingDistance(produceFingerprint, turnMipmapFingerprints.get(i));
                    if (distance < minDistance) {
                        minDistance = distance;
                        minDistanceIndex = i;
                    }
                    Log.v(TAG, "distance:" + distance + " fingerprint:" + produceFingerprint + " turnMipmapFingerprints:" + turnMipmapFingerprints.get(i));
                }
                Log.v(TAG, "minDistance:" + minDistance + " iconName:" + da_turn_mipmap_name[minDistanceIndex]);
                // Only a nearest distance below 32 is accepted; a weaker best match leaves vTurnID
                // at -1, so nothing is sent.
                if (minDistance < 32) {
                    vTurnID = v_turn_ids[minDistanceIndex];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.v(TAG, "meter:" + nextTurnMeter + " vTurnID:" + vTurnID);
        // The request goes out only when an icon matched, and a missing distance does not block
        // it. In that case nextTurnMeter is cast and sent as -1, and the int cast drops fractions
        // of a meter.
        if (vTurnID > 0) {
            NavInfoSendUtil.setIsGoogleNavi(true);
            NavInfoSendUtil.setNavTurnInfoRequest(new NavTurnInfoRequest((int) nextTurnMeter, vTurnID));
        }
    }

}
