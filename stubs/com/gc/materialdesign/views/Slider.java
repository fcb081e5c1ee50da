package com.gc.materialdesign.views;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the MaterialDesign library's slider: a View that keeps its value.
 */
public class Slider extends View {

    private int value;

    public Slider(Context context) {
        super(context);
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }
}
