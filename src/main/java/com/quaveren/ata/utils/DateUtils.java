package com.quaveren.ata.utils;

import android.support.annotation.DrawableRes;

import com.quaveren.ata.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 生日相关: 星座与年龄
 */
public class DateUtils {

    private static final String[] CONSTELLATION_NAMES = {
            "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};

    private static final int[] CONSTELLATION_ICONS = {
            R.drawable.constellation_capricorn, R.drawable.constellation_aquarius,
            R.drawable.constellation_pisces, R.drawable.constellation_aries,
            R.drawable.constellation_taurus, R.drawable.constellation_gemini,
            R.drawable.constellation_cancer, R.drawable.constellation_leo,
            R.drawable.constellation_virgo, R.drawable.constellation_libra,
            R.drawable.constellation_scorpio, R.drawable.constellation_sagittarius};

    /**
     * First day of the sign that starts in each month (1月20日水瓶座 ... 12月22日摩羯座).
     */
    private static final int[] START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * Index into the tables above: the month's own sign from its start day, else the sign before.
     */
    private static int constellationIndex(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return day >= START_DAYS[month] ? (month + 1) % 12 : month;
    }

    public static String getConstellationName(Date date) {
        return CONSTELLATION_NAMES[constellationIndex(date)];
    }

    @DrawableRes
    public static int getConstellationIcon(Date date) {
        return CONSTELLATION_ICONS[constellationIndex(date)];
    }

    /**
     * 周岁; 0 for a birthday in the future
     */
    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }
}
