package com.quaveren.ata.chat.util.media;

/**
 * The chat's name for com.quaveren.ata.utils.ImageUtil (ImageSize, getThumbnailDisplaySize).
 */
public class ImageUtil extends com.quaveren.ata.utils.ImageUtil {
}
