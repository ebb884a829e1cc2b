/*
 * Keeps the spinner's left compound drawable fixed to the one named by a layout attribute. Each
 * constructor reads that resource into leftDrawable. Every later call to
 * setCompoundDrawablesWithIntrinsicBounds replaces its left argument with that drawable.
 */
package com.velvirex.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import org.angmarch.views.NiceSpinner;

import res.LeftSpinnerStyleable;

public class LeftDrawableNiceSpinner extends NiceSpinner {
    public Drawable leftDrawable;

    public LeftDrawableNiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadLeftDrawable(context, attrs);
    }

    public LeftDrawableNiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadLeftDrawable(context, attrs);
    }

    private void loadLeftDrawable(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, LeftSpinnerStyleable.STYLEABLE);
        // The fallback is 0 when the attribute is absent from the layout.
        int leftDrawableResId = typedArray.getResourceId(LeftSpinnerStyleable.LEFT_DRAWABLE, 0);
        typedArray.recycle();

        leftDrawable = getContext().getResources().getDrawable(leftDrawableResId);
        // The bounds are set to the drawable's intrinsic size so it is drawn at its natural size.
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // The caller's left drawable is ignored, while top, right and bottom pass through
        // unchanged.
        super.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, top, right, bottom);
    }
}
