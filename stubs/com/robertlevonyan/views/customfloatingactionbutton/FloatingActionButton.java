/*
 * Stand-in for robertlevonyan's CustomFloatingActionButton, which no registry serves: a button
 * that shows the text and the icon it is given.
 */
package com.robertlevonyan.views.customfloatingactionbutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * This is a plain button here, not the library's round floating one.
 */
public class FloatingActionButton extends Button {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFabText(String text) {
        setText(text);
    }

    public void setFabIcon(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }
}
