// Stand-in for QMUI's QMUICommonListItemView (com.qmuiteam:qmui 1.x), which is not served here: a
// plain row with an optional icon, a title, a detail text and an optional chevron, holding only
// the members the app calls.
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QMUICommonListItemView extends LinearLayout {

    public static final int HORIZONTAL = 1;

    public static final int ACCESSORY_TYPE_NONE = 0;
    public static final int ACCESSORY_TYPE_CHEVRON = 1;

    private final TextView mTextView;
    private final TextView mDetailTextView;
    private final TextView mChevronView;

    public QMUICommonListItemView(Context context, Drawable image, CharSequence text, String detailText,
                                  int orientation, int accessoryType) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (image != null) {
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(image);
            addView(imageView);
        }
        // The app only asks for HORIZONTAL: the title and the detail text side by side.
        mTextView = new TextView(context);
        mTextView.setText(text);
        addView(mTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mDetailTextView = new TextView(context);
        mDetailTextView.setText(detailText);
        addView(mDetailTextView);
        mChevronView = new TextView(context);
        mChevronView.setText(">");
        addView(mChevronView);
        setAccessoryType(accessoryType);
    }

    public void setDetailText(CharSequence detailText) {
        mDetailTextView.setText(detailText);
    }

    public void setAccessoryType(int accessoryType) {
        mChevronView.setVisibility(accessoryType == ACCESSORY_TYPE_CHEVRON ? View.VISIBLE : View.GONE);
    }
}
