// Stand-in for QMUI's QMUITopBar (com.qmuiteam:qmui 1.x), which is not served here: a plain
// horizontal bar with left buttons and a white title on blue, holding only the members the app calls.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QMUITopBar extends LinearLayout {

    private final LinearLayout mLeftViews;
    private final TextView mTitleView;

    public QMUITopBar(Context context) {
        this(context, null);
    }

    public QMUITopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF1E63B4);
        mLeftViews = new LinearLayout(context);
        mLeftViews.setOrientation(HORIZONTAL);
        addView(mLeftViews, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextColor(Color.WHITE);
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public TextView setTitle(String title) {
        mTitleView.setText(title);
        return mTitleView;
    }

    /** Adds a text button on the left; the id is given to the button unless it is 0. */
    public Button addLeftTextButton(String text, int id) {
        Button button = new Button(getContext());
        button.setText(text);
        // borderless on the bar, as the app colours the text itself
        button.setBackgroundColor(Color.TRANSPARENT);
        if (id != 0) {
            button.setId(id);
        }
        mLeftViews.addView(button);
        return button;
    }

    /** Adds the back button on the left; the caller decides what a click does. */
    public ImageButton addLeftBackImageButton() {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(android.R.drawable.ic_menu_revert);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setContentDescription("back");
        mLeftViews.addView(button);
        return button;
    }

    public void removeAllLeftViews() {
        mLeftViews.removeAllViews();
    }
}
