/*
 * Four request lifecycle states, each holding an int code 0 to 3 in declaration order.
 */
package com.quaveren.ata.http;

public enum  ResponseEnum {
    start(0), success(1), failure(2), end(3);
    private ResponseEnum(int value) {
        this.state = value;
    }
    public int state;
}
