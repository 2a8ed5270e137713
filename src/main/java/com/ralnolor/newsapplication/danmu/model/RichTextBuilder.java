/*
 * Concatenates the parts, which keep their own spans, and lays one text size in pixels, plus
 * optional bold, over the whole result.
 */
package com.ralnolor.newsapplication.danmu.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import java.util.List;

/**
 * Joins the parts of a rich danmaku message into one text of the given size.
 */
public class RichTextBuilder {

    public static CharSequence buildRichText(Context context, List<CharSequence> messages, int textSizePx, boolean bold) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (CharSequence message : messages) {
            builder.append(message);
        }
        // The spans are set after all parts are appended so they cover every character; with no
        // parts the length is zero, and setSpan throws for a zero-length exclusive-exclusive span.
        builder.setSpan(new AbsoluteSizeSpan(textSizePx), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bold) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
