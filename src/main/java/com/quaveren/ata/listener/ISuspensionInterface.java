/*
 * Supplies an item's suspension label and whether that label should be shown.
 */
package com.quaveren.ata.listener;

public interface ISuspensionInterface {
     String getSuspension();
     boolean isShowSuspension();
}
