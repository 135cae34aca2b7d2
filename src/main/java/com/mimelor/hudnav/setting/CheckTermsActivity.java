/*
 * Loads the raw privacy-terms resource into one text view when the screen is created. readTerms
 * gathers all the bytes before decoding them, and it returns empty text if reading fails. The top
 * bar title is set in the initTopBar override.
 */
package com.mimelor.hudnav.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.mimelor.hudnav.R;
import com.mimelor.hudnav.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the privacy terms (res/raw/privacy_terms.txt) under a top bar titled "Terms".
 */
public class CheckTermsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_terms_activity);
        TextView tvTerms = findViewById(R.id.tvTerms);
        tvTerms.setText(readTerms());
    }

    private String readTerms() {
        // try-with-resources closes the raw stream on both the normal and the exception path.
        try (InputStream in = getResources().openRawResource(R.raw.privacy_terms)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end keeps a multi-byte UTF-8 character that is split across two
            // 4096-byte reads intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // On a read error the screen shows an empty text view instead of failing.
            return "";
        }
    }

    @Override
    protected void initTopBar(QMUITopBar topBar) {
        // Calls super first so the base setup of the bar happens before the title is set.
        super.initTopBar(topBar);
        topBar.setTitle(getString(R.string.terms));
    }
}
