/*
 * Holds one photo entry with its path, size, orientation and a checked flag. Callers fill and
 * change every field through setters.
 */
package com.quaveren.ata.module.bean;

/**
 * A photo of the device's camera folder in the input panel's picture strip.
 */
public class PhotoBean {
    /**
     * The image file's path, handed to Glide and to the engine.
     */
    private String imageResId;
    /**
     * Width and height stay 0 until a caller sets them.
     */
    private int width;
    private int height;
    /**
     * Stays 0 until set; the class does not rotate or swap width and height by it.
     */
    private int orientation;
    /**
     * Selection state of this entry. It starts false and changes only through setChecked.
     */
    private boolean checked;

    public String getImageResId() {
        return imageResId;
    }

    public void setImageResId(String imageResId) {
        this.imageResId = imageResId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
