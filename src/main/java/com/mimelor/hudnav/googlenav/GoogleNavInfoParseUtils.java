/*
 * Reads the distance to the next turn out of a navigation notification text and returns it in
 * meters. nextTurnMeterFromNotificationTitle walks the unit tables in order: English first, then
 * the two Chinese sets. For each unit string it asks the private matcher for a number directly in
 * front of that unit, and scales the first hit by that unit's factor. The matcher strips spaces
 * and no-break spaces from both the text and the unit, so spacing differences do not matter. A
 * result of -1 means no unit matched.
 */
package com.mimelor.hudnav.googlenav;

import com.mimelor.hudnav.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//解析googlenav的转弯信息
public class GoogleNavInfoParseUtils {
    private static final String TAG = "GoogleNavInfoParseUtils";

    static String[] zhs =
            {"%s 英尺", "%s 英尺", "%s 公里", "%s 公里", "%s 公尺", "%s 公尺", "%s 英里", "%s 英里", "%s 碼", "%s 碼"};

    static String[] zhrcns =
            {"%s英尺", "%s英尺", "%s公里", "%s公里", "%s 米", "%s 米", "%s英里", "%s英里", "%s码", "%s码"};

    /**
     * Every row must keep the same slot order, because the factor is picked by position: 0-1 feet,
     * 2-3 kilometers, 4-5 meters, 6-7 miles, 8-9 yards.
     */
    static String[] ens =
            {"%s ft", "%s feet", "%s km", "%s kilometers", "%s m", "%s meters", "%s mi", "%s miles", "%s yd", "%s yards"};

    static String[][] strings = {ens, zhs, zhrcns};

    //从通知标题获取下一转弯信息
    public static float nextTurnMeterFromNotificationTitle(String title) {

        // Example: "Turn in 1.5 mi" fails the feet, kilometer and meter slots of the English row,
        // then matches "mi" and returns 1.5 × 1609.344 ≈ 2414 meters.
        for (String[] s : strings) {
            float nextTurnMeter = nextTurnNumberFromNotificationTitle(title, s[0]);
            // The >= 0 test lets a parsed zero through as a distance, while -1 from the matcher
            // means the next unit is tried.
            if (nextTurnMeter >= 0) {
                return nextTurnMeter * 0.3048f;
            }
            nextTurnMeter = nextTurnNumberFromNotificationTitle(title, s[1]);
            if (nextTurnMeter >= 0) {
                return nextTurnMeter * 0.3048f;
            }
            nextTurnMeter = nextTurnNumberFromNotificationTitle(title, s[2]);
            if (nextTurnMeter >= 0) {
                return nextTurnMeter * 1000;
            }
            nextTurnMeter = nextTurnNumberFromNotificationTitle(title, s[3]);
            if (nextTurnMeter >= 0) {
                return nextTurnMeter * 1000;
            }
            nextTurnMeter = nextTurnNumberFromNotificationTitle(title, s[4]);
            if (nextTurnMeter >= 0) {
                return nextTurnMeter;
            }
            nextTurnMeter = nextTurnNumberFromNotificationTitle(title, s[5]);
            if (nextTurnMeter >= 0) {
                return nextTurnMeter;
            }
            nextTurnMeter = nextTurnNumberFromNotificationTitle(title, s[6]);
            if (nextTurnMeter >= 0) {
                return nextTurnMeter * 1609.344f;
            }
            nextTurnMeter = nextTurnNumberFromNotificationTitle(title, s[7]);
            if (nextTurnMeter >= 0) {
                return nextTurnMeter * 1609.344f;
            }
            nextTurnMeter = nextTurnNumberFromNotificationTitle(title, s[8]);
            if (nextTurnMeter >= 0) {
                return nextTurnMeter * 0.9144f;
            }
            nextTurnMeter = nextTurnNumberFromNotificationTitle(title, s[9]);
            if (nextTurnMeter >= 0) {
                return nextTurnMeter * 0.9144f;
            }
        }
        return -1;
    }

    private static float nextTurnNumberFromNotificationTitle(String title, int formatId) {
        return nextTurnNumberFromNotificationTitle(title, MyApplication.getInstance().getString(formatId));
    }

    private static float nextTurnNumberFromNotificationTitle(String title, String format) {
        title = title.replaceAll(" ", "").replaceAll("\u00a0", "");
        format = format.replaceAll("%s", "").replaceAll(" ", "");
        // The lookahead stops a shorter unit from matching the front of a longer Latin one, so "m"
        // does not match "5mi". The reluctant group still extends up to the unit, because the unit
        // must follow it.
        Pattern pattern = Pattern.compile("([\\d\\\\.]+?)" + format + "(?![a-zA-Z])");
        Matcher matcher = pattern.matcher(title);
        if (matcher.find()) {
            try {
                return Float.parseFloat(matcher.group(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static void main(String[] args) {
        float turnMeter = nextTurnNumberFromNotificationTitle("11\u00a0km", "%s km");
        System.out.println("result:" + turnMeter);
    }
}
