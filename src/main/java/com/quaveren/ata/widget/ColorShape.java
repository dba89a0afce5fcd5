/*
 * Integer constants naming a square and a circle shape.
 */
package com.quaveren.ata.widget;

public @interface ColorShape {
    int SQUARE = 0;
    int CIRCLE = 1;
}
