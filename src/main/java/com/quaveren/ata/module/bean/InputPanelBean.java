/*
 * Settings for the input panel, brush type, paint width, color array and brush path, read and
 * written through plain getters and setters.
 */
package com.quaveren.ata.module.bean;

/**
 * brushType 笔刷的类型
 */
public class InputPanelBean {
    private int brushType;
    private float paintWidth;
    private float [] color;
    private  String brushPath;

    public float getPaintWidth() {
        return paintWidth;
    }

    public void setPaintWidth(float paintWidth) {
        this.paintWidth = paintWidth;
    }

    public int getBrushType() {
        return brushType;
    }

    public void setBrushType(int brushType) {
        this.brushType = brushType;
    }

    public float[] getColor() {
        return color;
    }

    /**
     * Keeps the caller's array itself, and getColor returns that same array, so edits on either
     * side show through.
     */
    public void setColor(float[] color) {
        this.color = color;
    }

    public String getBrushPath() {
        return brushPath;
    }

    public void setBrushPath(String brushPath) {
        this.brushPath = brushPath;
    }
}
