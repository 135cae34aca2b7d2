/*
 * Each row is an Option. The anonymous subclasses built in onCreate supply the Get and Set
 * requests, and NumberOption, ChoiceOption and DisplayContentOption supply the dialog and the row
 * text. addSection puts each row on screen with its Option as the click listener and records it in
 * options; onCreate then walks that list to read the values. A Get answer goes through toValue and
 * show, and show stores the value and sets the row text through describe. A tap goes through
 * onClick, askValue and set, and only a successful Set reaches show again.
 */
package com.mimelor.hudnav.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mimelor.ble.RequestDispatcher;
import com.mimelor.ble.request.base.BaseAsynRequest;
import com.mimelor.ble.request.base.BaseRequest;
import com.mimelor.ble.request.base.BaseResult;
import com.mimelor.hudnav.R;
import com.mimelor.hudnav.base.BaseActivity;
import com.mimelor.hudnav.device.DeviceManager;
import com.mimelor.hudnav.device.request.GetAlarmRequest5002;
import com.mimelor.hudnav.device.request.GetBrightnessRequest600C;
import com.mimelor.hudnav.device.request.GetDisplayContentRequest600E;
import com.mimelor.hudnav.device.request.GetNaviDisplayFirstRequest400A;
import com.mimelor.hudnav.device.request.GetPowerOffTimeRequest7007;
import com.mimelor.hudnav.device.request.GetPowerOnSensitivityRequest7005;
import com.mimelor.hudnav.device.request.GetSpeedFactorRequest3026;
import com.mimelor.hudnav.device.request.GetUnitRequest2002;
import com.mimelor.hudnav.device.request.SetAlarmRequest5001;
import com.mimelor.hudnav.device.request.SetBrightnessRequest600B;
import com.mimelor.hudnav.device.request.SetDisplayContentRequest600D;
import com.mimelor.hudnav.device.request.SetNaviDisplayFirstRequest4009;
import com.mimelor.hudnav.device.request.SetPowerOffTimeRequest7006;
import com.mimelor.hudnav.device.request.SetPowerOnSensitivityRequest7004;
import com.mimelor.hudnav.device.request.SetSpeedFactorRequest3025;
import com.mimelor.hudnav.device.request.SetUnitRequest2001;
import com.mimelor.hudnav.utils.MyToastUtils;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.ArrayList;

/**
 * The HUD's options. Each one is a Get/Set request pair of device/request: while the HUD is linked,
 * opening the screen queues every Get and each answer fills its row; a tap asks for a new value and
 * sends the Set, and only its success changes the row. The device version is read only.
 */
public class SettingActivity extends BaseActivity {

    /**
     * Must be bound before any Option is constructed, because the Option constructor creates its
     * row on this view; that is why ButterKnife.bind comes before the options.
     */
    @BindView(R.id.groupListView) QMUIGroupListView mGroupListView;

    /**
     * Filled by addSection in on-screen order; the version row is never added, so it is never
     * read.
     */
    private final ArrayList<Option<?, ?>> options = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        ButterKnife.bind(this);

        // Labels and values pair by index: the first label (on) stands for 1 and the second (off)
        // stands for 0.
        final int[] onOffLabels = {R.string.setting_on, R.string.setting_off};
        final int[] onOffValues = {1, 0};

        // Shows a plain number, except that 0 gets the off label.
        Option<?, ?> brightness = new NumberOption(R.string.setting_brightness) {
            @Override
            BaseAsynRequest<Integer> newGetRequest() {
                return new GetBrightnessRequest600C();
            }

            @Override
            BaseAsynRequest<Object> newSetRequest(Integer value) {
                return new SetBrightnessRequest600B(value);
            }

            @Override
            String describe(Integer value) {
                // Brightness 0 is the screen switched off.
                return value == 0 ? getString(R.string.setting_off) : String.valueOf(value);
            }
        };
        // The three labels pair by index with SetUnitRequest2001's constants. A HUD answer of
        // UNIT_USA shows the second label, and choosing the third label sends UNIT_UK.
        Option<?, ?> unit = new ChoiceOption(R.string.setting_unit,
                new int[]{R.string.setting_unit_metric, R.string.setting_unit_usa, R.string.setting_unit_uk},
                new int[]{SetUnitRequest2001.UNIT_METRIC, SetUnitRequest2001.UNIT_USA, SetUnitRequest2001.UNIT_UK}) {
            @Override
            BaseAsynRequest<Integer> newGetRequest() {
                return new GetUnitRequest2002();
            }

            @Override
            BaseAsynRequest<Object> newSetRequest(Integer value) {
                return new SetUnitRequest2001(value);
            }
        };
        // A separate class, because its value is a five-entry boolean array, not an Integer.
        Option<?, ?> displayContent = new DisplayContentOption();
        // Shares the on/off pairs, so an answer of 1 shows on and picking off sends 0.
        Option<?, ?> naviDisplayFirst = new ChoiceOption(R.string.setting_navi_display_first, onOffLabels, onOffValues) {
            @Override
            BaseAsynRequest<Integer> newGetRequest() {
                return new GetNaviDisplayFirstRequest400A();
            }

            @Override
            BaseAsynRequest<Object> newSetRequest(Integer value) {
                return new SetNaviDisplayFirstRequest4009(value);
            }
        };
        // The alarm ID selects which alarm the shared 5002/5001 requests address; Get and Set pass
        // the same ID, so the row reads back the setting it writes.
        Option<?, ?> beep = new ChoiceOption(R.string.setting_beep, onOffLabels, onOffValues) {
            @Override
            BaseAsynRequest<Integer> newGetRequest() {
                return new GetAlarmRequest5002(SetAlarmRequest5001.ALARM_ID_BEEP);
            }

            @Override
            BaseAsynRequest<Object> newSetRequest(Integer value) {
                return new SetAlarmRequest5001(SetAlarmRequest5001.ALARM_ID_BEEP, value);
            }
        };
        // The row shows the answer through the minutes format string.
        Option<?, ?> tired = new NumberOption(R.string.setting_tired_alarm) {
            @Override
            BaseAsynRequest<Integer> newGetRequest() {
                return new GetAlarmRequest5002(SetAlarmRequest5001.ALARM_ID_TIRED);
            }

            @Override
            BaseAsynRequest<Object> newSetRequest(Integer value) {
                // In minutes; the request converts them to the milliseconds the HUD keeps.
                return new SetAlarmRequest5001(SetAlarmRequest5001.ALARM_ID_TIRED, value);
            }

            @Override
            String describe(Integer value) {
                return getString(R.string.setting_minutes, value);
            }
        };
        // This option, and the three driving options after it, show and send the raw number with
        // no conversion here.
        Option<?, ?> overspeed = new NumberOption(R.string.setting_overspeed_alarm) {
            @Override
            BaseAsynRequest<Integer> newGetRequest() {
                return new GetAlarmRequest5002(SetAlarmRequest5001.ALARM_ID_OVERSPEED);
            }

            @Override
            BaseAsynRequest<Object> newSetRequest(Integer value) {
                return new SetAlarmRequest5001(SetAlarmRequest5001.ALARM_ID_OVERSPEED, value);
            }
        };
        Option<?, ?> speedFactor = new NumberOption(R.string.setting_speed_factor) {
            @Override
            BaseAsynRequest<Integer> newGetRequest() {
                return new GetSpeedFactorRequest3026();
            }

            @Override
            BaseAsynRequest<Object> newSetRequest(Integer value) {
                return new SetSpeedFactorRequest3025(value);
            }
        };
        Option<?, ?> powerOnSensitivity = new NumberOption(R.string.setting_power_on_sensitivity) {
            @Override
            BaseAsynRequest<Integer> newGetRequest() {
                return new GetPowerOnSensitivityRequest7005();
            }

            @Override
            BaseAsynRequest<Object> newSetRequest(Integer value) {
                return new SetPowerOnSensitivityRequest7004(value);
            }
        };
        Option<?, ?> powerOffTime = new NumberOption(R.string.setting_power_off_time) {
            @Override
            BaseAsynRequest<Integer> newGetRequest() {
                return new GetPowerOffTimeRequest7007();
            }

            @Override
            BaseAsynRequest<Object> newSetRequest(Integer value) {
                return new SetPowerOffTimeRequest7006(value);
            }
        };

        // Checked once for the initial rows; taps check the link again in Option.onClick.
        boolean connected = isHudConnected();
        // The version text is fixed at creation. It shows DeviceManager's stored version when
        // linked, or the not-connected text otherwise, and no request refreshes it.
        QMUICommonListItemView versionItem = mGroupListView.createItemView(null,
                getString(R.string.setting_device_version),
                connected ? DeviceManager.getInstance().getDeviceVersion() : getString(R.string.setting_hud_not_connected),
                QMUICommonListItemView.HORIZONTAL,
                QMUICommonListItemView.ACCESSORY_TYPE_NONE);

        // The section order sets both the row order and the order of options, and so the order in
        // which the Gets are queued.
        addSection(R.string.setting_section_display, brightness, unit, displayContent, naviDisplayFirst);
        addSection(R.string.setting_section_alarm, beep, tired, overspeed);
        addSection(R.string.setting_section_driving, speedFactor, powerOnSensitivity, powerOffTime);
        // Added with a null listener, so tapping the version row does nothing.
        QMUIGroupListView.newSection(getActivity())
                .setTitle(getString(R.string.setting_section_device))
                .addItemView(versionItem, null)
                .addTo(mGroupListView);

        // The Gets run one after another in the dispatcher's queue, in the order of the rows.
        for (Option<?, ?> option : options) {
            if (connected) {
                option.read();
            } else {
                // Unlinked, no request is queued and value stays null, so a later dialog opens
                // with no current value.
                option.item.setDetailText(getString(R.string.setting_hud_not_connected));
            }
        }
    }

    @Override
    protected void initTopBar(QMUITopBar topBar) {
        super.initTopBar(topBar);
        topBar.setTitle(getString(R.string.setting));
    }

    /**
     * Registers each option twice, as its row's click listener and as an entry in options, so
     * every listed row is both readable and tappable.
     */
    private void addSection(int titleRes, Option<?, ?>... sectionOptions) {
        QMUIGroupListView.Section section = QMUIGroupListView.newSection(getActivity())
                .setTitle(getString(titleRes));
        for (Option<?, ?> option : sectionOptions) {
            section.addItemView(option.item, option);
            options.add(option);
        }
        section.addTo(mGroupListView);
    }

    private boolean isHudConnected() {
        // Any status other than BLE_CONNECTED counts as unlinked.
        return DeviceManager.getInstance().getBleStatus() == DeviceManager.BLE_CONNECTED;
    }

    /**
     * One option of the display: its row, its requests and how a tap asks for a new value.
     *
     * @param <G> what the Get request answers
     * @param <T> the option's value
     */
    private abstract class Option<G, T> implements View.OnClickListener {
        /**
         * Used for both the row label and the dialog title.
         */
        final int titleRes;
        final QMUICommonListItemView item;
        // The value last read or set, null until then.
        T value;

        Option(int titleRes) {
            this.titleRes = titleRes;
            // Starts with empty detail text; read or the not-connected text fills it in.
            item = mGroupListView.createItemView(null, getString(titleRes), "",
                    QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        }

        abstract BaseAsynRequest<G> newGetRequest();

        /**
         * Converts the Get answer to the value the option keeps. It is the identity for the number
         * and choice options, while the display option takes the array out of the result.
         */
        abstract T toValue(G answer);

        abstract BaseAsynRequest<Object> newSetRequest(T value);

        abstract String describe(T value);

        /** Shows a dialog for the new value, which it hands to set. */
        abstract void askValue();

        void read() {
            // The row shows the reading text until the queued Get answers.
            item.setDetailText(getString(R.string.setting_reading));
            BaseAsynRequest<G> request = newGetRequest();
            request.setCallBack(new BaseRequest.SimpleRequestCallBack<G>() {
                @Override
                public void onSuccess(BaseRequest request, G answer) {
                    // A failed read leaves value as it was (null if never read) and only changes
                    // the row text.
                    show(toValue(answer));
                }

                @Override
                public void onFail(BaseRequest request, int code, String desc, @Nullable BaseResult result) {
                    item.setDetailText(getString(R.string.setting_read_failed));
                }
            });
            // The request is queued; the callbacks arrive after the dispatcher runs it.
            RequestDispatcher.AddRequest(request);
        }

        void set(final T newValue) {
            // newValue is final so the success callback can store exactly what was sent.
            BaseAsynRequest<Object> request = newSetRequest(newValue);
            request.setCallBack(new BaseRequest.SimpleRequestCallBack<Object>() {
                @Override
                public void onSuccess(BaseRequest request, Object o) {
                    show(newValue);
                }

                @Override
                public void onFail(BaseRequest request, int code, String desc, @Nullable BaseResult result) {
                    // The row keeps the old value.
                    MyToastUtils.showToastShort(getString(R.string.setting_failed));
                }
            });
            RequestDispatcher.AddRequest(request);
        }

        /**
         * Both read and set go through here, so value and the row text always change together.
         */
        private void show(T newValue) {
            value = newValue;
            item.setDetailText(describe(newValue));
        }

        @Override
        public void onClick(View v) {
            // Tested at tap time, so a link lost after onCreate still blocks the dialog.
            if (!isHudConnected()) {
                MyToastUtils.showToastShort(getString(R.string.setting_hud_not_connected));
                return;
            }
            askValue();
        }
    }

    /** An option whose value is a number typed in. */
    private abstract class NumberOption extends Option<Integer, Integer> {

        NumberOption(int titleRes) {
            super(titleRes);
        }

        @Override
        Integer toValue(Integer answer) {
            // The HUD's answer is used as the value unchanged.
            return answer;
        }

        @Override
        String describe(Integer value) {
            return String.valueOf(value);
        }

        @Override
        void askValue() {
            final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
            // The current value appears as the placeholder hint, not as editable text, so the
            // field starts empty.
            builder.setTitle(getString(titleRes))
                    .setPlaceholder(value == null ? "" : String.valueOf(value))
                    .setInputType(InputType.TYPE_CLASS_NUMBER)
                    .addAction(getString(R.string.common_cancel), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(getString(R.string.common_confirm), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            int newValue;
                            try {
                                // Surrounding spaces are trimmed, so " 12 " gives 12. Empty text,
                                // or a number past Integer.MAX_VALUE, throws and reaches the
                                // catch.
                                newValue = Integer.parseInt(builder.getEditText().getText().toString().trim());
                            } catch (NumberFormatException e) {
                                // The dialog stays open for another try.
                                MyToastUtils.showToastShort(getString(R.string.setting_not_a_number));
                                return;
                            }
                            // The dialog closes before the Set is queued; the row changes only
                            // when that request succeeds.
                            dialog.dismiss();
                            set(newValue);
                        }
                    })
                    .create(R.style.QMUI_Dialog)
                    .show();
        }
    }

    /** An option whose value is one of a few, each with its label. */
    private abstract class ChoiceOption extends Option<Integer, Integer> {
        /**
         * Parallel to values: labels[i] is the text for values[i]. They are resolved once, in the
         * constructor.
         */
        private final String[] labels;
        private final int[] values;

        ChoiceOption(int titleRes, int[] labelRes, int[] values) {
            super(titleRes);
            this.values = values;
            labels = new String[labelRes.length];
            for (int i = 0; i < labelRes.length; i++) {
                labels[i] = getString(labelRes[i]);
            }
        }

        private int indexOf(Integer value) {
            for (int i = 0; i < values.length; i++) {
                // The null test guards the unboxing of value; with no value read yet the result is
                // -1.
                if (value != null && values[i] == value) {
                    return i;
                }
            }
            // Returned for null or an unknown value; with duplicate values the first match wins.
            // For example, with values {1, 0}, a value of 0 gives 1.
            return -1;
        }

        @Override
        Integer toValue(Integer answer) {
            // As in NumberOption, the answer is kept as it is.
            return answer;
        }

        @Override
        String describe(Integer value) {
            // A value the HUD answers outside the choices shows as it is.
            int index = indexOf(value);
            return index < 0 ? String.valueOf(value) : labels[index];
        }

        @Override
        void askValue() {
            // Passes -1 when the current value is null or not one of the choices.
            new QMUIDialog.CheckableDialogBuilder(getActivity())
                    .setCheckedIndex(indexOf(value))
                    .addItems(labels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Maps the tapped index back to its value: in the unit dialog, index 2
                            // sends UNIT_UK.
                            dialog.dismiss();
                            set(values[which]);
                        }
                    })
                    .setTitle(getString(titleRes))
                    .create(R.style.QMUI_Dialog)
                    .show();
        }
    }

    /** The five on/off display contents, in the order of SetDisplayContentRequest600D's indexes; a change sends all five. */
    private class DisplayContentOption extends Option<GetDisplayContentRequest600E.Result, boolean[]> {
        /**
         * The five labels in the 600D index order; describe and the confirm action both index by
         * this array's length.
         */
        private final String[] labels;

        DisplayContentOption() {
            super(R.string.setting_display_content);
            labels = new String[]{getString(R.string.setting_display_speed),
                    getString(R.string.setting_display_compass),
                    getString(R.string.setting_display_time),
                    getString(R.string.setting_display_drive_time),
                    getString(R.string.setting_display_drive_distance)};
        }

        @Override
        BaseAsynRequest<GetDisplayContentRequest600E.Result> newGetRequest() {
            return new GetDisplayContentRequest600E();
        }

        @Override
        boolean[] toValue(GetDisplayContentRequest600E.Result answer) {
            // The array from the answer is kept as the value; describe reads its first five
            // entries.
            return answer.displayContents;
        }

        @Override
        BaseAsynRequest<Object> newSetRequest(boolean[] value) {
            return new SetDisplayContentRequest600D(value);
        }

        @Override
        String describe(boolean[] value) {
            // Joins the labels of the true entries in order: {true, false, true, false, false}
            // gives the speed and time labels, joined by ", ".
            ArrayList<String> shown = new ArrayList<>();
            for (int i = 0; i < labels.length; i++) {
                if (value[i]) {
                    shown.add(labels[i]);
                }
            }
            // An all-false array shows the display-nothing text, not an empty row.
            return shown.isEmpty() ? getString(R.string.setting_display_nothing) : TextUtils.join(", ", shown);
        }

        @Override
        void askValue() {
            // Turns the boolean array into the checked-index list the dialog takes: {false, true,
            // true, false, false} gives [1, 2]. A null value checks nothing.
            ArrayList<Integer> checked = new ArrayList<>();
            for (int i = 0; value != null && i < value.length; i++) {
                if (value[i]) {
                    checked.add(i);
                }
            }
            int[] checkedItems = new int[checked.size()];
            for (int i = 0; i < checkedItems.length; i++) {
                checkedItems[i] = checked.get(i);
            }
            final QMUIDialog.MultiCheckableDialogBuilder builder = new QMUIDialog.MultiCheckableDialogBuilder(getActivity());
            builder.setCheckedItems(checkedItems)
                    .addItems(labels, null)
                    .setTitle(getString(titleRes))
                    .addAction(getString(R.string.common_cancel), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(getString(R.string.common_confirm), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            // Starts all five entries false and marks only the checked ones, so
                            // every change sends the full set of five.
                            boolean[] contents = new boolean[labels.length];
                            for (int checkedIndex : builder.getCheckedItemIndexes()) {
                                contents[checkedIndex] = true;
                            }
                            // The dialog closes first, and the row updates only when the Set
                            // succeeds.
                            dialog.dismiss();
                            set(contents);
                        }
                    })
                    .create(R.style.QMUI_Dialog)
                    .show();
        }
    }
}
