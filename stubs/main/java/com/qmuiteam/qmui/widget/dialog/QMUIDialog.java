// Stand-in for QMUI's QMUIDialog and its builders (com.qmuiteam:qmui 1.x), which are not served
// here: a plain android.app.Dialog showing a title, the builder's content (a message, a text
// field, or a list of items to check) and one button per action, with only the builders and
// members the app calls.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUIDialog extends Dialog {

    QMUIDialog(Context context, int styleRes) {
        super(context, styleRes);
    }

    /** Common part of the builders: title, actions, and the dialog they make. */
    public static abstract class Builder<T extends Builder<T>> {
        protected final Context mContext;
        private CharSequence mTitle;
        private final List<QMUIDialogAction> mActions = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        @SuppressWarnings("unchecked")
        public T setTitle(CharSequence title) {
            mTitle = title;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T addAction(CharSequence text, QMUIDialogAction.ActionListener listener) {
            mActions.add(new QMUIDialogAction(text, listener));
            return (T) this;
        }

        public QMUIDialog create(int style) {
            QMUIDialog dialog = new QMUIDialog(mContext, style);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            if (mTitle != null) {
                TextView titleView = new TextView(mContext);
                titleView.setText(mTitle);
                root.addView(titleView);
            }
            onCreateContent(dialog, root);
            LinearLayout actions = new LinearLayout(mContext);
            actions.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < mActions.size(); i++) {
                actions.addView(mActions.get(i).buildButton(mContext, dialog, i));
            }
            root.addView(actions);
            dialog.setContentView(root);
            return dialog;
        }

        protected abstract void onCreateContent(QMUIDialog dialog, LinearLayout parent);
    }

    /** A dialog with a message. */
    public static class MessageDialogBuilder extends Builder<MessageDialogBuilder> {
        private CharSequence mMessage;

        public MessageDialogBuilder(Context context) {
            super(context);
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, LinearLayout parent) {
            TextView messageView = new TextView(mContext);
            messageView.setText(mMessage);
            parent.addView(messageView);
        }
    }

    /** A dialog with one text field, read back through getEditText. */
    public static class EditTextDialogBuilder extends Builder<EditTextDialogBuilder> {
        private final EditText mEditText;

        public EditTextDialogBuilder(Context context) {
            super(context);
            mEditText = new EditText(context);
        }

        public EditTextDialogBuilder setPlaceholder(CharSequence placeholder) {
            mEditText.setHint(placeholder);
            return this;
        }

        public EditTextDialogBuilder setInputType(int inputType) {
            mEditText.setInputType(inputType);
            return this;
        }

        public EditText getEditText() {
            return mEditText;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, LinearLayout parent) {
            parent.addView(mEditText);
        }
    }

    /** A dialog listing items of which one is marked checked; a tap on an item goes to the listener. */
    public static class CheckableDialogBuilder extends Builder<CheckableDialogBuilder> {
        private CharSequence[] mItems = new CharSequence[0];
        private DialogInterface.OnClickListener mListener;
        private int mCheckedIndex = -1;

        public CheckableDialogBuilder(Context context) {
            super(context);
        }

        public CheckableDialogBuilder setCheckedIndex(int checkedIndex) {
            mCheckedIndex = checkedIndex;
            return this;
        }

        public CheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mListener = listener;
            return this;
        }

        @Override
        protected void onCreateContent(final QMUIDialog dialog, LinearLayout parent) {
            for (int i = 0; i < mItems.length; i++) {
                final int which = i;
                RadioButton itemView = new RadioButton(mContext);
                itemView.setText(mItems[i]);
                itemView.setChecked(i == mCheckedIndex);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClick(dialog, which);
                        }
                    }
                });
                parent.addView(itemView);
            }
        }
    }

    /** A dialog listing items that each toggle; getCheckedItemIndexes gives the checked ones. */
    public static class MultiCheckableDialogBuilder extends Builder<MultiCheckableDialogBuilder> {
        private CharSequence[] mItems = new CharSequence[0];
        private DialogInterface.OnClickListener mListener;
        private int[] mCheckedItems = new int[0];
        private CheckBox[] mItemViews = new CheckBox[0];

        public MultiCheckableDialogBuilder(Context context) {
            super(context);
        }

        public MultiCheckableDialogBuilder setCheckedItems(int[] checkedItems) {
            mCheckedItems = checkedItems;
            return this;
        }

        public MultiCheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mListener = listener;
            return this;
        }

        public int[] getCheckedItemIndexes() {
            int count = 0;
            for (CheckBox itemView : mItemViews) {
                count += itemView.isChecked() ? 1 : 0;
            }
            int[] checked = new int[count];
            for (int i = 0, n = 0; i < mItemViews.length; i++) {
                if (mItemViews[i].isChecked()) {
                    checked[n++] = i;
                }
            }
            return checked;
        }

        @Override
        protected void onCreateContent(final QMUIDialog dialog, LinearLayout parent) {
            mItemViews = new CheckBox[mItems.length];
            for (int i = 0; i < mItems.length; i++) {
                final int which = i;
                CheckBox itemView = new CheckBox(mContext);
                itemView.setText(mItems[i]);
                for (int checkedItem : mCheckedItems) {
                    if (checkedItem == i) {
                        itemView.setChecked(true);
                    }
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClick(dialog, which);
                        }
                    }
                });
                mItemViews[i] = itemView;
                parent.addView(itemView);
            }
        }
    }
}
