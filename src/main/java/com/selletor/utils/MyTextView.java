/*
 * Shows text in one of four bundled asset fonts, chosen by an integer font attribute set in XML.
 * The constructor reads that value once into fontStyle and then calls applyTypeface, which maps it
 * to a font file and sets it on the view.
 */
package com.selletor.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;
import com.selletor.R;

public class MyTextView extends TextView {
    /**
     * Holds the font code; only the constructor sets it, so repeat calls to applyTypeface reapply
     * the same font.
     */
    private int fontStyle;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Font, 0, 0);

        try {
            // With the attribute absent this is 0, so the view falls back to p_bold.ttf.
            fontStyle = array.getInteger(R.styleable.Font_Font, 0);
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            array.recycle();
        }

        applyTypeface();
    }

    public void applyTypeface() {
        // Picks the bundled font matching fontStyle; an unknown style
        // gives null, so the view falls back to the default typeface.
        Typeface myTypeface = null;

        if (fontStyle == 0) {
            myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/p_bold.ttf");
        } else if (fontStyle == 1) {
            myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/p_reg.ttf");
        } else if (fontStyle == 2) {
            myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/p_regular.ttf");
        } else if (fontStyle == 3) {
            myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/p_semibold.ttf");
        }

        setTypeface(myTypeface);
    }
}
