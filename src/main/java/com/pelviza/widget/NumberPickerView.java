/*
 * Extends the platform NumberPicker with a listener type that receives this class. It also adds a
 * way to swap the displayed texts while the range stays 0 to length-1.
 */
package com.pelviza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** A wheel over a list of texts: the value is the index of the text shown. */
public class NumberPickerView extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps the listener in a platform one so it receives this view; null clears it.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPickerView.this, oldVal, newVal);
            }
        });
    }

    /** Shows these texts instead, keeping the value when it is still in range. */
    public void refreshByNewDisplayedValues(String[] values) {
        int value = getValue();
        // Clearing the texts first means the old array never has to fit the new range while min
        // and max change.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty array still gives the range 0 to 0.
        setMaxValue(Math.max(0, values.length - 1));
        setDisplayedValues(values.length == 0 ? null : values);
        // Keeps the old index if it fits, otherwise the last one: value 5 with three new texts
        // becomes 2.
        setValue(Math.min(value, getMaxValue()));
    }

    public String getContentByCurrValue() {
        String[] values = getDisplayedValues();
        // Returns null when no texts are set; it relies on the min value of 0 set by
        // refreshByNewDisplayedValues.
        return values == null || getValue() >= values.length ? null : values[getValue()];
    }
}
