// Stand-in for TimePickerView of the Android-PickerView library (com.bigkoo.pickerview, not served):
// a dialog with one number wheel for each shown field (year, month, day, hour, minute, second) that
// hands the picked time to the listener. The short names (a, b, c, e) are the library's, as the code
// calls them.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

    private final Builder builder;
    private final Calendar date = Calendar.getInstance();

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    /**
     * The time the wheels start on.
     */
    public void setDate(Calendar date) {
        this.date.setTimeInMillis(date.getTimeInMillis());
    }

    /**
     * Shows the picker; the submit button hands the picked time to the listener.
     */
    public void e() {
        Context context = builder.context;
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            if (!builder.type[i]) {
                continue;
            }
            final int field = FIELDS[i];
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(MIN[i]);
            picker.setMaxValue(field == Calendar.DAY_OF_MONTH ? date.getActualMaximum(field) : MAX[i]);
            picker.setValue(date.get(field) + (field == Calendar.MONTH ? 1 : 0));
            picker.setOnValueChangedListener((p, oldValue, value) -> {
                if (field == Calendar.YEAR || field == Calendar.MONTH) {
                    // The day stays, cut to the length of the new month.
                    int day = date.get(Calendar.DAY_OF_MONTH);
                    date.set(Calendar.DAY_OF_MONTH, 1);
                    date.set(field, field == Calendar.MONTH ? value - 1 : value);
                    date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    if (pickers[2] != null) {
                        pickers[2].setMaxValue(date.getActualMaximum(Calendar.DAY_OF_MONTH));
                        pickers[2].setValue(date.get(Calendar.DAY_OF_MONTH));
                    }
                } else {
                    date.set(field, value);
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentSize,
                        context.getResources().getDisplayMetrics()));
            }
            pickers[i] = picker;
            wheels.addView(picker);
            TextView label = new TextView(context);
            label.setText(builder.labels[i]);
            label.setTextSize(builder.contentSize);
            wheels.addView(label);
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(wheels)
                .setPositiveButton(builder.submitText, (d, which) -> builder.listener.onTimeSelect(date.getTime(), wheels))
                .setNegativeButton(builder.cancelText, null)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(builder.submitColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(builder.cancelColor);
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private String cancelText;
        private int cancelColor;
        private String submitText;
        private int submitColor;
        private boolean[] type = {true, true, true, true, true, true};
        private int contentSize = 18;
        private String[] labels = {"", "", "", "", "", ""};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Cancel button text. */
        public Builder b(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /** Cancel button color. */
        public Builder b(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        /** Submit button text. */
        public Builder a(String submitText) {
            this.submitText = submitText;
            return this;
        }

        /** Submit button color. */
        public Builder a(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        /**
         * Which of year, month, day, hour, minute, second get a wheel.
         */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /** Text size of the wheels and labels, in sp. */
        public Builder c(int contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        /**
         * The labels after the year, month, day, hour, minute and second wheels.
         */
        public Builder setLabel(String year, String month, String day, String hours, String minutes, String seconds) {
            this.labels = new String[]{year, month, day, hours, minutes, seconds};
            return this;
        }

        /**
         * One display option of the library's wheels, which every caller turns on; the plain
         * number wheels have no such option, so it changes nothing.
         */
        public Builder a(boolean option) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
