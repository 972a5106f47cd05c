// Stand-in for LoopView of the pickerview library by bruce (com.bruce.pickerview, not served): a
// wheel of text items, here the platform's NumberPicker, that tells its listener the item it
// settles on. Used in layout XML, so it has the (Context, AttributeSet) constructor.
package com.bruce.pickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;

public class LoopView extends NumberPicker {

    private boolean loop = true;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The wheel stops at its first and last item instead of wrapping around.
     */
    public void setNotLoop() {
        loop = false;
        setWrapSelectorWheel(false);
    }

    public void setListener(LoopListener listener) {
        setOnValueChangedListener((picker, oldValue, newValue) -> listener.onItemSelect(newValue));
    }

    /**
     * The items shown on the wheel, by their toString().
     */
    public void setArrayList(ArrayList<?> items) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(items.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, texts.length - 1));
        if (texts.length > 0) {
            setDisplayedValues(texts);
        }
        setWrapSelectorWheel(loop);
    }

    /**
     * The index shown first.
     */
    public void setInitPosition(int position) {
        setValue(position);
    }
}
