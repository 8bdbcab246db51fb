/*
 * Text span that both draws and measures its text in one supplied Typeface, and fakes bold or
 * italic when the text's earlier typeface had a style the new one lacks.
 */
package com.zentevik.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String style, Typeface typeface) {
        super(style);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    /**
     * Measuring with the same face keeps the measured widths in line with what is drawn.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Keeps the styles set on the old face but missing from the new one: an old BOLD_ITALIC
        // with a BOLD face gives 3 & ~1 = 2, so only italic is faked; tf must not be null.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A -0.25 horizontal skew stands in for the missing italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

}
