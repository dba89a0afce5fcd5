/*
 * A fixed palette of ten brush colors, each an ARGB int paired with its display name, built once
 * when the class is first loaded.
 */
package com.quaveren.ata.constants;

import android.graphics.Color;
import android.util.Pair;

import java.util.ArrayList;

/**
 * 画笔颜色: color value and the name shown beside it; index 0 is the default color.
 */
public class BrushColor {

    /**
     * An entry's position in the list is its index, so appending entries keeps existing indices,
     * while inserting or reordering changes which color sits at index 0.
     */
    public static final ArrayList<Pair<Integer, String>> colors = new ArrayList<>();

    static {
        // Color.parseColor reads #RRGGBB as an opaque color. A malformed string would throw
        // IllegalArgumentException during class initialisation.
        colors.add(new Pair<>(Color.parseColor("#FFFFFF"), "白色"));
        colors.add(new Pair<>(Color.parseColor("#000000"), "黑色"));
        colors.add(new Pair<>(Color.parseColor("#F5222D"), "红色"));
        colors.add(new Pair<>(Color.parseColor("#FA8C16"), "橙色"));
        colors.add(new Pair<>(Color.parseColor("#FADB14"), "黄色"));
        colors.add(new Pair<>(Color.parseColor("#52C41A"), "绿色"));
        colors.add(new Pair<>(Color.parseColor("#13C2C2"), "青色"));
        colors.add(new Pair<>(Color.parseColor("#1890FF"), "蓝色"));
        colors.add(new Pair<>(Color.parseColor("#722ED1"), "紫色"));
        colors.add(new Pair<>(Color.parseColor("#EB2F96"), "粉色"));
    }
}
