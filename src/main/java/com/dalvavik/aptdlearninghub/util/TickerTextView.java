package com.dalvavik.aptdlearninghub.util;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** A TextView for single-line marquee text in layouts. */
public class TickerTextView extends AppCompatTextView {

    public TickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
