/*
 * Int style codes for jumps; only DEFAULT, with value 1, is defined.
 */
package com.quaveren.ata.jump;

public interface JumpStyleType {

    int DEFAULT = 1;


}
