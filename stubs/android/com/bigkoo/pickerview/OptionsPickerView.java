// Stand-in for OptionsPickerView of the Android-PickerView library (com.bigkoo.pickerview, not
// served): a dialog with a single-choice list of the items (each shown by its toString()) that hands
// the picked index to the listener. The short names (a, b, c, e) are the library's, as the code calls
// them.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {

    private final Builder builder;
    private List<?> items = new ArrayList<>();
    private int selected;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    /** The items to pick from. */
    public void a(List<?> items) {
        this.items = items;
    }

    /** The index picked at start. */
    public void a(int selected) {
        this.selected = selected;
    }

    /**
     * Shows the picker; the submit button hands the checked index to the listener (second and
     * third level are always 0).
     */
    public void e() {
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(builder.context,
                android.R.layout.simple_list_item_single_choice, new ArrayList<Object>(items)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(builder.contentSize);
                return view;
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(builder.context)
                .setSingleChoiceItems(adapter, selected, null)
                .setPositiveButton(builder.submitText, (d, which) -> {
                    ListView list = ((AlertDialog) d).getListView();
                    if (list.getCheckedItemPosition() != ListView.INVALID_POSITION) {
                        builder.listener.onOptionsSelect(list.getCheckedItemPosition(), 0, 0, list);
                    }
                })
                .setNegativeButton(builder.cancelText, null)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(builder.submitColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(builder.cancelColor);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String cancelText;
        private int cancelColor;
        private String submitText;
        private int submitColor;
        private int contentSize = 18;

        public Builder(Context context, OnOptionsSelectListener listener) {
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

        /** Text size of the items, in sp. */
        public Builder c(int contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        /** Builds the picker. */
        public OptionsPickerView a() {
            return new OptionsPickerView(this);
        }
    }
}
