/*
 * Works out the size at which a message thumbnail is shown and returns it in the small ImageSize
 * holder.
 */
package com.quaveren.ata.utils;

/**
 * 图片显示尺寸 (chat.util.media.ImageUtil is this same class)
 */
public class ImageUtil {

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 消息缩略图的显示尺寸: the picture's shape kept, its longer edge at most maxEdge and its
     * shorter edge at least minEdge (for very long pictures the shape gives way to these bounds).
     */
    public static ImageSize getThumbnailDisplaySize(float srcWidth, float srcHeight, float maxEdge, float minEdge) {
        // Without a usable source size, the thumbnail falls back to a square with minEdge sides.
        if (srcWidth <= 0 || srcHeight <= 0) {
            return new ImageSize((int) minEdge, (int) minEdge);
        }
        float longEdge = Math.max(srcWidth, srcHeight);
        float shortEdge = Math.min(srcWidth, srcHeight);
        float scale = 1f;
        if (longEdge > maxEdge) {
            scale = maxEdge / longEdge;
        } else if (shortEdge < minEdge) {
            scale = Math.min(minEdge / shortEdge, maxEdge / longEdge);
        }
        // Trace with maxEdge 400 and minEdge 100: 100x2000 scales by 0.2 to 20x400, then the width
        // is raised to 100, giving 100x400. For 50x80, the scale is min(2, 5) = 2, giving 100x160.
        int width = (int) Math.min(Math.max(srcWidth * scale, minEdge), maxEdge);
        int height = (int) Math.min(Math.max(srcHeight * scale, minEdge), maxEdge);
        return new ImageSize(width, height);
    }
}
