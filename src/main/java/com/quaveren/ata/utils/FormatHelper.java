/*
 * Formats text for display. One method turns brace-marked parts of a string into coloured,
 * enlarged spans, and the other shortens counts to k and w units. Both methods are stateless.
 */
package com.quaveren.ata.utils;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.quaveren.ata.R;

import java.util.Locale;

/**
 * 文字格式化
 */
public class FormatHelper {

    /**
     * Turns "a{b}c" into "abc" with "b" purple and 1.2 times larger; a '{' without its '}'
     * is kept as text.
     */
    public static CharSequence getSpanString(String content, Resources resources) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A null or empty string gives an empty builder, never null.
        if (TextUtils.isEmpty(content)) {
            return ssb;
        }
        int pos = 0;
        while (pos < content.length()) {
            int start = content.indexOf('{', pos);
            int end = start == -1 ? -1 : content.indexOf('}', start + 1);
            // Trace for "a{b}c": the first pass appends "a", then appends "b" with spans covering
            // 1 to 2, and moves pos past the '}' to 4. The second pass finds no '{' and appends
            // "c". The input "{}" yields an empty span.
            if (start == -1 || end == -1) {
                ssb.append(content.substring(pos));
                break;
            }
            ssb.append(content.substring(pos, start));
            // len marks where the braced text starts in the builder. This differs from start in
            // content because earlier braces were dropped.
            int len = ssb.length();
            ssb.append(content, start + 1, end);
            ssb.setSpan(new ForegroundColorSpan(resources.getColor(R.color.purple)), len, ssb.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(1.2f), len, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            pos = end + 1;
        }
        return ssb;
    }

    /**
     * 数量: as is below 1000, then in thousands ("1.2k") and from 10000 in ten thousands ("2.5w").
     */
    public static CharSequence formatUnit(int num) {
        if (num < 1000) {
            return String.valueOf(num);
        } else if (num < 10000) {
            // %.1f rounds, so 1234 gives "1.2k" and 25000 gives "2.5w". Negative numbers always
            // take the first branch.
            return String.format(Locale.CHINA, "%.1fk", num / 1000f);
        }
        return String.format(Locale.CHINA, "%.1fw", num / 10000f);
    }
}
