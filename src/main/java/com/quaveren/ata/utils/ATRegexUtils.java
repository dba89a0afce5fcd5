package com.quaveren.ata.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class ATRegexUtils {

    /**
     * 手机号(精确): 11 digits, 13x/14x/15x/16x/17x/18x/19x
     */
    private static final String REGEX_MOBILE_EXACT = "^1[3-9]\\d{9}$";

    public static boolean isMobileExact(CharSequence input) {
        return !TextUtils.isEmpty(input) && Pattern.matches(REGEX_MOBILE_EXACT, input);
    }
}
