/*
 * Declares two public no-argument operations, requestAuth and aliPay, whose bodies do nothing when
 * called.
 */
package com.quaveren.ata.manager;

public class AliPayManager {

    public void requestAuth() {
    }

    public void aliPay() {
    }
}
