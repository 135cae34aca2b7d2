package com.mimelor.hudnav.base;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.mimelor.hudnav.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: hands the layout's QMUITopBar (id topbar) to initTopBar once the content
 * view is set, and lets listeners take the back key first.
 */
public class BaseActivity extends Activity {
    private final List<OnKeyBackListener> onKeyBackListeners = new ArrayList<>();

    public interface OnKeyBackListener {
        boolean onKeyBack();
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findTopBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        findTopBar();
    }

    private void findTopBar() {
        View topBar = findViewById(R.id.topbar);
        if (topBar instanceof QMUITopBar) {
            initTopBar((QMUITopBar) topBar);
        }
    }

    /**
     * By default the top bar gets a back button that finishes the screen.
     */
    protected void initTopBar(QMUITopBar topBar) {
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void addOnKeyBackListener(OnKeyBackListener listener) {
        onKeyBackListeners.add(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (OnKeyBackListener listener : new ArrayList<>(onKeyBackListeners)) {
                if (listener.onKeyBack()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
