/*
 * A FrameLayout row, inflated from item_single_choice, that pairs a text label with a radio
 * button. It implements Checkable so a list can treat the whole row as checkable. The checked
 * state is held only by the radio button, and every Checkable call is passed on to it.
 */
package cn.galvavex.mymedbanks.view;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;

public class ChoiceView extends FrameLayout implements Checkable {

    private TextView textView;
    private RadioButton radioButton;

    public ChoiceView(Context context) {
        super(context);

        // Inflating into this view must come before the two findViewById calls, which look for the
        // label and the button among the inflated children.
        inflate(context, R.layout.item_single_choice,this);
        textView = (TextView) findViewById(R.id.text);
        radioButton = (RadioButton) findViewById(R.id.checkedView);
    }


    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void setChecked(boolean isChecked) {
        radioButton.setChecked(isChecked);
    }

    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    public void toggle() {
        radioButton.toggle();
    }
}
