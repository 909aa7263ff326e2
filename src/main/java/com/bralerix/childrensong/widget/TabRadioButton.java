/*
 * Adds no behaviour. The two-argument constructor is the one used when the view is inflated from
 * XML.
 */
package com.bralerix.childrensong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * The RadioButton of the four tabs of MainActivity; style TabButton gives its look.
 */
public class TabRadioButton extends RadioButton {

    public TabRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
