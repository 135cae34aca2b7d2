package com.mimelor.hudnav.nav;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.amap.api.navi.model.NaviInfo;
import com.mimelor.hudnav.utils.MyConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what the navigation screen shows for a turn, to compare AMap's icon types with the
 * arrows drawn.
 */
public class NaviDebugUtils {
    /**
     * Wait after a new turn before saving, so the screen has drawn it (ms).
     */
    public static final long saveViewToSDDelayTime = 500;

    /**
     * Saves the view (or the turn arrow inside it, when it holds one) as
     * HOME_DIR/navi_<iconType>_<distance>.png. A view not laid out yet is skipped.
     */
    public static void saveViewToSDWithNaviInfo(View view, NaviInfo info) {
        if (view == null || info == null) {
            return;
        }
        View turnTip = view.findViewById(AMapNavViewID.TurnTipImageViewID);
        View target = turnTip != null ? turnTip : view;
        if (target.getWidth() <= 0 || target.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        target.draw(new Canvas(bitmap));
        File dir = new File(MyConstants.HOME_DIR);
        dir.mkdirs();
        File file = new File(dir, "navi_" + info.getIconType() + "_" + info.getCurStepRetainDistance() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bitmap.recycle();
        }
    }
}
