/*
 * Maps a numeric level from 1 to 9 to the drawable resource id of its icon. getLevel stores the
 * result through setLevel and then returns the field, so the object remembers the last valid
 * level. UserLevel is a marker annotation placed on those methods.
 */
package com.quaveren.ata.constants;

import com.quaveren.ata.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 等级图标
 */
public class Level {

    /**
     * These are resource ids generated by the Android build, not the numbers 1 to 9, and they can
     * differ between builds.
     */
    public static final int LEVEL_ONE = com.quaveren.ata.R.drawable.lv1_icon;
    public static final int LEVEL_TWO = com.quaveren.ata.R.drawable.lv2_icon;
    public static final int LEVEL_THREE = R.drawable.lv3_icon;
    public static final int LEVEL_FOUR = R.drawable.lv4_icon;
    public static final int LEVEL_FIVE = R.drawable.lv5_icon;
    public static final int LEVEL_SIX = R.drawable.lv6_icon;
    public static final int LEVEL_SEVEN = R.drawable.lv7_icon;
    public static final int LEVEL_EIGHT = R.drawable.lv8_icon;
    public static final int LEVEL_NINE = R.drawable.lv9_icon;


    /**
     * Starts at the level-one icon, so a getLevel call with an out-of-range level, made before any
     * valid one, returns LEVEL_ONE.
     */
    private int lv = LEVEL_ONE;

    public void setLevel(@UserLevel int lv) {
        this.lv = lv;
    }

    @UserLevel
    public int getLevel(int level) {
        // A level outside 1 to 9 falls to default and leaves lv unchanged: getLevel(3) followed by
        // getLevel(0) returns the level-three icon both times.
        switch (level){
            case 1:
                setLevel(Level.LEVEL_ONE);
                break;
            case 2:
                setLevel(Level.LEVEL_TWO);
                break;
            case 3:
                setLevel(Level.LEVEL_THREE);
                break;
            case 4:
                setLevel(Level.LEVEL_FOUR);
                break;
            case 5:
                setLevel(Level.LEVEL_FIVE);
                break;
            case 6:
                setLevel(Level.LEVEL_SIX);
                break;
            case 7:
                setLevel(Level.LEVEL_SEVEN);
                break;
            case 8:
                setLevel(Level.LEVEL_EIGHT);
                break;
            case 9:
                setLevel(Level.LEVEL_NINE);
                break;
            default:
                break;
        }
        return this.lv;
    }

    /**
     * SOURCE retention drops the annotation at compile time, so it is not visible at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface  UserLevel{

    }

}
