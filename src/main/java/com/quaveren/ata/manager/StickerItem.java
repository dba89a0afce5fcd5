/*
 * Declares an empty public class with no fields or methods.
 */
package com.quaveren.ata.manager;

public class StickerItem {
}
