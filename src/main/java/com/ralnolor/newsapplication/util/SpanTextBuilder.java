/*
 * Fluent builder that starts from a text and appends pieces. After an append, setClickSpan marks
 * that latest piece clickable. build returns the underlying SpannableStringBuilder itself, not a
 * copy.
 */
package com.ralnolor.newsapplication.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;

/**
 * Builds a text piece by piece; setClickSpan makes the piece appended last clickable.
 */
public class SpanTextBuilder {

    private final SpannableStringBuilder text;
    /**
     * Start index of the piece appended last; it stays 0 until the first append, so setClickSpan
     * before any append spans the whole starting text.
     */
    private int lastStart;

    private SpanTextBuilder(CharSequence start) {
        text = new SpannableStringBuilder(start);
    }

    public static SpanTextBuilder from(CharSequence start) {
        return new SpanTextBuilder(start);
    }

    public SpanTextBuilder append(String piece) {
        // For example, from("Agree to ").append("Terms") sets lastStart to 9, and the span then
        // covers 9 to 14.
        lastStart = text.length();
        text.append(piece);
        return this;
    }

    public SpanTextBuilder setClickSpan(ClickableSpan span) {
        text.setSpan(span, lastStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        return text;
    }
}
