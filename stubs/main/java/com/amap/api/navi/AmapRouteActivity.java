// Stand-in for the AMap navigation SDK's route screen (com.amap.api.navi.AmapRouteActivity), which
// is not served: a plain screen with a start button. Start tells the page's callback and starts GPS
// navigation; leaving the screen stops it and reports onExitPage.
package com.amap.api.navi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class AmapRouteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        Button start = new Button(this);
        start.setId(android.R.id.button1);
        start.setText("Start navigation");
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                INaviInfoCallback callback = AmapNaviPage.getInstance().getCallback();
                if (callback != null) {
                    callback.onStartNavi(AMapNavi.GPSNaviMode);
                }
                AMapNavi.getInstance(getApplicationContext()).startNavi(AMapNavi.GPSNaviMode);
            }
        });
        root.addView(start, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            AMapNavi.getInstance(getApplicationContext()).stopNavi();
            INaviInfoCallback callback = AmapNaviPage.getInstance().getCallback();
            if (callback != null) {
                callback.onExitPage(0);
            }
        }
    }
}
