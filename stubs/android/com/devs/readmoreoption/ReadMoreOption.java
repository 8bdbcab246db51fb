/*
 * Stand-in for the ReadMoreOption text helper (not served by Maven Central): cuts a text at a
 * number of characters and adds a "more" label that shows the whole text, then a "less" label.
 */
package com.devs.readmoreoption;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public final class ReadMoreOption {
    public static final int TYPE_CHARACTER = 2;

    private final int textLength;
    private final String moreLabel;
    private final String lessLabel;
    private final int moreLabelColor;
    private final int lessLabelColor;
    private final boolean labelUnderLine;

    private ReadMoreOption(Builder builder) {
        textLength = builder.textLength;
        moreLabel = builder.moreLabel;
        lessLabel = builder.lessLabel;
        moreLabelColor = builder.moreLabelColor;
        lessLabelColor = builder.lessLabelColor;
        labelUnderLine = builder.labelUnderLine;
    }

    /** Shows the text cut to its length with the "more" label; short texts are shown whole. */
    public void addReadMoreTo(final TextView textView, final CharSequence text) {
        if (text.length() <= textLength) {
            textView.setText(text);
            return;
        }
        SpannableStringBuilder cut = new SpannableStringBuilder(text.subSequence(0, textLength)).append("... ");
        appendLabel(cut, moreLabel, moreLabelColor, () -> showWhole(textView, text));
        textView.setText(cut);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showWhole(final TextView textView, final CharSequence text) {
        SpannableStringBuilder whole = new SpannableStringBuilder(text).append(" ");
        appendLabel(whole, lessLabel, lessLabelColor, () -> addReadMoreTo(textView, text));
        textView.setText(whole);
    }

    private void appendLabel(SpannableStringBuilder builder, String label, final int color, final Runnable onClick) {
        int start = builder.length();
        builder.append(label);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.run();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setUnderlineText(labelUnderLine);
                paint.setColor(color);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static final class Builder {
        private int textLength = 100;
        private String moreLabel = "read more";
        private String lessLabel = "read less";
        private int moreLabelColor;
        private int lessLabelColor;
        private boolean labelUnderLine;

        public Builder(Context context) {
        }

        /** The length of the cut text; only characters are counted here (TYPE_CHARACTER). */
        public Builder textLength(int length, int type) {
            textLength = length;
            return this;
        }

        public Builder moreLabel(String label) {
            moreLabel = label;
            return this;
        }

        public Builder lessLabel(String label) {
            lessLabel = label;
            return this;
        }

        public Builder moreLabelColor(int color) {
            moreLabelColor = color;
            return this;
        }

        public Builder lessLabelColor(int color) {
            lessLabelColor = color;
            return this;
        }

        public Builder labelUnderLine(boolean underLine) {
            labelUnderLine = underLine;
            return this;
        }

        public ReadMoreOption build() {
            return new ReadMoreOption(this);
        }
    }
}
