// Stand-in for QMUI's QMUIGroupListView (com.qmuiteam:qmui 1.x), which is not served here: a plain
// vertical list of titled sections of QMUICommonListItemView rows, holding only the members the
// app calls.
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUIGroupListView extends LinearLayout {

    public QMUIGroupListView(Context context) {
        this(context, null);
    }

    public QMUIGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public QMUICommonListItemView createItemView(Drawable image, CharSequence text, String detailText,
                                                 int orientation, int accessoryType) {
        return new QMUICommonListItemView(getContext(), image, text, detailText, orientation, accessoryType);
    }

    public static Section newSection(Context context) {
        return new Section(context);
    }

    /** A title and its rows, added to a list in one go by addTo. */
    public static class Section {
        private final Context mContext;
        private CharSequence mTitle;
        private final List<QMUICommonListItemView> mItems = new ArrayList<>();

        Section(Context context) {
            mContext = context;
        }

        public Section setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Section addItemView(QMUICommonListItemView itemView, View.OnClickListener listener) {
            if (listener != null) {
                itemView.setOnClickListener(listener);
            }
            mItems.add(itemView);
            return this;
        }

        public void addTo(QMUIGroupListView groupListView) {
            if (mTitle != null) {
                TextView titleView = new TextView(mContext);
                titleView.setText(mTitle);
                groupListView.addView(titleView);
            }
            for (QMUICommonListItemView item : mItems) {
                groupListView.addView(item);
            }
        }
    }
}
