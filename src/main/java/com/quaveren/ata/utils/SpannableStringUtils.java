package com.quaveren.ata.utils;

import android.support.annotation.ColorInt;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 富文本: each set* call styles the text appended last.
 */
public class SpannableStringUtils {

    public static class Builder {
        private final SpannableStringBuilder builder = new SpannableStringBuilder();
        private int start;

        public Builder append(CharSequence text) {
            start = builder.length();
            builder.append(text == null ? "" : text);
            return this;
        }

        public Builder setForegroundColor(@ColorInt int color) {
            return span(new ForegroundColorSpan(color));
        }

        /**
         * @param dip true: size in dp, false: in px
         */
        public Builder setFontSize(int size, boolean dip) {
            return span(new AbsoluteSizeSpan(size, dip));
        }

        /**
         * The TextView also needs a LinkMovementMethod for the click to arrive.
         */
        public Builder setClickSpan(ClickableSpan clickSpan) {
            return span(clickSpan);
        }

        public SpannableStringBuilder create() {
            return builder;
        }

        private Builder span(Object what) {
            builder.setSpan(what, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }
    }
}
